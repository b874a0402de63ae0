/*
 * Robolectric tests of the genre screens: the drawer opens a list of genres, a genre opens its
 * stations, and back returns to the list. Each test drives MainActivity through AppRun against a
 * StubServer. It waits on run.waitFor for the title or the rows before asserting, because the rows
 * appear only after loading. Laid-out RecyclerView children are read back as "name|count" or
 * "name" strings, so a whole screen compares as one list. Load failures come from stopping the
 * server or clearing the shadow network, and retry is checked after restoring it.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import in.radios.activities.MainActivity;
import in.radios.services.RadioPlayerService;
import in.radios.utils.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GenresTest {

    /**
     * Rows in the form rows() renders them; Classica has no stations and drives the empty case.
     */
    private static final List<String> GENRES = List.of("Pop|4 stations", "Jazz|4 stations", "Classica|0 stations");
    /** The Jazz rows laid out on screen; the fourth, Farol Jazz Web, is below them. */
    private static final List<String> JAZZ = List.of("Costa Sul AM", "Vento Norte AM", "Lua Cheia FM");

    /**
     * Each test instance gets its own run and server, and tearDown closes them after every test.
     */
    private AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void drawerListsGenresWhoseStationsHaveTheRowMenuAndPlayAndBackReturns() {
        openGenres();
        shows(GENRES);
        tap(1, "Jazz");
        shows(JAZZ);
        // The adapter holds all four Jazz stations even though only three rows are laid out as
        // children.
        assertEquals(4, list().getAdapter().getItemCount());
        list().getChildAt(0).findViewById(R.id.overflow).performClick();
        // Picks the favourite action from the first row's popup; the check below expects that row,
        // Costa Sul AM, to be stored under id "2".
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_context_favorite, 0);
        assertTrue(new DatabaseHandler(activity).checkFav("2"));
        // The title is already "Jazz", so this wait passes at once; the playback wait that follows
        // is what proves the tap, and row 2 is Lua Cheia FM.
        tap(2, "Jazz");
        assertTrue(run.waitFor(run::playing));
        assertEquals("Lua Cheia FM", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());

        activity.onBackPressed();
        assertTrue(run.waitFor(() -> "Genres".equals(run.title())));
        shows(GENRES);
    }

    @Test
    public void genreWithoutStationsShowsEmpty() {
        openGenres();
        shows(GENRES);
        tap(2, "Classica");
        View empty = run.screen().findViewById(R.id.lyt_empty);
        assertTrue(run.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void failedGenresAndOfflineStationsRetryAndLoad() {
        // Launches before the server stops, so only the genres request fails; openGenres then
        // skips its own launch.
        activity = run.launch();
        run.server.stop();
        openGenres();
        View failed = run.screen().findViewById(R.id.lyt_no_network);
        assertTrue(run.waitFor(() -> failed.getVisibility() == View.VISIBLE));

        run.restartServer();
        run.screen().findViewById(R.id.btn_failed_retry).performClick();
        shows(GENRES);
        assertEquals(View.GONE, failed.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the saved info is put back
        // before the retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(1, "Jazz");
        View offline = run.screen().findViewById(R.id.lyt_no_network);
        // Checked without waiting: the no-network layout must already be shown once the Jazz title
        // is set.
        assertTrue(offline.isShown());
        shadowOf(cm).setActiveNetworkInfo(online);
        run.screen().findViewById(R.id.btn_failed_retry).performClick();
        shows(JAZZ);
        assertEquals(View.GONE, offline.getVisibility());
    }

    private void openGenres() {
        // Lets a test launch first and change the setup before the genres screen opens.
        if (activity == null) {
            activity = run.launch();
        }
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_genero));
        assertTrue(run.waitFor(() -> "Genres".equals(run.title())));
    }

    /** Taps a row (the ripple hands clicks to its child, as a touch does) and waits for the title. */
    private void tap(int position, String title) {
        run.tap(list(), position);
        assertTrue(run.waitFor(() -> title.equals(run.title())));
    }

    private void shows(List<String> rows) {
        // The wait's result is ignored so that, after a timeout, assertEquals reports both lists.
        run.waitFor(() -> rows().equals(rows));
        assertEquals(rows, rows());
    }

    private RecyclerView list() {
        return run.screen().findViewById(R.id.recyclerView);
    }

    /** Genre rows as name|count, station rows as name. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // list() is null-checked because rows() runs inside waits, possibly before a screen with a
        // list is current.
        for (int i = 0; list() != null && i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView genre = row.findViewById(R.id.txt_category_name);
            // A genre row is recognised by having a category name view; any other row is read from
            // row_label.
            rows.add(genre != null ? genre.getText() + "|" + ((TextView) row.findViewById(R.id.txt_radio_count)).getText()
                    : ((TextView) row.findViewById(R.id.row_label)).getText().toString());
        }
        return rows;
    }
}
