package in.radios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.radios.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: opens the app from the launcher intent against the stub server, waits for the home
 * list, prints what the screen shows and saves a screenshot to target/screenshot.png, then opens
 * the player panel and saves target/screenshot-panel.png. It draws a 360x640dp phone at xxhdpi, the art's density.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppRun run = new AppRun(StubServer.start());
        try {
            MainActivity activity = run.launch();
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            run.waitFor(() -> list.getChildCount() > 0);
            for (int i = 0; i < 10; i++) {
                run.idle(); // lets the station images arrive
            }

            System.out.println("Stub server:  " + run.server.url());
            System.out.println("Toolbar:      " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            System.out.println("Stations:");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.row_label)).getText());
            }
            System.out.println("Player panel: " + ((TextView) activity.findViewById(R.id.txt_radio_name)).getText());

            screenshot(activity, "Screenshot:   ", "target/screenshot.png");

            SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
            activity.findViewById(R.id.lyt_collapse).performClick();
            run.waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED);
            screenshot(activity, "Screenshot:   ", "target/screenshot-panel.png");
        } finally {
            run.close();
        }
    }

    private static void screenshot(MainActivity activity, String label, String path) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(label + file.getAbsolutePath());
    }
}
