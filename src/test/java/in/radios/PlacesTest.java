/*
 * Robolectric tests of the places drill-down: countries, then a country's states, then a state's
 * cities, each shown as a grid in the same RecyclerView id. Tests open the screen from the drawer,
 * tap items through run.tap and wait on the toolbar title. They then compare the rows, rendered as
 * "name|count" from the name view id of that level. They also cover the country image, the states
 * search filter, an empty state served from a custom server body, and a failed cities load
 * recovered through retry.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import in.radios.activities.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlacesTest {

    /**
     * Expected grids per level; each count is the text of txt_radio_count.
     */
    private static final List<String> COUNTRIES = List.of("Valoria|6 stations", "Nortania|2 stations");
    private static final List<String> NORTANIA = List.of("Planalto Norte|2 stations", "Vale Frio|0 stations");
    private static final List<String> VALORIA = List.of("Serra Verde|4 stations", "Costa Dourada|2 stations");

    private AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void drawerOpensCountriesThenStatesThenCitiesAndBackReturns() {
        openPlaces();
        assertEquals(COUNTRIES, rows(R.id.txt_pais_name));
        ImageView image = list().getChildAt(1).findViewById(R.id.img_pais);
        // Because & binds before |, this is the low 24 bits of the image path's String hash with
        // full alpha; the test expects the loaded Nortania image to be filled with that colour,
        // tying the pixel to that path.
        int colour = 0xFF000000 | "/admin/upload/paises/nortania.png".hashCode() & 0xFFFFFF;
        assertTrue(run.waitFor(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == colour));

        tap(1, "Nortania");
        shows(R.id.txt_estado_name, NORTANIA);
        tap(0, "Planalto Norte");
        shows(R.id.txt_cidade_name, List.of("Alto Lume|2 stations", "Campo Quieto|0 stations"));

        // Back steps up one level at a time: from cities to Nortania's states, then from states to
        // the countries under the "Places" title.
        activity.onBackPressed();
        assertTrue(run.waitFor(() -> "Nortania".equals(run.title())));
        assertEquals(NORTANIA, rows(R.id.txt_estado_name));
        activity.onBackPressed();
        assertTrue(run.waitFor(() -> "Places".equals(run.title())));
        assertEquals(COUNTRIES, rows(R.id.txt_pais_name));
    }

    @Test
    public void statesSearchFiltersByNameIgnoringCaseAndClearingShowsAll() {
        openPlaces();
        tap(0, "Valoria");
        shows(R.id.txt_estado_name, VALORIA);
        Toolbar toolbar = run.screen().findViewById(R.id.toolbar);
        // The search item exists only once the states screen has set up the toolbar menu, hence
        // the wait.
        assertTrue(run.waitFor(() -> toolbar.getMenu().findItem(R.id.search) != null));
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();

        // Submitting "cOSTA" keeps only Costa Dourada, so matching ignores case; an empty query
        // then brings back both states.
        search.setQuery("cOSTA", true);
        shows(R.id.txt_estado_name, List.of("Costa Dourada|2 stations"));
        search.setQuery("", true);
        shows(R.id.txt_estado_name, VALORIA);
    }

    @Test
    public void stateWithoutCitiesShowsEmpty() {
        // The default server is stopped and replaced by one whose body has a single country with a
        // single state and no cities.
        run.server.stop();
        run = new AppRun(StubServer.start("{\"countries\": [{\"id\": \"1\", \"name\": \"Ermo\", \"image\": \"e.png\"}],"
                + " \"states\": [{\"id\": \"1\", \"pais_id\": \"1\", \"name\": \"Deserto\", \"image\": \"d.png\"}]}"));
        openPlaces();
        tap(0, "Ermo");
        // Deserto is listed with 0 stations, and tapping it must reach the empty layout rather
        // than a list.
        shows(R.id.txt_estado_name, List.of("Deserto|0 stations"));
        tap(0, "Deserto");
        assertTrue(run.waitFor(() -> run.screen().findViewById(R.id.lyt_empty).getVisibility() == View.VISIBLE));
        assertEquals(0, list().getChildCount());
    }

    @Test
    public void failedCitiesShowNoNetworkAndRetryLoadsThem() {
        openPlaces();
        tap(0, "Valoria");
        shows(R.id.txt_estado_name, VALORIA);
        // Stopping the server after the states have loaded makes only the cities request fail.
        run.server.stop();
        tap(0, "Serra Verde");
        View failed = run.screen().findViewById(R.id.lyt_no_network);
        assertTrue(run.waitFor(() -> failed.getVisibility() == View.VISIBLE));

        run.restartServer();
        run.screen().findViewById(R.id.btn_failed_retry).performClick();
        shows(R.id.txt_cidade_name, List.of("Pedra Clara|2 stations", "Rio Manso|2 stations"));
        assertEquals(View.GONE, failed.getVisibility());
    }

    private void openPlaces() {
        activity = run.launch();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_locais));
        // Waits for children as well as the title, because the tests tap and read rows straight
        // afterwards.
        assertTrue(run.waitFor(() -> "Places".equals(run.title()) && list().getChildCount() > 0));
    }

    /** Taps a grid item (the ripple hands clicks to its child, as a touch does) and waits for the next screen. */
    private void tap(int position, String title) {
        run.tap(list(), position);
        assertTrue(run.waitFor(() -> title.equals(run.title())));
    }

    private void shows(int nameId, List<String> rows) {
        run.waitFor(() -> rows(nameId).equals(rows));
        assertEquals(rows, rows(nameId));
    }

    private RecyclerView list() {
        return run.screen().findViewById(R.id.recyclerView);
    }

    private List<String> rows(int nameId) {
        List<String> rows = new ArrayList<>();
        // Every row at this level must carry both nameId and txt_radio_count; a missing view ends
        // in an exception rather than a mismatch.
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            rows.add(((TextView) row.findViewById(nameId)).getText() + "|" + ((TextView) row.findViewById(R.id.txt_radio_count)).getText());
        }
        return rows;
    }
}
