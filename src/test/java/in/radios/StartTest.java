/*
 * Launches the app from the launcher intent against the stub server. It checks that the home list
 * shows the server's stations in order and that the player panel names the first of them.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.radios.activities.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final AppRun run = new AppRun(StubServer.start());

    @After
    public void tearDown() {
        run.close();
    }

    @Test
    public void launcherOpensHomeWithMostHeardStationsAndTheFirstOnThePanel() {
        MainActivity activity = run.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Rows arrive after an asynchronous load; waitFor idles for up to a minute of app time
        // until a row is laid out.
        assertTrue(run.waitFor(() -> list.getChildCount() > 0));

        assertEquals("Onda Mansa FM", rowName(list, 0));
        assertEquals("Pedra Clara Hits", rowName(list, 1));
        assertEquals("Costa Sul AM", rowName(list, 2));
        assertEquals("Onda Mansa FM", ((TextView) activity.findViewById(R.id.txt_radio_name)).getText().toString());
    }

    /**
     * The position indexes the rows laid out on screen, not the adapter, so only visible rows can
     * be read.
     */
    private static String rowName(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.row_label)).getText().toString();
    }
}
