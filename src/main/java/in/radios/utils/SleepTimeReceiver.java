package in.radios.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.radios.services.RadioPlayerService;

/**
 * Fired by the sleep timer's alarm: stops the playback and clears the timer.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        new SharedPref(context).setSleepTime(false, 0, 0);
        if (RadioPlayerService.getInstance() != null) {
            Intent stopIntent = new Intent(context, RadioPlayerService.class);
            stopIntent.setAction("in.radios.action.STOP");
            context.startService(stopIntent);
        }
    }
}
