package in.radios.utils;

import com.google.android.exoplayer2.SimpleExoPlayer;

import in.radios.models.ItemRadio;

import java.util.ArrayList;

/**
 * State shared by the activity, the fragments and the player service.
 */
public class Constant {

    /**
     * Base URL of the station panel (api.php, admin/upload/ images, redirect_page.php). Every
     * server URL is built from it; the start and the tests point it at the stub server.
     */
    public static String SERVER_URL = "https://www.stations.example/";

    /**
     * The station list the player moves through; position is the index of the current station.
     */
    public static final ArrayList<ItemRadio> item_radio = new ArrayList<>();
    public static int position = 0;

    /**
     * true for a live stream, false for a track with a duration.
     */
    public static Boolean radio_type = true;
    public static Boolean is_playing = false;
    public static String metadata = "";
    public static boolean is_app_open = false;

    public static SimpleExoPlayer simpleExoPlayer;
}
