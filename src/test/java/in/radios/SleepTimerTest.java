/*
 * Checks the sleep timer under Robolectric against a stub server. The user sets minutes through
 * the picker dialog, which stores the end time in shared preferences and schedules an exact
 * wake-up alarm aimed at the sleep receiver. The countdown dialog then shows the time left and can
 * stop the timer, a fired alarm ends playback, and a timer whose end has passed is cleared at
 * launch. Each test launches the activity through AppRun, and tearDown closes it so the player and
 * static state do not carry over.
 */
package in.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import in.radios.activities.MainActivity;
import in.radios.services.RadioPlayerService;
import in.radios.utils.Constant;
import in.radios.utils.SharedPref;
import in.radios.utils.SleepTimeReceiver;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own stub server and
     * runner.
     */
    private final AppRun run = new AppRun(StubServer.start());
    private MainActivity activity;

    @After
    public void tearDown() {
        run.close();
    }

    /**
     * The same icon opens the picker, which holds frameLayout, while no timer runs, and the
     * countdown, which holds txt_time, while one does; the tests tell them apart this way.
     */
    private AlertDialog openTimer() {
        activity.findViewById(R.id.img_timer).performClick();
        run.idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /** Sets the timer to the given minutes through the picker, as the user does. */
    private void setTimer(int minutes) {
        AlertDialog picker = openTimer();
        // The seek bar is the first child of frameLayout, and its progress counts minutes; the
        // label must read the minutes, a space and the min string.
        SeekBar bar = (SeekBar) ((ViewGroup) picker.findViewById(R.id.frameLayout)).getChildAt(0);
        bar.setProgress(minutes);
        assertEquals(minutes + " " + activity.getString(R.string.min), ((TextView) picker.findViewById(R.id.txt_minutes)).getText().toString());
        // The positive button confirms the picker, and idling lets the alarm be scheduled before
        // anything is checked.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
    }

    @Test
    public void pickedMinutesSetAnExactAlarmThatTheCountdownShowsAndStopCancels() {
        activity = run.launch();
        // Taken before the timer is set, so the stored end must lie between this plus 90 minutes
        // and the current time plus 90 minutes.
        long before = System.currentTimeMillis();
        setTimer(90);

        SharedPref pref = new SharedPref(activity);
        assertTrue(pref.getIsSleepTimeOn());
        long end = pref.getSleepTime();
        assertTrue(end >= before + TimeUnit.MINUTES.toMillis(90) && end <= System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(90));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm fires at exactly the stored end, and its request code is the stored sleep ID,
        // so the same pending intent can be found again to cancel it.
        assertEquals(end, alarm.getTriggerAtMs());
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(pref.getSleepID(), shadowOf(alarm.operation).getRequestCode());

        AlertDialog countdown = openTimer();
        TextView time = countdown.findViewById(R.id.txt_time);
        // 90 minutes shows as 01:30:00, or as 01:29:59 if a second passed before the first draw.
        assertTrue(time.getText().toString().matches("01:(30:00|29:59)"));
        String shown = time.getText().toString();
        // Waits for one tick; after it the text must still begin with 01:29:5.
        run.waitFor(() -> !time.getText().toString().equals(shown));
        assertTrue(time.getText().toString().startsWith("01:29:5"));

        // Stopping clears the flag and leaves no alarm scheduled, so the icon opens the picker
        // again.
        countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        assertFalse(pref.getIsSleepTimeOn());
        assertNull(alarms().peekNextScheduledAlarm());
        assertTrue(openTimer().findViewById(R.id.frameLayout) != null);
    }

    @Test
    public void firedAlarmStopsPlaybackAndClearsTheTimer() {
        activity = run.launch();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertTrue(run.waitFor(() -> list.getChildCount() > 0));
        run.tap(list, 0);
        // Playback must already run so that the fired alarm has something to stop.
        assertTrue(run.waitFor(run::playing));
        setTimer(1);

        // The alarm is fired at once instead of waiting out the minute.
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        run.idle();
        assertNull(RadioPlayerService.getInstance());
        assertNull(Constant.simpleExoPlayer);
        assertEquals(R.drawable.ic_play_arrow_white, run.icon(R.id.img_player_play));
        assertFalse(new SharedPref(activity).getIsSleepTimeOn());
    }

    @Test
    public void aTimerWhoseEndHasPassedIsClearedAtStart() {
        // Stores a running timer with sleep ID 7 that ended a second ago; the launch must clear
        // it, so the icon opens the picker.
        new SharedPref(run.app()).setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        activity = run.launch();
        assertFalse(new SharedPref(activity).getIsSleepTimeOn());
        assertTrue(openTimer().findViewById(R.id.frameLayout) != null);
    }
}
