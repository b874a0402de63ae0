/*
 * Shows a three-column grid of the states of the country whose id and name arrive in the fragment
 * arguments. The states come as a JSON array through the app-wide Volley queue and are parsed with
 * Gson into the list the adapter shares. Swipe-to-refresh and both retry buttons go through
 * refreshData. It clears the grid, shows the shimmer placeholder and, after a delay, fetches again
 * or shows the failure layout when offline. Tapping a state hides this fragment, adds a city
 * fragment on top with that state's id and name, and may show an interstitial ad; the search field
 * filters the adapter as the query changes.
 */
package in.radios.fragments;

import android.app.SearchManager;
import android.content.Context;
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

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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
import in.radios.activities.MainActivity;
import in.radios.activities.MyApplication;
import in.radios.adapters.AdapterEstado;
import in.radios.models.ItemEstado;
import in.radios.utils.DatabaseHandler;
import in.radios.utils.GDPR;
import in.radios.utils.ItemOffsetDecoration;
import in.radios.utils.Tools;
import in.radios.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class FragmentEstado extends Fragment {

    private MainActivity mainActivity;
    private DatabaseHandler databaseHandler;
    private AdapterEstado pAdapter;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    RelativeLayout lyt_parent;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    SwipeRefreshLayout swipeRefreshLayout = null;
    SearchView searchView;
    Tools tools;
    /**
     * This same instance is handed to the adapter, so it is only changed in place (clear, addAll)
     * and followed by notifyDataSetChanged; assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<ItemEstado> estadoList;
    View lyt_empty;
    View lyt_failed;
    Button btn_empty_retry;
    Button btn_failed_retry;
    String pid;
    String pais_name;
    private CharSequence charSequence = null;
    private InterstitialAd interstitialAd;
    /**
     * Counts taps that found a loaded interstitial, starting at 1. Taps one and two raise it to 2
     * and 3, the third shows the ad and resets it to 1, so an ad appears on every third such tap.
     */
    int counter = 1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a MainActivity; the toolbar setup and navigation drawer calls go
        // through this reference, and any other host throws ClassCastException here.
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_estado, container, false);
        Bundle bundle = this.getArguments();
        // The arguments must be set with "pais_id" and "pais_name" before the fragment is shown.
        // Without arguments, bundle is null and this line throws. pais_name must be read before
        // setupToolbar, which uses it as the title.
        pid = bundle.getString("pais_id");
        pais_name = bundle.getString("pais_name");

        toolbar = root_view.findViewById(R.id.toolbar);
        setupToolbar();
        // Needed so the framework calls onCreateOptionsMenu, which installs the search view.
        setHasOptionsMenu(true);
        tools = new Tools(getActivity());

        lyt_shimmer = root_view.findViewById(R.id.shimmer_view_container);
        lyt_content = root_view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        // The ad starts loading here so it has a chance to be ready before the first tap calls
        // showInterstitialAd.
        loadInterstitialAd();

        lyt_empty = root_view.findViewById(R.id.lyt_empty);
        lyt_failed = root_view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = root_view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root_view.findViewById(R.id.btn_failed_retry);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        estadoList = new ArrayList<>();
        // The list must exist before the adapter is built, because the adapter is given this
        // instance.
        pAdapter = new AdapterEstado(getActivity(), estadoList);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        recyclerView.setHasFixedSize(true);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(pAdapter);

        // The first load skips the shimmer and the network check that refreshData performs; a
        // failure is shown only through the error listener.
        fetchData();
        // Wires both retry buttons to the same refresh path as swipe-to-refresh.
        onRetry();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        return root_view;
    }

    private void onRetry() {
        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
    }

    private void refreshData() {
        // Clearing and notifying first makes the old grid vanish at once, so stale states are not
        // visible during the delay.
        estadoList.clear();
        pAdapter.notifyDataSetChanged();
        showRefresh(true);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the delayed body can touch views. The network check runs only after 1500 ms.
        new Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (tools.isNetworkAvailable()) {
                            fetchData();
                        } else {
                            // When offline, no request is queued; the shimmer is stopped and the
                            // failure layout shown instead.
                            showRefresh(false);
                            lyt_failed.setVisibility(View.VISIBLE);
                        }
                    }
                },
                1500);
    }

    private void fetchData() {
        // pid is appended to the query string as is, so the server receives the raw country id
        // from the arguments.
        JsonArrayRequest estadoRequest = new JsonArrayRequest(Constant.SERVER_URL + "admin/services/api.php?estado_by_pais_id=" + pid, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The null branch returns early, so it skips the hiding of the failure layout and
                // the showRefresh(false) call below.
                if (response == null) {
                    lyt_failed.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Gson gson = new Gson();
                    // The anonymous TypeToken keeps the generic List<ItemEstado> type at runtime,
                    // so Gson can map each JSON object onto an ItemEstado.
                    List<ItemEstado> items = gson.fromJson(response.toString(), new TypeToken<List<ItemEstado>>() {
                    }.getType());
                    // An empty array only shows the empty layout. estadoList is left as it was,
                    // which is already empty when the call came through refreshData.
                    if (items.size() == 0) {
                        lyt_empty.setVisibility(View.VISIBLE);
                    } else {
                        estadoList.clear();
                        estadoList.addAll(items);
                        pAdapter.notifyDataSetChanged();
                        lyt_empty.setVisibility(View.GONE);
                        // The item click listener is registered after each non-empty response,
                        // once there are items to tap.
                        onClick();
                    }
                }
                // Reached for both empty and non-empty results; it hides a failure layout left by
                // an earlier attempt and ends the shimmer.
                lyt_failed.setVisibility(View.GONE);
                showRefresh(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        });
        // The request runs asynchronously on the application's shared queue; both listeners are
        // called back later on the main thread.
        MyApplication.getInstance().addToRequestQueue(estadoRequest);
    }

    public void onClick() {
        pAdapter.setOnItemClickListener(new AdapterEstado.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemEstado item, int position) {
                // The transaction is delayed by 250 ms, while the ad check below runs right away
                // on the tap.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentCidade nextFrag = new FragmentCidade();
                        nextFrag.setEnterTransition(new Slide(Gravity.BOTTOM));
                        nextFrag.setExitTransition(new Slide(Gravity.TOP));
                        Bundle bundle = new Bundle();
                        bundle.putString("estado_id", item.getEid());
                        bundle.putString("estado_name", item.getEstado_name());
                        nextFrag.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // hide plus add, rather than replace, keeps this fragment's views and
                        // loaded list alive, so going back shows the grid again without a new
                        // fetch.
                        fragmentTransaction.hide(FragmentEstado.this);
                        fragmentTransaction.add(R.id.fragment_container, nextFrag, item.getEstado_name());
                        // The state name serves both as the fragment tag and as the back stack
                        // entry name.
                        fragmentTransaction.addToBackStack(item.getEstado_name());
                        fragmentTransaction.commit();
                    }
                }, 250);
                // The counter only moves when an ad is loaded, so taps made while no ad is ready
                // do not count toward the third.
                showInterstitialAd();
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Lets the expanded search view take the full toolbar width instead of its default
        // maximum.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false from both callbacks leaves the SearchView's default handling in
                // place; filtering runs on every keystroke as well as on submit.
                pAdapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                pAdapter.getFilter().filter(query);
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    private void loadInterstitialAd() {
        MobileAds.initialize(getActivity(), getResources().getString(R.string.admob_app_id));
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_interstitial_unit_id));
        interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
        // After an ad is closed, a new one is requested, so a later third tap can show one again.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(GDPR.getAdRequest(getActivity()));
            }
        });
    }

    private void showInterstitialAd() {
        // With no loaded ad, the tap leaves the counter unchanged.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            if (counter == 3) {
                interstitialAd.show();
                counter = 1;
            } else {
                counter++;
            }
        }
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The toolbar field was assigned in onCreateView, which runs before this callback, so the
        // drawer is attached to the inflated toolbar.
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(pais_name);
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * true swaps the content for a running shimmer and shows the swipe spinner; false does the
     * reverse. Every load path ends by calling it with false.
     */
    private void showRefresh(boolean refresh) {
        if (refresh) {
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

    /**
     * Stops the shimmer animation and restores the content layout before the fragment goes away.
     */
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
