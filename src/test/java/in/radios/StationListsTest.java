/*
 * Checks the drawer's station screens against a stub server. These cover their lists, the row
 * overflow menu (favourite toggle, station page, share), the favourites list, and the empty and
 * no-network states with their retry buttons. Each test launches through AppRun, which tearDown
 * closes. Helpers drive the screen shown in fragment_container: show picks a drawer item, find
 * looks up views in the current fragment, names reads the laid-out rows, and pick runs a menu item
 * on a row. Tests switch servers through Constant.SERVER_URL or take the network away through the
 * shadow connectivity manager.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import in.radios.activities.MainActivity;
import in.radios.utils.Constant;
import in.radios.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StationListsTest {

    /**
     * The three list screens that load from the server; the empty and offline tests walk through
     * each.
     */
    private static final int[] LISTS = {R.id.drawer_recent, R.id.drawer_recentes, R.id.drawer_perto};
    private static final int FAV = R.id.menu_context_favorite;

    private AppRun run;
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    private void launch(StubServer server) {
        run = new AppRun(server);
        activity = run.launch();
    }

    /** Picks the drawer item and waits until its screen (and its list's page) is in place. */
    private void show(int drawerItem) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Calls the activity's selection handler directly instead of tapping the drawer.
        activity.onNavigationItemSelected(nav.getMenu().findItem(drawerItem));
        run.idle();
        // Waits until the new fragment's view, with its list, is in the container.
        assertTrue(run.waitFor(() -> find(R.id.recyclerView) != null));
    }

    /**
     * Returns null while there is no fragment or view yet, so waitFor conditions can poll before
     * the screen exists.
     */
    private View find(int id) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        return f == null || f.getView() == null ? null : f.getView().findViewById(id);
    }

    /** The names on the rows laid out on screen, top first. */
    private List<String> names() {
        RecyclerView list = (RecyclerView) find(R.id.recyclerView);
        List<String> names = new ArrayList<>();
        // A missing list yields an empty list of names.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return names;
    }

    private void assertRows(int count, String... top) {
        List<String> want = List.of(top);
        // The result is ignored; the assertions below report any mismatch, and Math.min keeps
        // subList in range when fewer rows are laid out.
        run.waitFor(() -> names().size() >= top.length && want.equals(names().subList(0, top.length)));
        assertEquals(want, names().subList(0, Math.min(top.length, names().size())));
        // The count is the adapter's, so it includes rows that are not laid out.
        assertEquals(count, ((RecyclerView) find(R.id.recyclerView)).getAdapter().getItemCount());
    }

    /** Opens the row's overflow menu and picks the item; returns the favourite item's title. */
    private String pick(int row, int item) {
        ((RecyclerView) find(R.id.recyclerView)).getChildAt(row).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Read before the item runs, so the title shows the state before the toggle: "Set
        // favourite" means the station was not yet a favourite.
        String title = popup.getMenu().findItem(FAV).getTitle().toString();
        popup.getMenu().performIdentifierAction(item, 0);
        run.idle();
        return title;
    }

    @Test
    public void drawerScreensListTheServersStations() {
        launch(StubServer.start());
        show(R.id.drawer_recentes);
        assertRows(8, "Pedra Clara Hits", "Farol Jazz Web", "Lua Cheia FM");
        show(R.id.drawer_perto);
        assertRows(4, "Radio Aurora FM", "Serra Azul FM", "Lua Cheia FM");
        show(R.id.drawer_recent);
        assertRows(8, "Onda Mansa FM", "Pedra Clara Hits", "Costa Sul AM");
    }

    @Test
    public void rowMenuTogglesFavouriteOpensPageAndShares() {
        launch(StubServer.start());
        show(R.id.drawer_recent);
        assertRows(8, "Onda Mansa FM", "Pedra Clara Hits");
        DatabaseHandler db = new DatabaseHandler(activity);
        // The panel shows Pedra Clara Hits; its star follows it, not the toggled first row.
        run.tap((RecyclerView) find(R.id.recyclerView), 1);
        assertTrue(run.waitFor(run::playing));
        // Row 0 becomes a favourite, but the panel's star stays outlined because the panel shows
        // row 1.
        assertEquals("Set favourite", pick(0, FAV));
        assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline, run.icon(R.id.img_favorite));
        assertEquals("Set favourite", pick(1, FAV));
        // Row 1 is stored under ID 8, the same ID its page link carries.
        assertTrue(db.checkFav("8"));
        assertEquals(R.drawable.ic_star_white, run.icon(R.id.img_favorite));
        assertEquals("Unset favourite", pick(1, FAV));
        assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_star_outline, run.icon(R.id.img_favorite));
        // Only row 0 stays a favourite.
        assertEquals(1, db.getAllData().size());

        pick(1, R.id.menu_context_page);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page link is the server URL followed by redirect_page.php with the station's ID.
        assertEquals(run.server.url() + "redirect_page.php?id=8", page.getDataString());
        pick(1, R.id.menu_context_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Pedra Clara Hits\n\nListen to it on the Radios app:\n\nhttps://play.google.com/store/apps/details?id=in.radios",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void favouritesListStoredStationsAndDropRemovedOnes() {
        launch(StubServer.start());
        show(R.id.drawer_favorite);
        // The favourites screen starts with its empty layout, since nothing is stored yet.
        assertTrue(find(R.id.lyt_no_favorite).isShown());
        show(R.id.drawer_recentes);
        assertRows(8, "Pedra Clara Hits");
        pick(0, FAV);
        show(R.id.drawer_perto);
        assertRows(4, "Radio Aurora FM");
        pick(0, FAV);

        show(R.id.drawer_favorite);
        // The station added last comes first in the favourites list.
        assertRows(2, "Radio Aurora FM", "Pedra Clara Hits");
        assertFalse(find(R.id.lyt_no_favorite).isShown());
        // Unsetting from the favourites screen removes the row from the list at once.
        assertEquals("Unset favourite", pick(0, FAV));
        assertRows(1, "Pedra Clara Hits");
        pick(0, FAV);
        // Removing the last favourite brings the empty layout back and leaves the database empty.
        assertTrue(run.waitFor(() -> find(R.id.lyt_no_favorite).isShown()));
        assertEquals(0, new DatabaseHandler(activity).getAllData().size());
    }

    @Test
    public void emptyAnswerShowsEmptyAndItsRetryLoadsAgain() {
        StubServer empty = StubServer.start("{\"stations\": []}");
        StubServer full = StubServer.start();
        launch(empty);
        try {
            for (int screen : LISTS) {
                // Each screen loads from the empty server, and its retry loads from the full one.
                Constant.SERVER_URL = empty.url();
                show(screen);
                assertTrue(run.waitFor(() -> find(R.id.lyt_empty).isShown()));
                assertEquals(0, names().size());
                Constant.SERVER_URL = full.url();
                find(R.id.btn_empty_retry).performClick();
                assertTrue(run.waitFor(() -> !names().isEmpty()));
                assertFalse(find(R.id.lyt_empty).isShown());
            }
        } finally {
            // The empty server is stopped by tearDown, because the runner holds it.
            full.stop();
        }
    }

    @Test
    public void offlineShowsNoNetworkAndItsRetryLoadsAgain() throws ReflectiveOperationException {
        launch(StubServer.start());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after each offline step.
        NetworkInfo online = cm.getActiveNetworkInfo();
        for (int screen : LISTS) {
            // A null active network makes the app treat the device as offline.
            shadowOf(cm).setActiveNetworkInfo(null);
            show(screen);
            assertTrue(find(R.id.lyt_no_network).isShown());
            assertEquals(0, names().size());
            shadowOf(cm).setActiveNetworkInfo(online);
            find(R.id.btn_failed_retry).performClick();
            assertTrue(run.waitFor(() -> !names().isEmpty()));
            assertFalse(find(R.id.lyt_no_network).isShown());

            // A pull while offline empties the list and stops the spinner, showing no network.
            shadowOf(cm).setActiveNetworkInfo(null);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) find(R.id.swipeRefreshLayout);
            // The pull reaches the refresh listener directly.
            run.pull(swipe);
            assertTrue(run.waitFor(() -> find(R.id.lyt_no_network).isShown()));
            assertFalse(swipe.isRefreshing());
            // The content layout stays shown around the no-network view.
            assertTrue(find(R.id.lyt_content).isShown());
            assertEquals(0, names().size());
        }
    }
}
