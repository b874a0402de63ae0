package in.radios.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

/**
 * Lists the stations of one genre, named by the "category_id" and "category_name" arguments, under
 * its own toolbar. FragmentSearch reuses the list, the loading and the row menu through
 * getToolbarTitle and load.
 */
public class FragmentCategoryDetail extends Fragment {

    private MainActivity mainActivity;
    private Toolbar toolbar;
    RecyclerView recyclerView;
    AdapterRadio adapterRadio;
    ArrayList<ItemRadio> arrayList = new ArrayList<>();
    RadioTask radioTask;
    View lyt_empty, lyt_failed;
    Button btn_empty_retry, btn_failed_retry;
    RelativeLayout lyt_content;
    ShimmerFrameLayout lyt_shimmer;
    SwipeRefreshLayout swipeRefreshLayout;
    Tools tools;
    /**
     * The last URL given to load, so the retry buttons and pull-to-refresh ask for it again. null
     * until the first load.
     */
    String url;
    private DatabaseHandler databaseHandler;
    private CharSequence charSequence = null;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mainActivity = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_detail, container, false);
        tools = new Tools(getActivity());

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(getToolbarTitle());
        mainActivity.setSupportActionBar(toolbar);

        lyt_shimmer = view.findViewById(R.id.shimmer_view_container);
        lyt_content = view.findViewById(R.id.lyt_content);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
        lyt_empty = view.findViewById(R.id.lyt_empty);
        lyt_failed = view.findViewById(R.id.lyt_no_network);
        btn_empty_retry = view.findViewById(R.id.btn_empty_retry);
        btn_failed_retry = view.findViewById(R.id.btn_failed_retry);

        // One adapter wraps arrayList for the fragment's whole life: loads refill the list and
        // notify, so the overflow listener is set only once.
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setHasFixedSize(true);
        adapterRadio = new AdapterRadio(getActivity(), arrayList);
        recyclerView.setAdapter(adapterRadio);
        addFavorite();

        View.OnClickListener retry = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reload();
            }
        };
        btn_empty_retry.setOnClickListener(retry);
        btn_failed_retry.setOnClickListener(retry);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // Not in a ViewPager, so the genre loads at once. Without arguments (FragmentSearch)
        // nothing loads until a URL is given to load.
        Bundle bundle = getArguments();
        if (bundle != null) {
            load(Constant.SERVER_URL + "admin/services/api.php?radio_by_category_id=" + bundle.getString("category_id") + "&api_key=YOUR_API_KEY");
        } else {
            showRefresh(false);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        mainActivity.setupNavigationDrawer(toolbar);
    }

    /**
     * The toolbar title, read in onCreateView: the genre name here.
     */
    protected String getToolbarTitle() {
        return getArguments().getString("category_name");
    }

    /**
     * Loads the station list at url in place of the one shown. Offline, no task starts and only
     * lyt_no_network shows. A task still running is cancelled, so an older answer never replaces
     * a newer one.
     */
    protected void load(String url) {
        this.url = url;
        if (radioTask != null) {
            radioTask.cancel(true);
        }
        lyt_empty.setVisibility(View.GONE);
        if (!tools.isNetworkAvailable()) {
            showRefresh(false);
            lyt_failed.setVisibility(View.VISIBLE);
            return;
        }
        lyt_failed.setVisibility(View.GONE);
        radioTask = new RadioTask(new RadioTask.RadioListListener() {
            @Override
            public void onStart() {
                showRefresh(true);
            }

            @Override
            public void onEnd(String result, ArrayList<ItemRadio> itemRadio) {
                // The answer can come after the fragment has left its activity.
                if (getActivity() == null) {
                    return;
                }
                showRefresh(false);
                arrayList.clear();
                arrayList.addAll(itemRadio);
                adapterRadio.notifyDataSetChanged();
                // A failed request gives an empty list too, as in FragmentRadio.
                if (arrayList.isEmpty()) {
                    lyt_empty.setVisibility(View.VISIBLE);
                    return;
                }
                // As in FragmentRadio, only the first non-empty load of any fragment seeds the
                // shared list and shows its first station in the player.
                if (Constant.item_radio.size() == 0) {
                    Constant.item_radio.addAll(arrayList);
                    mainActivity.changeText(Constant.item_radio.get(0));
                }
            }
        });
        radioTask.execute(url);
    }

    /**
     * Loads the last URL again; before any load, it only stops the pull-to-refresh spinner.
     */
    private void reload() {
        if (url != null) {
            load(url);
        } else {
            showRefresh(false);
        }
    }

    /**
     * An item's overflow menu offers a favourite toggle, the station page and sharing, as in
     * FragmentRadio.
     */
    private void addFavorite() {
        adapterRadio.setOnItemOverflowClickListener(new AdapterRadio.OnItemClickListener() {
            @Override
            public void onItemClick(View v, final ItemRadio obj, int position) {
                PopupMenu popup = new PopupMenu(getActivity(), v);
                popup.getMenuInflater().inflate(R.menu.menu_popup, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_context_favorite:
                                // charSequence is the title chosen below when this popup opened.
                                if (charSequence.equals(getString(R.string.option_set_favorite))) {
                                    databaseHandler.AddtoFavorite(new ItemRadio(obj.getRadio_id(), obj.getRadio_name(), obj.getRadio_image(), obj.getRadio_url(), obj.getCategory_name(), obj.getEstado_name(), obj.getCidade_name(), obj.getUf_name(), obj.getPais_name()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                                } else {
                                    databaseHandler.RemoveFav(new ItemRadio(obj.getRadio_id()));
                                    Toast.makeText(getActivity(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                                }
                                // The panel shows Constant.item_radio at Constant.position.
                                mainActivity.changeFav(Constant.item_radio.get(Constant.position));
                                return true;
                            case R.id.menu_context_page:
                                Uri uri = Uri.parse(Constant.SERVER_URL + "redirect_page.php?id=" + obj.getRadio_id());
                                startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                return true;
                            case R.id.menu_context_share:
                                String bodyFormat = Html.fromHtml(obj.getRadio_name()).toString();
                                String stringShareBody = Html.fromHtml(getResources().getString(R.string.share_content)).toString();
                                Intent sharingIntent = new Intent();
                                sharingIntent.setAction(Intent.ACTION_SEND);
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, bodyFormat + "\n\n" + stringShareBody + "\n\nhttps://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                                sharingIntent.setType("text/plain");
                                startActivity(sharingIntent);
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                popup.show();

                // Each opening looks the station up again, so the title matches the database.
                databaseHandler = new DatabaseHandler(getActivity());
                List<ItemRadio> list = databaseHandler.getFavRow(obj.getRadio_id());
                MenuItem favorite = popup.getMenu().findItem(R.id.menu_context_favorite);
                favorite.setTitle(list.size() == 0 ? R.string.option_set_favorite : R.string.option_unset_favorite);
                charSequence = favorite.getTitle();
            }
        });
    }

    /**
     * true turns on the spinner, hides the content and runs the shimmer. false does the reverse of
     * each step.
     */
    private void showRefresh(boolean refresh) {
        swipeRefreshLayout.setRefreshing(refresh);
        lyt_content.setVisibility(refresh ? View.GONE : View.VISIBLE);
        lyt_shimmer.setVisibility(refresh ? View.VISIBLE : View.GONE);
        if (refresh) {
            lyt_shimmer.startShimmer();
        } else {
            lyt_shimmer.stopShimmer();
        }
    }

    @Override
    public void onDestroyView() {
        if (radioTask != null) {
            radioTask.cancel(true);
        }
        showRefresh(false);
        super.onDestroyView();
    }
}
