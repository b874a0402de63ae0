/*
 * Robolectric tests of station search, opened from a tab's toolbar. openSearch picks the search
 * action, waits for the "Search" title and checks that the tab's view is hidden. Queries go
 * through the toolbar SearchView, and results are read as station names from row_label. Back must
 * return to the tab search came from, for several drawer tabs.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import in.radios.activities.MainActivity;
import in.radios.services.RadioPlayerService;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void tabsSearchActionListsMatchesATapPlaysAndBackReturnsToTheTab() {
        openSearch("Most heard");
        // Mixed case on purpose: matching ignores case.
        query().setQuery("lua CHEIA", true);
        shows("Lua Cheia FM");
        run.tap(list(), 0);
        assertTrue(run.waitFor(run::playing));
        assertEquals("Lua Cheia FM", RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name());
        back("Most heard");
        // Back brings the tab's own rows back as they were before the search.
        shows("Onda Mansa FM", "Pedra Clara Hits", "Costa Sul AM");

        // Drawer ids and titles are paired by index; search and back must work from each of these
        // tabs too.
        int[] drawer = {R.id.drawer_recentes, R.id.drawer_perto, R.id.drawer_locais};
        String[] titles = {"Recent", "Nearby", "Places"};
        for (int i = 0; i < drawer.length; i++) {
            NavigationView nav = activity.findViewById(R.id.navigation_view);
            activity.onNavigationItemSelected(nav.getMenu().findItem(drawer[i]));
            openSearch(titles[i]);
            back(titles[i]);
        }
    }

    @Test
    public void noMatchShowsEmptyAndABlankQuerySearchesNothing() {
        openSearch("Most heard");
        query().setQuery("zzz", true);
        View empty = run.screen().findViewById(R.id.lyt_empty);
        // A query with no match shows the empty layout with its message and no rows.
        assertTrue(run.waitFor(() -> empty.getVisibility() == View.VISIBLE));
        assertEquals("No station found", ((TextView) empty.findViewById(R.id.txt_empty)).getText().toString());
        assertEquals(0, list().getChildCount());

        query().setQuery("lua", true);
        shows("Lua Cheia FM");
        // The blank text is set without submitting, and then the search action is fired on the
        // text field as the keyboard key would fire it.
        query().setQuery("  ", false);
        ((TextView) query().findViewById(R.id.search_src_text)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Type a station name", ShadowToast.getTextOfLatestToast());
        // A blank query keeps the previous results: the list stays shown with Lua Cheia FM.
        assertTrue(list().isShown());
        shows("Lua Cheia FM");
    }

    /** Picks the tab's toolbar search action as a tap does; search covers the hidden tab. */
    private void openSearch(String tab) {
        if (activity == null) {
            activity = run.launch();
        }
        assertTrue(run.waitFor(() -> tab.equals(run.title()) && toolbar().getMenu().findItem(R.id.search) != null));
        // The tab's root view is kept so it can be checked as hidden once search covers it.
        View tabView = run.screen();
        toolbar().getMenu().performIdentifierAction(R.id.search, 0);
        assertTrue(run.waitFor(() -> "Search".equals(run.title())));
        assertFalse(tabView.isShown());
    }

    private void back(String tab) {
        activity.onBackPressed();
        assertTrue(run.waitFor(() -> tab.equals(run.title())));
    }

    private SearchView query() {
        return (SearchView) toolbar().getMenu().findItem(R.id.search).getActionView();
    }

    private void shows(String... rows) {
        run.waitFor(() -> names().equals(List.of(rows)));
        assertEquals(List.of(rows), names());
    }

    private Toolbar toolbar() {
        // Returns null rather than throwing while no screen is current.
        return run.screen() == null ? null : run.screen().findViewById(R.id.toolbar);
    }

    private RecyclerView list() {
        return run.screen().findViewById(R.id.recyclerView);
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        // list() is null-checked because names() runs inside waits.
        for (int i = 0; list() != null && i < list().getChildCount(); i++) {
            names.add(((TextView) list().getChildAt(i).findViewById(R.id.row_label)).getText().toString());
        }
        return names;
    }
}
