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
        // Only key-down acts, so one press with its key-up does not act twice. Next, previous and
        // stop keys ask for their own action; the others toggle playback. Nothing is sent when no
        // player service instance exists.
        if (action == KeyEvent.ACTION_DOWN && RadioPlayerService.getInstance() != null) {
            Intent actionIntent = new Intent(context, RadioPlayerService.class);
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    actionIntent.setAction("in.radios.action.NEXT");
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    actionIntent.setAction("in.radios.action.PREVIOUS");
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    actionIntent.setAction("in.radios.action.STOP");
                    break;
                default:
                    actionIntent.setAction("in.radios.action.TOGGLE_PLAYPAUSE");
            }
            context.startService(actionIntent);
        }
        // Reached for every media-button event, whatever its key action. For an ordered broadcast
        // this stops it reaching lower-priority receivers.
        abortBroadcast();
    }
}
