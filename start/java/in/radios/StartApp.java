package in.radios;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import in.radios.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: opens the app from the launcher intent against the stub server, waits for the home
 * list, prints what the screen shows and saves a screenshot to target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

            View window = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            File file = new File("target/screenshot.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot:   " + file.getAbsolutePath());
        } finally {
            run.close();
        }
    }
}
