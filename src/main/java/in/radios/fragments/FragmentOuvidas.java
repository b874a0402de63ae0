/*
 * Shows the stations returned by the server's "ouvidas" query as a vertical list, with a shimmer
 * placeholder while loading, empty and no-network layouts with retry buttons, and swipe to
 * refresh. The first load waits until the fragment is both visible and has views:
 * setUserVisibleHint and onCreateView each check isVisible and isLoaded, and whichever finds the
 * fragment visible and not yet loaded starts it. Swipe, both retry buttons and the first load all
 * reach the server through RadioTask(), whose callbacks fill arrayList_radio_heard and build a new
 * adapter. Each row's overflow menu can add or remove a favorite in the local database, open the
 * station page or share it, and favorite changes are pushed to MainActivity's player panel.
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

public class FragmentOuvidas extends Fragment {

    /**
     * Holds the title the popup's favorite entry was given when the overflow was last opened; the
     * menu click compares it with the set and unset strings to choose between adding and removing.
     */
    private CharSequence charSequence=null;
    RecyclerView recyclerView;
    /**
     * It is replaced only when a load returns a non-empty list.
     */
    public AdapterRadio adapterRadio;
    /**
     * Backing list handed to every AdapterRadio built here, so it is cleared and refilled in place
     * rather than replaced.
     */
    ArrayList<ItemRadio> arrayList_radio_heard;
    Tools tools;
    RelativeLayout lyt_parent;
    RadioTask radioTask;
    View lyt_empty;
    View lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RelativeLayout lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    private SwipeRefreshLayout swipeRefreshLayout;
    private DatabaseHandler databaseHandler;
    /**
     * isVisible mirrors the last visibility hint; isLoaded turns true once the first load has
     * started and is never reset, so later hints don't reload and only refresh or retry fetch
     * again.
     */
    Boolean isVisible = false;
    Boolean isLoaded = false;

    public FragmentOuvidas() {
    }
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_radio, container, false);
        lyt_parent = view.findViewById(R.id.lyt_parent);
        tools = new Tools(getActivity());
        arrayList_radio_heard = new ArrayList<>();
        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);
        recyclerView = view.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        // Covers a fragment marked visible before it was added, when setUserVisibleHint could not
        // load because isAdded() was false.
        if (isVisible && !isLoaded) {
            RadioTask();
            isLoaded =true;
        }

        btn_empty_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });

        btn_failed_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRefreshRadio();
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner starts at once, but the reload only begins 2000 ms later on the main
                // thread.
                showRefresh(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        onRefreshRadio();

                        // the adapter only exists once a non-empty list has been loaded
                        if (adapterRadio != null) {
                            // Runs just after onRefreshRadio emptied the list, so the current
                            // adapter redraws with no rows until onEnd installs a new adapter; the
                            // inserted range here has size 0.
                            adapterRadio.notifyDataSetChanged();

                            adapterRadio.notifyItemRangeInserted(0, arrayList_radio_heard.size());
                        }
                    }
                }, 2000);
            }
        });
        setHasOptionsMenu(true);
        return view;
    }


    /**
     * Clearing first means a retry never shows old rows mixed with new ones; onStart clears again
     * when the request begins.
     */
    private void onRefreshRadio() {
        arrayList_radio_heard.clear();
        RadioTask();
    }

    /**
     * Without network the spinner stops, the failed layout is shown and no request is made. With
     * network the request starts and the failed layout is hidden.
     */
    private void RadioTask() {
        if (tools.isNetworkAvailable()) {
            radioTask = new RadioTask(new RadioTask.RadioListListener() {
                @Override
                public void onStart() {
                    // Callbacks can arrive after the fragment has left its activity, and then
                    // views and the activity are left untouched.
                    if (getActivity() != null) {
                        arrayList_radio_heard.clear();
                        showRefresh(true);
                    }
                }

                @Override
                public void onEnd(String success, ArrayList<ItemRadio> arrayListRadio) {
                    if (getActivity() != null) {
                        // Appends to the list onStart emptied; the size check below looks at the
                        // returned list, not the accumulated one.
                        arrayList_radio_heard.addAll(arrayListRadio);
                        showRefresh(false);
                        if (arrayListRadio.size() > 0) {

                            // A new adapter is built on each non-empty load, so the overflow
                            // listener has to be attached again, which is why addFavorite is
                            // called further down.
                            adapterRadio = new AdapterRadio(getActivity(), arrayList_radio_heard);
                            recyclerView.setAdapter(adapterRadio);

                            // Only the first non-empty load seeds the shared station list, and
                            // MainActivity is shown its first entry; get(0) cannot fail because at
                            // least one station was just added.
                            if (Constant.item_radio.size()==0){
                                Constant.item_radio.addAll(arrayList_radio_heard);
                                ((MainActivity) getActivity()).changeText(Constant.item_radio.get(0));
                            }

                            addFavorite();
                            lyt_empty.setVisibility(View.GONE);
                        } else {
                            lyt_empty.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            radioTask.execute(Constant.SERVER_URL + "admin/services/api.php?get_ouvidas_radio&api_key=YOUR_API_KEY");
            // Hidden as soon as the request starts, so a previous no-network message disappears
            // while the list loads.
            lyt_failed.setVisibility(View.GONE);
        } else {
            // With no network the shimmer is stopped as well, leaving only the failed layout
            // visible.
            showRefresh(false);
            lyt_failed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requires adapterRadio to be set; it is only called from onEnd right after a new adapter is
     * assigned.
     */
    public void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int pos) {

                PopupMenu popup = new PopupMenu(getActivity(), view);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // charSequence is set further down in the same click, after
                                // popup.show() and before the user can pick an entry, so it
                                // reflects this row's favorite state.
                                if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                    // All station fields are copied into a new ItemRadio so the
                                    // favorites table holds a full row.
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(),obj.getCategory_name(),obj.getEstado_name(),obj.getCidade_name(),obj.getUf_name(),obj.getPais_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                                    // Removal needs only the station id, so a minimal ItemRadio is
                                    // passed.
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                }
                                return true;

                            case R.id.menu_context_page:
                                // The station page is opened outside the app through a view intent
                                // on the server's redirect page for this id.
                                Uri uri = Uri.parse(Constant.SERVER_URL + "redirect_page.php?id="+ obj.getRadio_id());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;

                            case R.id.menu_context_share:
                                // Html.fromHtml strips markup from the name and share text before
                                // they go into plain text.
                                String radioName = Html.fromHtml(obj.getRadio_name()).toString();
                                String shareContent = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                // Body is the station name, a blank line, the share text, a blank
                                // line and the app's store page address built from the package
                                // name.
                                String shareBody = radioName + "\n\n" + shareContent
                                        + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName();
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                share.putExtra(Intent.EXTRA_TEXT, shareBody);
                                share.setType("text/plain");
                                startActivity(share);
                                return true;

                            default:
                                break;
                        }
                        // Returning false for entries handled nowhere above lets the popup apply
                        // its default handling.
                        return false;
                    }
                });
                popup.show();

                // A new DatabaseHandler is made on each overflow click and kept in the field that
                // the menu listener above uses.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> favRow = databaseHandler.getFavRow(obj.getRadio_id());
                // No stored row for this id means the entry offers to add the favorite.
                if (favRow.size()==0) {
                    popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }else {
                    // If the stored row's id differs, the title and charSequence keep whatever
                    // values they had before.
                    if (favRow.get(0).getRadio_id().equals(obj.getRadio_id())) {
                        popup.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                        charSequence = popup.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                    }
                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Stored before the check so onCreateView can start the load if the views don't exist yet.
        isVisible = isVisibleToUser;
        if (isVisibleToUser && isAdded()) {
            if (!isLoaded){
                RadioTask();
                isLoaded =true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


     @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // remove menu top right icons
        menu.clear();
        inflater.inflate(R.menu.menu_search_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.search) {
            // Assumes this fragment sits inside a parent fragment; the parent is hidden and the
            // search screen is added to the same container and back stack, so back returns to the
            // parent.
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

        } else if (item.getItemId() == R.id.search) {
            ((MainActivity) getActivity()).openTimeDialog();
        }
        return false;
    }


    /**
     * true hides the content and runs the shimmer; false restores the content and stops it.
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
        // Leaves the shimmer stopped and the spinner off before the fragment is destroyed.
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
