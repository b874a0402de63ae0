/*
 * Lists the stations the server returns for the get_perto_radio request, with a shimmer
 * placeholder while loading, swipe-to-refresh, and empty and no-network layouts whose retry
 * buttons fetch again. The first fetch starts from onCreateView or from setUserVisibleHint,
 * whichever finds the fragment visible while isLoaded is still false. RadioTask's listener refills
 * arrayList_radio_near, builds a new AdapterRadio on it, fills the shared Constant.item_radio
 * queue if it is empty, and calls addFavorite to hook up each row's overflow menu. That menu reads
 * the favorites database when it opens and adds or removes the station when tapped.
 */
package in.radios.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Slide;

import com.facebook.shimmer.ShimmerFrameLayout;

import in.radios.R;
import in.radios.activities.MainActivity;
import in.radios.adapters.AdapterRadio;
import in.radios.models.ItemRadio;
import in.radios.utils.Constant;
import in.radios.utils.DatabaseHandler;
import in.radios.utils.RadioTask;
import in.radios.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class FragmentPerto extends Fragment {

    RecyclerView recyclerView;
    /**
     * It stays null until the first non-empty load and is replaced on each later one.
     */
    public AdapterRadio adapterRadio;
    View lyt_empty, lyt_failed;
    /**
     * Backing list passed to each new AdapterRadio; it is cleared before every fetch and refilled
     * in onEnd, so the adapter reads the same list object this field holds.
     */
    ArrayList<ItemRadio> arrayList_radio_near;
    RadioTask radioTask;
    Button btn_empty_retry, btn_failed_retry;
    RelativeLayout lyt_parent, lyt_content;
    Tools tools;
    /**
     * isVisible keeps the last value from setUserVisibleHint, so onCreateView can start the fetch
     * if the hint came before the fragment was attached; isLoaded limits automatic fetching to
     * one, while retry and swipe fetch regardless.
     */
    Boolean isVisible = false;
    Boolean isLoaded = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    ShimmerFrameLayout lyt_shimmer;
    /**
     * Title the favorite item got when a popup last opened; the click handler compares it with the
     * set and unset strings to choose between adding and removing.
     */
    private CharSequence charSequence = null;
    private DatabaseHandler databaseHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_radio, container, false);

        lyt_parent = view.findViewById(R.id.lyt_parent);

        tools = new Tools(getActivity());
        arrayList_radio_near = new ArrayList<>();

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);

        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        recyclerView = view.findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager recentLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recentLayoutManager);
        recyclerView.setHasFixedSize(true);

        // Covers a visibility hint that arrived before the fragment was added, when
        // setUserVisibleHint could not start the fetch itself.
        if (isVisible && !isLoaded) {
            RadioTask();
            isLoaded = true;
        }

        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshRadio();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onRefreshRadio();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                showRefresh(true);
                // The fetch runs 2000 ms after the swipe, so the spinner and shimmer show for at
                // least that long even when the server answers quickly.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onRefreshRadio();
                        // the adapter only exists once a non-empty list has been loaded
                        if (adapterRadio != null) {
                            // onRefreshRadio has just cleared the list this adapter shares, so
                            // these calls make the old adapter drop its rows until onEnd installs
                            // a new one.
                            adapterRadio.notifyDataSetChanged();
                            adapterRadio.notifyItemRangeInserted(0, arrayList_radio_near.size());
                        }
                    }
                }, 2000);
            }
        });

        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Shared by both retry buttons and the swipe; it neither checks nor sets isLoaded, so every
     * tap or swipe asks the server again.
     */
    private void onRefreshRadio() {
        arrayList_radio_near.clear();
        RadioTask();
    }

    /**
     * With no network, no task starts: the spinner stops and the failure layout appears. Callers
     * still set isLoaded, so another fetch needs a retry tap or a swipe.
     */
    private void RadioTask() {
        if (tools.isNetworkAvailable()) {
            radioTask = new RadioTask(new RadioTask.RadioListListener() {
                @Override
                public void onStart() {
                    // The callback comes after the network round trip, when the fragment may
                    // already be detached; without an activity all UI work is skipped.
                    if (getActivity() != null) {
                        arrayList_radio_near.clear();
                        showRefresh(true);
                    }
                }

                @Override
                public void onEnd(String result, ArrayList<ItemRadio> itemRadio) {
                    if (getActivity() != null) {
                        arrayList_radio_near.addAll(itemRadio);
                        showRefresh(false);
                        // An empty response keeps the previous adapter, now showing the cleared
                        // list, and reveals the empty layout with its retry button.
                        if (itemRadio.size() > 0) {
                            adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_near);
                            recyclerView.setAdapter(adapterRadio);
                            // Constant.item_radio is the player's shared queue and is filled only
                            // while empty, so the first list to load something seeds it and
                            // MainActivity shows its first station. If 20 stations are already
                            // there, this load of 15 leaves those 20 as they are.
                            if (Constant.item_radio.size() == 0) {
                                Constant.item_radio.addAll(arrayList_radio_near);
                                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                            }
                            // Must follow the adapter assignment, because the listener is set on
                            // adapterRadio and each new adapter starts without one.
                            addFavorite();
                            lyt_empty.setVisibility(View.GONE);
                        } else {
                            lyt_empty.setVisibility(View.VISIBLE);
                        }
                    }
                }

            });
            radioTask.execute(Constant.SERVER_URL + "admin/services/api.php?get_perto_radio&api_key=YOUR_API_KEY");
            // The failure layout is hidden as soon as a request starts, not when it succeeds.
            lyt_failed.setVisibility(View.GONE);
        } else {
            showRefresh(false);
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Needs adapterRadio to be non-null; onEnd calls it right after building an adapter. Each
     * overflow tap builds a popup, wires its actions, shows it, then titles its favorite item.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final ItemRadio obj, int position) {
                // creating a popup menu
                PopupMenu popup = new PopupMenu(getActivity(), v);
                // inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                // adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // If neither string matches, the database is untouched, yet the
                                // tap is still reported as handled.
                                if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                    // Copies every field the row carries into a new ItemRadio, so
                                    // the favorites table stores the whole station, not just its
                                    // id.
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name(), obj.getEstado_name(), obj.getCidade_name(), obj.getUf_name(), obj.getPais_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                }
                                return true;
                            case R.id.menu_context_page:
                                // Opens the station's page on the server, keyed by its id, in
                                // whatever app handles ACTION_VIEW for that URI.
                                Uri uri = Uri.parse(Constant.SERVER_URL + "redirect_page.php?id=" + obj.getRadio_id());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;
                            case R.id.menu_context_share:
                                String bodyFormat = Html.fromHtml(obj.getRadio_name()).toString();
                                String stringShareBody = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                // Shared text is the station name, a blank line, share_content,
                                // another blank line, then a store link built from this app's
                                // package name.
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyFormat + "\n\n" + stringShareBody + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                sharingIntent.setType("text/plain");
                                startActivity(sharingIntent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });

                // The title is set in this same tap callback, after show, so it is in place before
                // the user can pick an item.
                popup.show();

                databaseHandler = new DatabaseHandler(getActivity());
                // Looks up favorite rows for this station id; no rows means it is not a favorite,
                // so the menu offers to add it.
                List<ItemRadio> list = databaseHandler.getFavRow(obj.getRadio_id());
                if (list.size() == 0) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else {
                    if (list.get(0).getRadio_id().equals(obj.getRadio_id())) {
                        popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                        charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The fetch starts only once the fragment is attached, otherwise onCreateView picks it up
        // through isVisible. isLoaded turns true even when no network was found, so later hints
        // don't retry.
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isAdded() && !isLoaded) {
            RadioTask();
            isLoaded = true;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first keeps the search action from piling up beside items other fragments put
        // in the same menu.
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // The parent fragment's manager hides the parent, adds FragmentSearch into
            // fragment_container and records the step on the back stack, so Back removes the
            // search and shows the parent again.
            FragmentManager fm = getParentFragment().getFragmentManager();
            FragmentSearch fragmentSearch = new FragmentSearch();
            fragmentSearch.setEnterTransition(new Slide(Gravity.BOTTOM));
            fragmentSearch.setExitTransition(new Slide(Gravity.TOP));
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.hide(getParentFragment());
            transaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
            transaction.addToBackStack(getString(R.string.menu_search));
            transaction.commit();
            return true;
        } else if (item.getItemId() == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }

    /**
     * true swaps the content for the spinner and a running shimmer, false swaps back; both
     * branches set all of them, so repeated calls with one value do no harm.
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

    @Override
    public void onDestroy() {
        showRefresh(false);
        lyt_shimmer.stopShimmer();
        super.onDestroy();
    }

    /**
     * Refreshes the player panel's star for the station it shows, Constant.item_radio at
     * Constant.position, which need not be the item just changed.
     */
    private void updateFav() {
        ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(Constant.position));
    }

}
