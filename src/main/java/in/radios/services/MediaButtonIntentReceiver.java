package in.radios.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The toast shows for every broadcast received, before the action is checked.
        Toast.makeText(context, "Received!", Toast.LENGTH_SHORT).show();

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intentAction)) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event == null) {
            return;
        }
        int action = event.getAction();
        // Only key-down toggles playback, so one press with its key-up does not toggle twice.
        // Nothing is sent when no player service instance exists.
        if (action == KeyEvent.ACTION_DOWN && RadioPlayerService.getInstance() != null) {
            Intent actionIntent = new Intent(context, RadioPlayerService.class);
            actionIntent.setAction("in.radios.action.TOGGLE_PLAYPAUSE");
            context.startService(actionIntent);
        }
        // Reached for every media-button event, whatever its key action. For an ordered broadcast
        // this stops it reaching lower-priority receivers.
        abortBroadcast();
    }
}
