/*
 * Builds a screen with a toolbar and a one-page ViewPager, and uses interstitial ad loads to show
 * an ad now and then. onAttach keeps the host as MainActivity. onCreateView then inflates the
 * layout, gives the app bar its behavior, makes the toolbar the action bar with getTitle's text,
 * and fills the pager through MyAdapter, whose page comes from newPage. onActivityCreated hands
 * that same toolbar to the drawer setup, so it relies on onCreateView having run first.
 */
package in.radios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.AppBarLayout;

import in.radios.R;
import in.radios.activities.MainActivity;
import in.radios.utils.AppBarLayoutBehavior;
import in.radios.utils.GDPR;

public class FragmentTabRecent extends Fragment {

    private MainActivity mainActivity;
    /**
     * viewPager belongs to this instance's view; tab_count is static, shared by all instances.
     */
    public ViewPager viewPager;
    public static int tab_count = 1;
    private InterstitialAd interstitialAd;

    private Toolbar toolbar;
    /**
     * Counter for showInterstitialAd, shared by the tab screens; it starts at 1, so the third call
     * that finds a loaded ad shows it.
     */
    static int counter = 1;



    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is any other activity; setupToolbar and
        // onActivityCreated both use this reference.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.lyt_tab2, container, false);

        //AppBar Setup
        AppBarLayout appBarLayout = view.findViewById(R.id.tab_appbar_layout);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        layoutParams.setBehavior(new AppBarLayoutBehavior());

        viewPager = view.findViewById(R.id.viewpager);
        viewPager.setOffscreenPageLimit(tab_count);

        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();
        viewPager.setAdapter(new MyAdapter(getChildFragmentManager()));

        // AdMob loads asynchronously, so the check runs once the ad has loaded.
        loadInterstitialAd();

        return view;
    }

    /**
     * Runs on every onCreateView, so each new view makes its own InterstitialAd and starts one
     * load. A load that is not shown never reaches onAdClosed and starts no further load. So the
     * counter moves about once per view creation, and once more when a shown ad is closed and
     * reloaded.
     */
    private void loadInterstitialAd() {
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));

            }

            @Override
            public void onAdLoaded() {
                showInterstitialAd();
            }
        });
    }

    /**
     * Trace from 1: views one and two raise it to 3, and view three shows the ad and resets it to
     * 1. The reload after closing raises it to 2, so view four takes it to 3 and view five shows
     * the next ad.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (counter == 3){
                interstitialAd.show();
                counter = 1;
            } else {
                counter += 1;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(getTitle());
        // Each screen that runs this makes its own toolbar the activity's action bar, in place of
        // any set before.
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * The toolbar's title. The other tab screens, shaped like this one, give their own.
     */
    protected String getTitle() {
        return getString(R.string.bar_recentes);
    }

    /**
     * The fragment on the single page. The other tab screens give their own.
     */
    protected Fragment newPage() {
        return new FragmentRadio();
    }


    class MyAdapter extends FragmentPagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: {
                    return newPage();
                }
            }
            // Only position 0 has a page. getCount returns tab_count, so a tab_count above 1 makes
            // the pager ask for positions that yield null.
            return null;
        }

        @Override
        public int getCount() {
            return tab_count;
        }
    }
}
