/*
 * Robolectric tests of the player: starting a station from the home list, the collapsed and
 * expanded controls, and how they react to a failed stream, no selection and being offline. Tests
 * launch through home(), which also sets the activity field. They drive buttons by id and idle the
 * looper so posted work runs. Playback state is read from RadioPlayerService.getInstance() and
 * Constant, and icons are compared as drawable resource ids through run.icon. Some tests replace
 * or stop the server, or clear the shadow network, to reach the error paths.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import in.radios.activities.MainActivity;
import in.radios.services.RadioPlayerService;
import in.radios.utils.Constant;
import in.radios.utils.DatabaseHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Not final: a test may close this run and swap in one with another server body; tearDown
     * closes whichever is current.
     */
    private AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    /** Opens the app and waits for the home list: Onda Mansa FM, Pedra Clara Hits, ... Farol Jazz Web. */
    private RecyclerView home() {
        activity = run.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(run.waitFor(() -> list.getChildCount() > 0));
        return list;
    }

    private boolean playing(String name) {
        // The && short-circuits, so the playing station's name is read only after run.playing()
        // holds.
        return run.playing() && RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_name().equals(name);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click lets work the click posted run before the caller asserts.
        run.idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void tappingARowPlaysItsStreamShowingTheSongAndPlayTogglesPause() {
        run.tap(home(), 1);
        // The spinner shows as soon as the row is tapped, before the stream plays; once it plays,
        // the spinner is INVISIBLE again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());

        // Both conditions are waited for together; the expanded panel must then show the same song
        // text.
        assertTrue(run.waitFor(() -> playing("Pedra Clara Hits") && text(R.id.txt_metadata).equals("Stone Kids - Clear Sky")));
        assertEquals("Stone Kids - Clear Sky", text(R.id.txt_metadata_expand));
        assertEquals("Pedra Clara Hits", text(R.id.txt_radio_name));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());
        assertEquals(R.drawable.ic_pause_white, run.icon(R.id.img_player_play));
        assertEquals(R.drawable.ic_pause_white, run.icon(R.id.fab_play));
        // The equaliser animates only while playing: after the pause below, its animation is null.
        assertNotNull(activity.findViewById(R.id.equalizer_view).getAnimation());

        click(R.id.img_player_play);
        // The pause is read straight after the click's idle, with no wait.
        assertFalse(RadioPlayerService.getInstance().isPlaying());
        assertEquals(R.drawable.ic_play_arrow_white, run.icon(R.id.fab_play));
        assertNull(activity.findViewById(R.id.equalizer_view).getAnimation());

        click(R.id.fab_play);
        // The floating play button resumes the same station and restores the pause icon on the
        // collapsed control too.
        assertTrue(run.waitFor(() -> playing("Pedra Clara Hits")));
        assertEquals(R.drawable.ic_pause_white, run.icon(R.id.img_player_play));
    }

    @Test
    public void afterARotationOrARecreationTheListStillShowsAndATapPlays() {
        home();
        RuntimeEnvironment.setQualifiers("+land");
        // Applies the landscape qualifier through the controller; whether the activity is kept or
        // rebuilt, tapAfterChange reads the current one from the controller.
        run.controller.configurationChange();
        tapAfterChange(1, "Pedra Clara Hits");
        // Recreated from its saved state, as for a change the manifest doesn't list.
        run.controller.recreate();
        tapAfterChange(0, "Onda Mansa FM");
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        // After both changes the panel still expands on a tap, and back collapses it instead of
        // leaving the screen.
        click(R.id.lyt_collapse);
        assertTrue(run.waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));
        activity.onBackPressed();
        assertTrue(run.waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED));
    }

    private void tapAfterChange(int row, String name) {
        run.idle();
        // Fetched again because a recreation replaces the instance, and the old reference would
        // hold a discarded view tree.
        activity = run.controller.get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for at least row + 1 children, so the tapped row exists.
        assertTrue(run.waitFor(() -> list.getChildCount() > row));
        run.tap(list, row);
        assertTrue(run.waitFor(() -> playing(name)));
        assertEquals(name, text(R.id.txt_radio_name));
    }

    @Test
    public void aStreamThatFailsEndsNotPlayingWithTheSpinnerHidden() {
        RecyclerView list = home();
        // The server stops after the list has loaded, so only the stream request fails.
        run.server.stop();
        run.tap(list, 0);
        // Waits for the shared ExoPlayer to report an error; the service must then not be playing,
        // the spinner must be hidden and the play icon must be back.
        assertTrue(run.waitFor(() -> Constant.simpleExoPlayer.getPlayerError() != null));
        assertFalse(RadioPlayerService.getInstance().isPlaying());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_bar_collapse).getVisibility());
        assertEquals(R.drawable.ic_play_arrow_white, run.icon(R.id.img_player_play));
    }

    @Test
    public void playButtonsSayWhenOfflineOrWhenNoStationIsChosen() {
        run.close();
        // A body with an empty stations array leaves nothing selected, so the panel shows the app
        // name.
        run = new AppRun(StubServer.start("{\"stations\": []}"));
        activity = run.launch();
        assertEquals(activity.getString(R.string.app_name), text(R.id.txt_radio_name));
        click(R.id.img_player_play);
        assertEquals(activity.getString(R.string.no_radio_selected), ShadowToast.getTextOfLatestToast());
        click(R.id.img_favorite);
        // Favourite with no station stores nothing.
        assertEquals(0, new DatabaseHandler(activity).getAllData().size());

        // With the network cleared, the play button only shows a toast and the player service is
        // never created.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(R.id.fab_play);
        assertEquals(activity.getString(R.string.internet_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(RadioPlayerService.getInstance());
    }

    @Test
    public void nextAndPreviousPlayTheNeighbouringStationWrappingAtTheEnds() {
        home();
        click(R.id.img_player_previous);
        assertTrue(run.waitFor(() -> playing("Farol Jazz Web")));
        // Previous wraps from the start of the list to index 7, the last home row.
        assertEquals(7, Constant.position);
        // Expanded and collapsed next/previous buttons are mixed to show that both pairs step the
        // same way: 7 wraps to 0, then 1, then back to 0.
        click(R.id.img_next_expand);
        assertTrue(run.waitFor(() -> playing("Onda Mansa FM")));
        click(R.id.img_player_next);
        assertTrue(run.waitFor(() -> playing("Pedra Clara Hits")));
        click(R.id.img_previous_expand);
        assertTrue(run.waitFor(() -> playing("Onda Mansa FM")));
    }

    @Test
    public void panelExpandsCollapsesSharesOpensThePageTogglesTheFavouriteAndSetsTheVolume() {
        home();
        SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
        click(R.id.lyt_collapse);
        assertTrue(run.waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));
        click(R.id.img_collapse);
        assertTrue(run.waitFor(() -> panel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED));

        click(R.id.img_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text names the station already in the panel before any tap, Onda Mansa FM,
        // and links to the store page.
        assertTrue(text.contains("Onda Mansa FM") && text.contains("play.google.com/store/apps/details?id=in.radios"));

        click(R.id.img_page);
        // The page link carries that station's id, 4, which the favourite checks below also use.
        assertEquals(run.server.url() + "redirect_page.php?id=4", shadowOf(activity).getNextStartedActivity().getDataString());

        DatabaseHandler db = new DatabaseHandler(activity);
        click(R.id.img_favorite);
        // Each favourite tap toggles the stored row and swaps between the filled and outline star
        // icons.
        assertTrue(db.checkFav("4"));
        assertEquals(R.drawable.ic_star_white, run.icon(R.id.img_favorite));
        click(R.id.img_favorite);
        assertFalse(db.checkFav("4"));
        assertEquals(R.drawable.ic_star_outline, run.icon(R.id.img_favorite));

        click(R.id.img_volume);
        // The volume control sits in a popup window, found as the latest one the application
        // showed.
        SeekBar volume = shadowOf(run.app()).getLatestPopupWindow().getContentView().findViewById(R.id.seek_bar_volume);
        volume.setProgress(3);
        // Progress maps one to one onto the music stream's volume index: 3 gives 3.
        assertEquals(3, ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void mediaButtonTogglesPlaybackOnlyWhenThePlayerServiceExists() {
        RecyclerView list = home();
        // A single headset-hook key-down, sent three times as an ordered media-button broadcast.
        Intent press = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        activity.sendOrderedBroadcast(press, null);
        run.idle();
        // With no service yet, a press must not start one.
        assertNull(RadioPlayerService.getInstance());

        run.tap(list, 0);
        assertTrue(run.waitFor(() -> playing("Onda Mansa FM")));
        activity.sendOrderedBroadcast(press, null);
        run.idle();
        // First press pauses; the second, below, resumes the same station.
        assertFalse(RadioPlayerService.getInstance().isPlaying());
        activity.sendOrderedBroadcast(press, null);
        assertTrue(run.waitFor(() -> playing("Onda Mansa FM")));
    }
}
