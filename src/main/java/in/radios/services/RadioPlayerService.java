package in.radios.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;

import in.radios.activities.MainActivity;
import in.radios.models.ItemRadio;
import in.radios.utils.Constant;

/**
 * Plays the chosen station's stream with ExoPlayer and tells MainActivity what the player does.
 * Actions: in.radios.action.PLAY, TOGGLE_PLAYPAUSE, NEXT, PREVIOUS and STOP.
 */
public class RadioPlayerService extends Service {

    /**
     * The instance, the station and the activity are shared by the instance that callers create
     * with createInstance and the one that Android starts for the actions.
     */
    private static RadioPlayerService service;
    private static Context context;
    private static ItemRadio radioStation;

    public static RadioPlayerService getInstance() {
        return service;
    }

    public static RadioPlayerService createInstance() {
        if (service == null) {
            service = new RadioPlayerService();
        }
        return service;
    }

    /**
     * Gives the service the activity to report to, for example after the activity was recreated.
     */
    public static void initNewContext(Context newContext) {
        context = newContext;
    }

    public void initialize(Context context, ItemRadio station) {
        RadioPlayerService.context = context;
        radioStation = station;
    }

    public ItemRadio getPlayingRadioStation() {
        return radioStation;
    }

    public boolean isPlaying() {
        return Constant.simpleExoPlayer != null && Constant.simpleExoPlayer.isPlaying();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        service = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        switch (intent.getAction()) {
            case "in.radios.action.PLAY":
                play();
                break;
            case "in.radios.action.TOGGLE_PLAYPAUSE":
                togglePlayPause();
                break;
            case "in.radios.action.NEXT":
                changeStation(1);
                break;
            case "in.radios.action.PREVIOUS":
                changeStation(-1);
                break;
            case "in.radios.action.STOP":
                stop();
                break;
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private MainActivity mainActivity() {
        return (MainActivity) context;
    }

    private void play() {
        if (Constant.simpleExoPlayer == null) {
            Constant.simpleExoPlayer = new SimpleExoPlayer.Builder(getApplicationContext()).build();
            Constant.simpleExoPlayer.addListener(playerListener);
        }
        Constant.metadata = "";
        mainActivity().changeText(radioStation);
        Constant.simpleExoPlayer.setMediaItem(MediaItem.fromUri(radioStation.getRadio_url()));
        Constant.simpleExoPlayer.prepare();
        Constant.simpleExoPlayer.setPlayWhenReady(true);
    }

    /**
     * Pauses or resumes; a player that has stopped, or failed, starts the station again.
     */
    private void togglePlayPause() {
        if (Constant.simpleExoPlayer == null || Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_IDLE
                || Constant.simpleExoPlayer.getPlaybackState() == Player.STATE_ENDED) {
            play();
        } else {
            boolean playWhenReady = !Constant.simpleExoPlayer.getPlayWhenReady();
            Constant.simpleExoPlayer.setPlayWhenReady(playWhenReady);
            mainActivity().changePlayPause(playWhenReady);
        }
    }

    /**
     * Plays the station step places away in Constant.item_radio, wrapping around at the ends.
     */
    private void changeStation(int step) {
        int size = Constant.item_radio.size();
        Constant.position = (Constant.position + step + size) % size;
        radioStation = Constant.item_radio.get(Constant.position);
        play();
    }

    private void stop() {
        if (Constant.simpleExoPlayer != null) {
            Constant.simpleExoPlayer.release();
            Constant.simpleExoPlayer = null;
        }
        mainActivity().setBuffer(false);
        mainActivity().changePlayPause(false);
        service = null;
        stopSelf();
    }

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // A failed stream ends idle, so it shows as not playing too.
            if (state == Player.STATE_BUFFERING) {
                mainActivity().setBuffer(true);
            } else {
                mainActivity().setBuffer(false);
                mainActivity().changePlayPause(isPlaying());
            }
        }

        @Override
        public void onMetadata(Metadata metadata) {
            // A stream's ICY metadata carries the title of the song on air.
            for (int i = 0; i < metadata.length(); i++) {
                if (metadata.get(i) instanceof IcyInfo && ((IcyInfo) metadata.get(i)).title != null) {
                    mainActivity().changeSongName(((IcyInfo) metadata.get(i)).title);
                }
            }
        }
    };
}
