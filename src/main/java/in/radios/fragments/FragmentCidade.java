/*
 * Loads the cities of one estado from the server and shows them in a RecyclerView, with shimmer,
 * empty and failed states. onCreateView reads the arguments, builds the views, starts the first
 * fetchData and wires the swipe and the two retry buttons to refreshData. refreshData clears the
 * list, shows the shimmer, waits 1.5 s and fetches only when a network is up. fetchData's
 * callbacks refill the one shared cidadeList and switch lyt_empty and lyt_failed. showRefresh
 * swaps the content for the shimmer and back. The fragment must be attached to MainActivity.
 */
package in.radios.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.radios.R;
import in.radios.activities.MainActivity;
import in.radios.activities.MyApplication;
import in.radios.adapters.AdapterCidade;
import in.radios.models.ItemCidade;
import in.radios.utils.Tools;
import in.radios.utils.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Lists the ItemCidade entries for one estado, each with its station count, in a vertical list
 * under its own toolbar. Rows take no taps.
 */
public class FragmentCidade extends Fragment {

    /**
     * Set in onAttach, which runs before onCreateView, so setupToolbar and onActivityCreated can
     * use it. The cast means any host other than MainActivity throws ClassCastException at attach.
     */
    private MainActivity mainActivity;
    private AdapterCidade cAdapter;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    ShimmerFrameLayout lyt_shimmer;
    RelativeLayout lyt_content;
    SwipeRefreshLayout swipeRefreshLayout = null;
    Tools tools;
    /**
     * The one list the adapter holds. refreshData and fetchData only clear and refill it and never
     * replace it, because a new list would leave the adapter showing the old one.
     */
    private List<ItemCidade> cidadeList;
    View lyt_empty;
    View lyt_failed;
    Button btn_empty_retry;
    Button btn_failed_retry;
    String eid;
    String estado_name;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root_view = inflater.inflate(R.layout.fragment_cidade, container, false);
        Bundle bundle = this.getArguments();
        // The arguments must hold "estado_id" and "estado_name". eid goes into the request query
        // and estado_name becomes the toolbar title.
        eid = bundle.getString("estado_id");
        estado_name = bundle.getString("estado_name");

        toolbar = root_view.findViewById(R.id.toolbar);
        // estado_name has to be read before this call, because setupToolbar uses it as the title.
        setupToolbar();
        tools = new Tools(getActivity());

        lyt_shimmer = root_view.findViewById(R.id.shimmer_view_container);
        lyt_content = root_view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = root_view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = root_view.findViewById(R.id.lyt_empty);
        lyt_failed = root_view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = root_view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = root_view.findViewById(R.id.btn_failed_retry);
        recyclerView = root_view.findViewById(R.id.recyclerView);
        cidadeList = new ArrayList<>();
        cAdapter = new AdapterCidade(getActivity(), cidadeList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        // The adapter wraps cidadeList itself, so fetchData fills this same list and calls notify
        // instead of making a new adapter.
        recyclerView.setAdapter(cAdapter);

        // The first load skips refreshData's delay and network check. Without a connection,
        // Volley's error listener shows lyt_failed instead.
        fetchData();
        // Only sets the click listeners. Both buttons lead to refreshData, just as a pull does.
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

    /**
     * Example: a pull at 0 ms clears the rows and shows the shimmer. At 1500 ms with no network,
     * the spinner stops and lyt_failed shows. With a network, fetchData runs and its callbacks end
     * the shimmer.
     */
    private void refreshData() {
        cidadeList.clear();
        cAdapter.notifyDataSetChanged();
        showRefresh(true);
        // A Handler built with no Looper uses the calling thread's looper. refreshData is only
        // called from view listeners on the main thread, so the runnable also runs there and may
        // touch views.
        new android.os.Handler().postDelayed(
                new Runnable() {
                    public void run() {
                        if (tools.isNetworkAvailable()) {
                            fetchData();
                        } else {
                            showRefresh(false);
                            lyt_failed.setVisibility(View.VISIBLE);
                        }
                    }
                },
                1500);
    }

    /**
     * Sends the request for eid through the app-wide Volley queue. Volley delivers the callbacks
     * on the main thread, so they change views directly.
     */
    private void fetchData() {
        JsonArrayRequest cidadeReq = new JsonArrayRequest(Constant.SERVER_URL + "admin/services/api.php?cidade_by_estado_id=" + eid, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                if (response == null) {
                    lyt_failed.setVisibility(View.VISIBLE);
                    return;
                } else {
                    Gson gson = new Gson();
                    // A TypeToken keeps the generic element type that a plain Class loses to
                    // erasure, so Gson builds ItemCidade objects.
                    List<ItemCidade> items = gson.fromJson(response.toString(), new TypeToken<List<ItemCidade>>() {
                    }.getType());
                    // An empty array shows lyt_empty and leaves cidadeList and the adapter
                    // untouched.
                    if (items.size() == 0) {
                        lyt_empty.setVisibility(View.VISIBLE);
                    } else {
                        cidadeList.clear();
                        cidadeList.addAll(items);
                        cAdapter.notifyDataSetChanged();
                        lyt_empty.setVisibility(View.GONE);
                    }
                }
                // Reached for both empty and non-empty arrays, so every non-null response hides
                // lyt_failed and ends the shimmer.
                lyt_failed.setVisibility(View.GONE);
                showRefresh(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // cidadeList keeps what it held before the request, and after refreshData that is
                // empty.
                lyt_failed.setVisibility(View.VISIBLE);
                showRefresh(false);
            }
        });
        MyApplication.getInstance().addToRequestQueue(cidadeReq);
    }

    /**
     * Runs after onCreateView, so toolbar is already found and set as the support action bar when
     * the drawer is tied to it.
     */
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(estado_name);
        mainActivity.setSupportActionBar(toolbar);
    }

    /**
     * true stops nothing and false starts nothing, so a second call with the same value changes
     * nothing. The content and the shimmer are never visible together.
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
     * Ends the spinner and the shimmer before the fragment goes. The views were set in
     * onCreateView, so they are still reachable here.
     */
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }
}
