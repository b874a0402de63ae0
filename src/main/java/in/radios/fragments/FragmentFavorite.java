/*
 * Lists the stations saved as favorites in the local database and shows a placeholder when there
 * are none. The list is rebuilt from the database, with a new adapter, each time the fragment
 * resumes. Each row's overflow button opens a popup to share the station, open its web page, or
 * toggle its favorite state. Opening the popup looks the station up in the database to title the
 * favorite entry, and stores that title in charSequence so the click handler can tell add from
 * remove. After a change, the player panel's star is updated, and a removal also detaches and
 * reattaches this fragment so the list is reloaded.
 */
package in.radios.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.radios.R;
import in.radios.activities.MainActivity;
import in.radios.adapters.AdapterRadio;
import in.radios.models.ItemRadio;
import in.radios.utils.Constant;
import in.radios.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavorite extends Fragment {

    private MainActivity mainActivity;
    View root_view;
    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;
    LinearLayout linearLayout;
    AdapterRadio mAdapterFavorite;
    private List<ItemRadio> data = new ArrayList<>();
    private Toolbar toolbar;
    /**
     * Holds the favorite entry's title as set when a popup was last opened. The menu handler
     * compares it with the two option strings to decide between adding and removing.
     */
    private CharSequence charSequence = null;

    public FragmentFavorite() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root_view = inflater.inflate(R.layout.fragment_favorite, null);
        linearLayout = root_view.findViewById(R.id.lyt_no_favorite);
        toolbar = root_view.findViewById(R.id.toolbar);
        setupToolbar();

        recyclerView = root_view.findViewById(R.id.recyclerView);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        databaseHandler = new DatabaseHandler(getActivity());
        // The cast on the next line requires getAllData to return an ArrayList; any other List
        // type throws ClassCastException.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);

        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the placeholder but keeps its layout space, unlike GONE.
            linearLayout.setVisibility(View.INVISIBLE);
        }

        return root_view;
    }

    @Override
    public void onResume() {
        // onResume reloads the list each time, so changes made elsewhere, or by refreshFragment's
        // detach and attach, appear on return. A new adapter is created each time, so addFavorite
        // must run after it to register the overflow listener on that adapter.
        data = databaseHandler.getAllData();
        mAdapterFavorite = new AdapterRadio(getActivity(), (ArrayList<ItemRadio>) data);
        recyclerView.setAdapter(mAdapterFavorite);
        addFavorite();

        if (data.size() == 0) {
            linearLayout.setVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(View.INVISIBLE);
        }
        super.onResume();
    }

    public void addFavorite() {
        mAdapterFavorite.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View view, final ItemRadio obj, int position) {
                final PopupMenu popupMenu = new PopupMenu(getActivity(), view);
                MenuInflater menuInflater = popupMenu.getMenuInflater();
                menuInflater.inflate(R.menu.menu_popup, popupMenu.getMenu());

                //registering popup with OnMenuItemClickListener
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_share:
                                // Html.fromHtml turns HTML markup and entities in the station name
                                // and the share string into plain text.
                                String radio_name = Html.fromHtml(obj.getRadio_name()).toString();
                                String share_content = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent share = new Intent();
                                share.setAction(Intent.ACTION_SEND);
                                // The shared text is the station name, the share message and a
                                // Play Store link built from this app's package name, separated by
                                // blank lines.
                                share.putExtra(Intent.EXTRA_TEXT, radio_name + "\n\n" + share_content + "\n\n" + "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                share.setType("text/plain");
                                startActivity(share);
                                return true;
                            case R.id.menu_context_page:
                                // The station id is appended to the server's redirect page URL,
                                // and the page is opened by whatever app handles ACTION_VIEW.
                                Uri uri = Uri.parse(Constant.SERVER_URL + "redirect_page.php?id=" + obj.getRadio_id());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                                return true;
                            case R.id.menu_context_favorite:
                                // The decision rests only on the title captured when this popup
                                // opened, not on a fresh database lookup at tap time.
                                if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name(), obj.getEstado_name(), obj.getCidade_name(), obj.getUf_name(), obj.getPais_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                    updateFav();
                                } else if (charSequence.equals(getString(R.string.option_unset_favorite))) {
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                    // Removal recreates the view so the removed row disappears. An
                                    // addition needs no reload, because this list only shows
                                    // stations that are already favorites.
                                    refreshFragment();
                                    updateFav();
                                }
                                return true;
                        }
                        return false;
                    }
                });
                // The favorite title and charSequence are set just below, within the same call,
                // before the user can tap an item.
                popupMenu.show();

                databaseHandler = new DatabaseHandler(getActivity());
                // getFavRow returns the rows stored for this station id; an empty result means it
                // is not a favorite. This local list shadows the data field.
                List<ItemRadio> data = databaseHandler.getFavRow(obj.getRadio_id());
                if (data.size() == 0) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_set_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                } else if (data.get(0).getRadio_id().equals(obj.getRadio_id())) {
                    popupMenu.getMenu().findItem(R.id.menu_context_favorite).setTitle(R.string.option_unset_favorite);
                    charSequence = popupMenu.getMenu().findItem(R.id.menu_context_favorite).getTitle();
                }
            }
        });
    }

    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    private void setupToolbar() {
        toolbar.setTitle(getString(R.string.drawer_favorite));
        mainActivity.setSupportActionBar(toolbar);
    }

    public void refreshFragment() {
        // Detaching and reattaching the same fragment destroys and rebuilds its view, which runs
        // onCreateView and onResume again and reloads favorites from the database.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Refreshes the player panel's star for the station it shows, Constant.item_radio at
     * Constant.position, which need not be the item just changed.
     */
    private void updateFav() {
        ((MainActivity) getActivity()).changeFav(Constant.item_radio.get(Constant.position));
    }
}
