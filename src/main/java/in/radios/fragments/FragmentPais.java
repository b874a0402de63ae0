/*
 * Shows the countries returned by the server as a three-column grid with shimmer while loading,
 * empty and no-network layouts, retry buttons and swipe to refresh. One adapter is built over
 * paisList at view creation, and each fetch parses the Volley JSON array with Gson and copies the
 * result into that same list before notifying. Swipe and both retry buttons go through
 * refreshData, which clears the grid, shows the shimmer and refetches after 1500 ms if the network
 * is up. Tapping a country opens FragmentEstado for it after 250 ms, and an interstitial ad is
 * shown on every third tap made while one is loaded.
 */
package in.radios.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.radios.R;
import in.radios.activities.MyApplication;
import in.radios.adapters.AdapterPais;
import in.radios.models.ItemPais;
import in.radios.utils.GDPR;
import in.radios.utils.ItemOffsetDecoration;
import in.radios.utils.Tools;
import in.radios.utils.Constant;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FragmentPais extends Fragment {


    /**
     * Counts taps made while an ad is loaded, between 1 and 3: from 1 the taps go to 2, then 3,
     * and the third tap shows the ad and resets it to 1.
     */
    int counter = 1;
    Tools tools;
    RelativeLayout lyt_parent;
    View lyt_empty;
    View lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    private AdapterPais mAdapter;
    SwipeRefreshLayout swipeRefreshLayout = null;
    /**
     * Shared with mAdapter and never replaced, only cleared and refilled, so notifyDataSetChanged
     * sees the new items.
     */
    private List<ItemPais> paisList;
    RecyclerView recyclerView;

    private InterstitialAd interstitialAd;


    public FragmentPais() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup view_container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, view_container, false);

        lyt_parent = view.findViewById(R.id.lyt_parent);
        setHasOptionsMenu(true);

        tools = new Tools(getActivity());

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        // The ad starts loading at view creation so it can be ready by the third country tap.
        loadInterstitialAd();

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);

        paisList = new ArrayList<>();
        mAdapter = new AdapterPais(getActivity(), paisList);

        // Three countries per row.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(mAdapter);
        // Unlike refreshData, this first fetch skips the network check; a failed request shows the
        // failed layout through the error listener.
        fetchData();

        onRetry();
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        return view;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
    }

    // handle data refresh on swipe or retry
    private void refreshData() {
        // Emptying the list and notifying clears the grid at once, before the delayed fetch.
        paisList.clear();
        mAdapter.notifyDataSetChanged();
        showRefresh(true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Network state is checked when the delay ends, not when the refresh was asked
                // for.
                if (tools.isNetworkAvailable()) {
                    fetchData();
                } else {
                    showRefresh(false);
                    lyt_failed.setVisibility(View.VISIBLE);
                }
            }
        }, 1500);

    }


    private void fetchData() {
        JsonArrayRequest paisRequest = new JsonArrayRequest(Constant.SERVER_URL + "admin/services/api.php?get_pais&api_key=YOUR_API_KEY",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        // A null body shows the failed layout and stops before parsing.
                        if (response == null) {
                            lyt_failed.setVisibility(View.VISIBLE);
                            return;
                        }
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the List<ItemPais> element type
                        // so Gson builds ItemPais objects.
                        Type listType = new TypeToken<List<ItemPais>>() {
                        }.getType();
                        List<ItemPais> items = gson.fromJson(response.toString(), listType);
                        // An empty array shows the empty layout and leaves paisList as it was.
                        if (items.size() == 0) {
                            lyt_empty.setVisibility(View.VISIBLE);
                        } else {
                            paisList.clear();
                            paisList.addAll(items);
                            mAdapter.notifyDataSetChanged();
                            lyt_empty.setVisibility(View.GONE);
                            // The adapter is the same object each time, so calling this again just
                            // replaces its click listener.
                            onClick();
                        }
                        // Reached after either branch, so any non-null response hides the failed
                        // layout and stops the shimmer.
                        lyt_failed.setVisibility(View.GONE);
                        showRefresh(false);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports network and parse failures here, and both show the failed layout.
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        });

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(paisRequest);
    }


    public void onClick() {
        mAdapter.setOnItemClickListener(new AdapterPais.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemPais obj, final int position) {
                // Navigation waits 250 ms while showInterstitialAd below runs at once, so an ad
                // can appear before the new screen is added.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The parent fragment's manager owns fragment_container; the parent is
                        // hidden and FragmentEstado is added over it and put on the back stack.
                        FragmentManager fragmentManager = getParentFragment().getFragmentManager();
                        FragmentEstado fragmentEstado = new FragmentEstado();

                        fragmentEstado.setEnterTransition(new Slide(Gravity.BOTTOM));
                        fragmentEstado.setExitTransition(new Slide(Gravity.TOP));
                        Bundle bundle = new Bundle();
                        // The country's id and name are passed under these keys, and the name also
                        // tags the fragment and its back stack entry.
                        bundle.putString("pais_id", obj.getPid());
                        bundle.putString("pais_name", obj.getPais_name());
                        fragmentEstado.setArguments(bundle);

                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.hide(getParentFragment());
                        fragmentTransaction.add(R.id.fragment_container, fragmentEstado, obj.getPais_name());
                        fragmentTransaction.addToBackStack(obj.getPais_name());
                        fragmentTransaction.commit();
                    }
                }, 250);
                showInterstitialAd();
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Opens search over the parent fragment the same way a country tap opens FragmentEstado,
        // without the delay or the ad.
        if (item.getItemId() == R.id.search) {
            FragmentManager fragmentManager = getParentFragment().getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            FragmentSearch fragmentSearch = new FragmentSearch();

            fragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragmentSearch.setExitTransition(new Slide(Gravity.TOP));

            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragmentTransaction.hide(getParentFragment());
            fragmentTransaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            fragmentTransaction.addToBackStack(getString(R.string.menu_search));

            fragmentTransaction.commit();
            return true;

        }
        return false;
    }



    /**
     * Sets up the ad SDK and one interstitial for this fragment; ad requests are built by
     * GDPR.getAdRequest.
     */
    private void loadInterstitialAd() {
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));

        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Loading again after each close means the next third tap can show a fresh ad.
                interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
            }
        });
    }

    private void showInterstitialAd() {
        // Taps while no ad is loaded neither count toward the three nor show anything.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (counter == 3) {
                interstitialAd.show();
                counter = 1;
            } else {
                counter++;
            }
        }
    }


    /**
     * true hides the grid and runs the shimmer; false shows the grid again and stops the shimmer.
     */
    private void showRefresh(boolean value) {
        if (value) {
            swipeRefreshLayout.setRefreshing(true);
            lyt_content.setVisibility(View.GONE);
            lyt_shimmer.setVisibility(View.VISIBLE);
            lyt_shimmer.startShimmer();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            lyt_content.setVisibility(View.VISIBLE);
            lyt_shimmer.setVisibility(View.GONE);
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroy() {
        // Leaves the spinner off and the shimmer stopped before the fragment is destroyed.
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
