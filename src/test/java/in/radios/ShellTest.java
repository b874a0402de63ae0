/*
 * Robolectric tests of MainActivity's shell: drawer entries, outside links, the notification link,
 * back handling, the exit dialog, ads and the licence refusal dialog. start() launches the
 * activity and waits for the refusal dialog, which every test then works behind. Drawer entries
 * are picked by calling onNavigationItemSelected with the menu item. Started activities and
 * services are read from the shadow application and dialogs from ShadowDialog. The looper is idled
 * after each action so posted work finishes before the assertions.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import in.radios.activities.ActivityWebView;
import in.radios.activities.MainActivity;
import in.radios.fragments.*;
import in.radios.services.RadioPlayerService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    private final AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;
    /**
     * Set by start(); a test that uses the drawer must call start first.
     */
    private DrawerLayout drawer;

    @After
    public void tearDown() {
        run.close();
    }

    /** Launches and waits for the licence refusal: each test goes on behind it. */
    private void start() {
        activity = run.launch();
        drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(run.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
    }

    private void select(int id) {
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        run.idle();
    }

    private void selectFromOpenDrawer(int id) {
        // Opened without animation, so the close can be awaited right after the selection.
        drawer.openDrawer(GravityCompat.START, false);
        select(id);
        assertTrue(run.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START)));
        // The picked entry must also be the checked item in the navigation menu.
        assertTrue(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().findItem(id).isChecked());
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private AlertDialog back() {
        activity.onBackPressed();
        run.idle();
        // When back opens no dialog, this returns an earlier one, as after a pop from the back
        // stack.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idles the main looper so the button's handler and any dismissal run before asserting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() {
        Intent intent = shadowOf(run.app()).getNextStartedActivity();
        // Null when nothing was started, so a missing link fails the equality check instead of
        // throwing.
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void fragmentEntriesShowTheirScreenCheckTheirItemAndCloseTheDrawer() {
        start();
        // ids and screens are paired by index: each entry must show that fragment class.
        int[] ids = {R.id.drawer_recentes, R.id.drawer_perto, R.id.drawer_locais, R.id.drawer_genero, R.id.drawer_favorite, R.id.drawer_recent};
        Class<?>[] screens = {FragmentTabRecent.class, FragmentTabPerto.class, FragmentTabLocal.class, FragmentTabCategory.class, FragmentFavorite.class, FragmentTabHome.class};
        for (int i = 0; i < ids.length; i++) {
            selectFromOpenDrawer(ids[i]);
            assertEquals(screens[i], content().getClass());
        }
    }

    @Test
    public void aboutShowsAppNameAndVersion() {
        start();
        selectFromOpenDrawer(R.id.drawer_about);
        View about = content().getView();
        assertEquals("Radios", ((TextView) about.findViewById(R.id.txt_app_name)).getText().toString());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
    }

    @Test
    public void linksOpenMoreAppsCadastroAndRateInTheStoreOrItsWebPage() throws Exception {
        start();
        // With checkActivities on, starting an intent that no activity resolves throws, so the
        // fake handlers decide which link the app falls back to.
        shadowOf(run.app()).checkActivities(true);
        addHandler("browser", "http", "https");
        select(R.id.drawer_more);
        assertEquals(activity.getString(R.string.play_more_apps), started());
        select(R.id.drawer_cadastro);
        assertEquals(activity.getString(R.string.cadastro_url), started());
        select(R.id.drawer_rate);
        // With only a browser registered, rate opens the store's web page over http or https; once
        // a market handler exists, it opens the market link instead.
        assertTrue(started().matches("https?://play.google.com/store/apps/details\\?id=in.radios"));
        addHandler("store", "market");
        select(R.id.drawer_rate);
        assertEquals("market://details?id=in.radios", started());
    }

    private void addHandler(String name, String... schemes) throws Exception {
        // A fake component, named after the handler, that accepts VIEW intents in the default
        // category for the given schemes.
        ComponentName component = new ComponentName(name, name + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String scheme : schemes) {
            filter.addDataScheme(scheme);
        }
        shadowOf(run.app().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(run.app().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void notificationLinkOpensTheWebViewOnlyForARealUrl() {
        String url = run.server.url() + "redirect_page.php?id=1";
        // Three launches with notification extras: the "no_url" placeholder and an empty link must
        // not open the web view; only the real URL does.
        for (String link : new String[] {"no_url", "", url}) {
            run.launch(new Intent(run.app(), MainActivity.class).putExtra("nid", 0L).putExtra("external_link", link));
            run.idle();
            run.idle();
        }
        List<Intent> webs = new ArrayList<>();
        // Drains every started activity and keeps only those aimed at ActivityWebView.
        for (Intent i = shadowOf(run.app()).getNextStartedActivity(); i != null; i = shadowOf(run.app()).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ActivityWebView.class.getName())) {
                webs.add(i);
            }
        }
        assertEquals(1, webs.size());
        Intent web = webs.get(0);
        // Building that activity from the recorded intent proves that the URL is actually loaded,
        // not just passed along.
        WebView view = Robolectric.buildActivity(ActivityWebView.class, web).setup().get().findViewById(R.id.webView);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void backClosesDrawerThenCollapsesPlayerThenPopsThenAsksToExit() {
        start();
        Dialog refusal = ShadowDialog.getLatestDialog();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // Sets up three layers for back to remove: the expanded panel, search on the back stack,
        // then the open drawer.
        activity.findViewById(R.id.lyt_collapse).performClick();
        assertTrue(run.waitFor(() -> panel.getPanelState() == PanelState.EXPANDED));
        shadowOf(activity).clickMenuItem(R.id.search);
        run.idle();
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        drawer.openDrawer(GravityCompat.START, false);

        // First back only closes the drawer; the panel stays expanded.
        back();
        assertTrue(run.waitFor(() -> !drawer.isDrawerOpen(GravityCompat.START)));
        assertEquals(PanelState.EXPANDED, panel.getPanelState());
        back();
        assertTrue(run.waitFor(() -> panel.getPanelState() == PanelState.COLLAPSED));
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        // Third back pops search; no new dialog opens, so the latest is still the refusal.
        assertEquals(refusal, back());
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        // With nothing left, back opens the exit dialog, recognised by its quit button.
        assertEquals(activity.getString(R.string.dialog_option_quit), back().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void exitDialogCancelClosesMinimiseGoesHomeQuitFinishesAndStopsTheService() {
        start();
        AlertDialog exit = back();
        // Neutral only closes the dialog.
        click(exit, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(exit.isShowing());

        // Negative sends the app home without finishing the activity.
        click(back(), DialogInterface.BUTTON_NEGATIVE);
        Intent home = shadowOf(run.app()).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());

        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(run.app(), RadioPlayerService.class);
        // Lists the player service as running, so the quit path is expected to send it the STOP
        // action.
        shadowOf((ActivityManager) run.app().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
        click(back(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        assertEquals("in.radios.action.STOP", shadowOf(run.app()).getNextStartedService().getAction());
    }

    @Test
    public void adsWithoutFillLeaveBannerAndExitTemplateHidden() {
        start();
        // With no ad filled, the banner and the exit dialog's native template stay GONE.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        AlertDialog exit = back();
        assertEquals(View.GONE, exit.findViewById(R.id.my_template).getVisibility());
    }

    @Test
    public void licenceRefusalCannotBeCancelledAndItsButtonFinishes() {
        start();
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.msg_validate), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // The refusal can't be dismissed by back or outside taps; only its button closes it, and
        // that finishes the activity.
        assertFalse(shadowOf(refusal).isCancelable());
        assertFalse(activity.isFinishing());
        click(refusal, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
