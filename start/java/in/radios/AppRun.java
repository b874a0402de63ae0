package in.radios;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.balysv.materialripple.MaterialRippleLayout;

import in.radios.activities.MainActivity;
import in.radios.activities.MyApplication;
import in.radios.services.RadioPlayerService;
import in.radios.utils.Constant;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric, the host here, against the stub server: the start program and
 * the tests use it. Robolectric only records started services, so this hands each started
 * intent on to the one RadioPlayerService, as Android would.
 */
public class AppRun {

    public StubServer server;
    public ActivityController<MainActivity> controller;
    private ServiceController<RadioPlayerService> service;

    public AppRun(StubServer server) {
        this.server = server;
        Constant.SERVER_URL = server.url();
    }

    /**
     * Stops the server and starts a fresh one, on another port, as when a server that failed
     * comes back.
     */
    public void restartServer() {
        server.stop();
        server = StubServer.start();
        Constant.SERVER_URL = server.url();
    }

    /**
     * Opens the activity that the launcher intent names, as the home screen's icon does.
     */
    public MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("in.radios");
        ResolveInfo info = app().getPackageManager().resolveActivity(launcher, 0);
        return launch(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
    }

    public MainActivity launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * The view of the screen on top: the last visible fragment.
     */
    public View screen() {
        List<Fragment> fragments = controller.get().getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i).getView();
            }
        }
        return null;
    }

    /**
     * The title of the top screen's toolbar.
     */
    public String title() {
        Toolbar toolbar = screen() == null ? null : screen().findViewById(R.id.toolbar);
        return toolbar == null || toolbar.getTitle() == null ? null : toolbar.getTitle().toString();
    }

    public Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Lets 100 ms of the app's time pass: the main looper's due work, then the services started
     * meanwhile, then a frame is drawn, which is where sliding views (drawer, player panel) move on.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (Intent intent = shadowOf(app()).getNextStartedService(); intent != null; intent = shadowOf(app()).getNextStartedService()) {
            if (service == null) {
                service = Robolectric.buildService(RadioPlayerService.class).create();
            }
            service.withIntent(intent).startCommand(0, 0);
        }
        if (controller != null && !controller.get().isDestroyed()) {
            View window = controller.get().getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()), Bitmap.Config.ARGB_8888)));
        }
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Taps a list row as a touch does (the ripple hands the click to its child), then idles.
     */
    public void tap(RecyclerView list, int position) {
        ((MaterialRippleLayout) list.getChildAt(position).findViewById(R.id.ripple)).getChildView().performClick();
        idle();
    }

    /**
     * Pulls the list down as a finger does: the layout hands the pull to its refresh listener
     * (Robolectric ends the spinner's animation before the layout would), then idles.
     */
    public void pull(SwipeRefreshLayout swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        idle();
    }

    /**
     * Whether the player service exists and plays.
     */
    public boolean playing() {
        return RadioPlayerService.getInstance() != null && RadioPlayerService.getInstance().isPlaying();
    }

    /**
     * The drawable resource that the activity's image view with this id shows.
     */
    public int icon(int id) {
        return shadowOf(((ImageView) controller.get().findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles until the condition holds; false when it still doesn't after a minute of app time.
     */
    public boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle();
        }
        return condition.getAsBoolean();
    }

    /**
     * Stops the player, the request queue and the server, and clears the state the app keeps in
     * static fields, so the next run starts afresh.
     */
    public void close() {
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
        if (RadioPlayerService.getInstance() != null) {
            Intent stop = new Intent(app(), RadioPlayerService.class).setAction("in.radios.action.STOP");
            Robolectric.buildService(RadioPlayerService.class, stop).create().startCommand(0, 0);
        }
        MyApplication.getInstance().getRequestQueue().stop();
        server.stop();
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.radio_type = true;
        Constant.is_playing = false;
        Constant.metadata = "";
    }
}
