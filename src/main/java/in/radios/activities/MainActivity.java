/*
 * Runs the app's main screen: a navigation drawer that swaps list fragments into one container, a
 * sliding player panel, a sleep timer, ads and a package-name check against the server. The panel
 * and RadioPlayerService share state through static fields of Constant: the station list
 * item_radio, position, radio_type, is_playing, metadata and simpleExoPlayer. The activity drives
 * playback only by starting the service with action strings such as PLAY, TOGGLE_PLAYPAUSE, NEXT
 * and STOP. Public methods such as changePlayPause, setBuffer and changeSongName redraw the panel
 * from the values they are given and from those fields. onCreate must bind the views in
 * initComponent before anything touches the panel, and the sleep timer keeps its on flag, end time
 * and alarm id in SharedPref so its two dialogs can find each other's alarm.
 */
package in.radios.activities;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.transition.Slide;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import id.solodroid.nativetemplateslibrary.NativeTemplateStyle;
import id.solodroid.nativetemplateslibrary.TemplateView;

import in.radios.R;
import in.radios.fragments.FragmentAbout;
import in.radios.fragments.FragmentFavorite;
import in.radios.fragments.FragmentRadio;
import in.radios.fragments.FragmentTabCategory;
import in.radios.fragments.FragmentTabHome;
import in.radios.fragments.FragmentTabLocal;
import in.radios.fragments.FragmentTabPerto;
import in.radios.fragments.FragmentTabRecent;
import in.radios.models.ItemRadio;
import in.radios.services.RadioPlayerService;
import in.radios.utils.AppBarLayoutBehavior;
import in.radios.utils.Constant;
import in.radios.utils.DatabaseHandler;
import in.radios.utils.GDPR;
import in.radios.utils.SharedPref;
import in.radios.utils.SleepTimeReceiver;
import in.radios.utils.StatusBarView;
import in.radios.utils.Tools;

import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives drawer taps through onNavigationItemSelected, because it registers itself as the
 * NavigationView's listener in onCreate.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until setupNavigationDrawer is called with a toolbar. No code in this class calls
     * that method.
     */
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Menu position written to selectedIndex on a fresh start. It is saved in onSaveInstanceState
     * and read back as a menu index through getItem on restore.
     */
    private static final int COLLAPSING_TOOLBAR = 0;
    /**
     * Tag given to the first home fragment when onCreate adds it. onBackPressed later reads
     * fragment tags to set the toolbar title.
     */
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    /**
     * Bundle key under which the selected drawer index is saved and restored.
     */
    private static final String SELECTED_TAG = "selected_index";

    StatusBarView statusBarView;

    DatabaseHandler databaseHandler;
    SharedPref sharedPref;
    Tools tools;

    private DrawerLayout drawerLayout;
    NavigationView navigationView;

    FragmentManager fragmentManager;
    SlidingUpPanelLayout slidingUpPanelLayout;
    View lyt_music_screen;
    LinearLayout lyt_play_collapse;
    LinearLayout lyt_player_expand;
    EqualizerView equalizerView;
    ImageButton img_volume;
    ProgressBar progressBar;
    ProgressBar progressBarCollapse;
    RoundedImageView img_player;
    ImageButton img_previous;
    ImageButton img_previous_expand;
    ImageButton img_next;
    ImageButton img_next_expand;
    ImageButton img_play;
    ImageButton img_favorite;
    ImageButton img_share;
    ImageButton img_timer;
    ImageButton img_collapse;
    ImageButton img_page;
    RelativeLayout lyt_seek_bar, lyt_collapse;
    RelativeLayout lyt_expand;
    LinearLayout lyt_collapse_color;
    FloatingActionButton fab_play_expand;
    ImageView img_radio;
    ImageView img_music_background;
    TextView txt_name;
    TextView txt_song;
    TextView txt_radio_expand;
    TextView txt_song_expand;
    TextView txt_radio_music_song;
    /**
     * Set true once the panel slide offset reaches 1 and false at 0. onPanelSlide uses it to
     * choose whether the collapsed bar must be made visible again during a slide.
     */
    Boolean isExpand = false;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;

    /**
     * Drives the once-a-second refresh of the track seek bar through the run Runnable. Only
     * seekBarUpdate posts to it.
     */
    private Handler seekHandler = new Handler();
    TextView txt_duration, txt_total_duration;
    SeekBar seek_bar_song;
    /**
     * Carries the sleep-timer countdown posts from updateTimer. openTimeDialog and onDestroy clear
     * it with removeCallbacksAndMessages(null).
     */
    Handler handler = new Handler();

    /**
     * Becomes true when the activity is restored from saved state. The delayed notification
     * Runnable checks it and then does nothing.
     */
    Boolean isCancelled = false;
    /**
     * Notification id read from the "nid" extra. The delayed handler opens a link only when this
     * is still 0.
     */
    long id = 0;
    /**
     * Link taken from the notification's "external_link" extra. It is replaced only when the
     * launching intent carries an "nid" extra.
     */
    String page_url = "";

    private AdView adView;

    /**
     * Description: Override method that declare the layout
     *
     * @param savedInstanceState the saved state of the activity, or null
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        // The cast needs the app bar's parent to be a CoordinatorLayout. Attaching
        // AppBarLayoutBehavior here does the same job as declaring it in the layout XML.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());

        // seekBarUpdate keeps rescheduling only while this flag is true. onDestroy clears it.
        Constant.is_app_open = true;

        databaseHandler = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        sharedPref.setCheckSleepTime();
        tools = new Tools(this);

        navigationView = findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Reads the first header view. The drawer layout must declare a header for findViewById
        // below to work.
        View header = navigationView.getHeaderView(0);



        LinearLayout lyt_drawer_header_info = header.findViewById(R.id.lyt_drawer_header_info);
        lyt_drawer_header_info.setVisibility(View.VISIBLE);

        drawerLayout = findViewById(R.id.drawer_layout);

        // A restored instance re-checks the saved drawer item and keeps its restored fragments; the
        // notification's link was handled on the first start, so it is not opened again.
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is missing, so the first menu item is checked.
            // Fragments restored by the FragmentManager are kept, and no new home fragment is
            // added.
            int savedIndex = savedInstanceState.getInt(SELECTED_TAG);
            navigationView.getMenu().getItem(savedIndex).setChecked(true);
            isCancelled = true;
        } else {
            // On a fresh start the home tab fragment is added into the container without a
            // back-stack entry. Later drawer choices replace it through loadFrag.
            selectedIndex = COLLAPSING_TOOLBAR;
            FragmentTabHome fragmentMainTab = new FragmentTabHome();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragmentMainTab, COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();

        }

        statusBarView = findViewById(R.id.statusBar);

        // Has to come after setContentView, because it looks up every player view. It also calls
        // setIfPlaying and checkPermission.
        initComponent();

        //init ad
        GDPR.updateConsentStatus(MainActivity.this);
        // Runs after the GDPR consent update. The banner request is built with GDPR.getBundleAd.
        loadBannerAd();

        // Runs last, after the player views and ads are set up. The notification link opens from a
        // 100 ms delayed post, not right away.
        pushNotificationHandler();
        validate();
    }

    /**
     * Description: Method that handles the push notification
     */
    public void pushNotificationHandler() {
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0);
            page_url = getIntent().getStringExtra("external_link");
        }
        // The Runnable runs on this activity's main thread 100 ms later and checks isCancelled at
        // that moment. For example, a launch with nid 0 and a real link opens ActivityWebView with
        // that url. A non-zero nid, or the marker "no_url", opens nothing here.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isCancelled) {
                    if (id == 0) {
                        if (page_url.equals("") || page_url.equals("no_url")) {
                            Log.d("NOTIF", "do nothing");
                        } else {
                            Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                            intent.putExtra("url", page_url);
                            startActivity(intent);
                        }
                    }

                }
            }
        }, 100);
    }

    /**
     * Description: Method that initializes the player bottom panel
     */
    public void initComponent() {

        fragmentManager = getSupportFragmentManager();
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);
        img_music_background = findViewById(R.id.img_music_background);
        equalizerView = findViewById(R.id.equalizer_view);
        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);
        seek_bar_song = findViewById(R.id.seek_bar_song);
        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);
        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);
        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);
        img_play = findViewById(R.id.img_player_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_page = findViewById(R.id.img_page);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);

        txt_name = findViewById(R.id.txt_radio_name);
        txt_song = findViewById(R.id.txt_metadata);
        fab_play_expand = findViewById(R.id.fab_play);
        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);
        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        lyt_player_expand = findViewById(R.id.lyt_player_expand);

        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);
        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);

        lyt_expand = findViewById(R.id.ll_expand);
        // The expanded layout starts fully transparent. onPanelSlide raises its alpha as the panel
        // opens.
        lyt_expand.setAlpha(0);
        // With no network, both name fields show the app name. The play buttons compare txt_name
        // with the app name to decide that no station is selected, so this also blocks playback
        // until a station is chosen.
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }

        // Syncs the play icon, the texts and the seek loop with a service that may still be
        // running from an earlier session. It needs the views bound above.
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Turns the bar's percentage into a millisecond position, using the current item's
                // duration string parsed by Tools.calculateTime, and seeks the shared player. A
                // missing player, an empty list or an unparsable duration throws, and that is only
                // printed.
                int currentProgress = seekBar.getProgress();
                try {
                    Constant.simpleExoPlayer.seekTo(Tools.getSeekFromPercentage(currentProgress, Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Tapping the collapsed bar opens the full player.
        lyt_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        });

        // An empty listener still makes the expanded layout clickable. Taps on its empty areas are
        // therefore consumed instead of reaching views underneath.
        lyt_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Only the collapsed bar starts a drag. A shadow height of 0 removes the panel's top
        // shadow.
        slidingUpPanelLayout.setDragView(lyt_collapse);
        slidingUpPanelLayout.setShadowHeight(0);
        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {

            @Override
            public void onPanelSlide(View view, float v) {
                // The offset v runs from 0 when collapsed to 1 when expanded. Between them the two
                // layouts cross-fade: at v = 0.3 the expanded layout has alpha 0.3 and the
                // collapsed bar 0.7. At the ends one of them is set to GONE.
                if (v == 0) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);
                } else if (v > 0 && v < 1) {


                    // Coming down from full expansion, the collapsed bar is GONE, so it is made
                    // visible again before its alpha is raised.
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(v);
                        lyt_collapse.setAlpha(1 - v);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);
                        lyt_expand.setAlpha(v);
                        lyt_collapse.setAlpha(1 - v);
                    }
                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });

        img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in order: network first, then whether a station has been picked (the
                // name still equal to the app name means none). Only then does clickPlay run with
                // the stored Constant.position and radio_type.
                if (!tools.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else {
                    if (txt_name.getText().equals(getString(R.string.app_name))) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }
                }

            }
        });

        // The large button in the expanded panel uses the same checks and path as the small play
        // button.
        fab_play_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!tools.isNetworkAvailable()) {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
                } else {
                    if (txt_name.getText().equals(getString(R.string.app_name))) {
                        Toast.makeText(MainActivity.this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
                    } else {
                        clickPlay(Constant.position, Constant.radio_type);
                    }
                }
            }
        });

        // The next and previous buttons, in both panel states, all go through togglePlayPosition,
        // which asks the service to move through the list.
        img_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_next_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(true);
            }
        });

        img_previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        img_previous_expand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPosition(false);
            }
        });

        img_timer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While a sleep timer is running, the button shows the countdown dialog with a
                // stop option. Otherwise it shows the minute picker that sets a new timer.
                if (sharedPref.getIsSleepTimeOn()) {
                    openTimeDialog();
                } else {
                    openTimeSelectDialog();
                }
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a station list has been loaded. The shared text joins the
                // current station's name with the app's store listing address built from the
                // package name.
                if (Constant.item_radio.size() > 0) {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_radio_text) + " - " + Constant.item_radio.get(Constant.position).getRadio_name() + "\n" + getString(R.string.app_name) + " - http://play.google.com/store/apps/details?id=" + getPackageName());
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                }
            }
        });

        img_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Constant.item_radio.size() > 0) {
                    // Builds a server page address from SERVER_URL and the current station id,
                    // then hands it to whatever app handles ACTION_VIEW for it.
                    String url = Constant.SERVER_URL + "redirect_page.php?id=" + Constant.item_radio.get(Constant.position).getRadio_id();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                }
            }
        });

        img_collapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        img_volume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeVolume();
            }
        });

        img_favorite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.isNetworkAvailable() && Constant.item_radio.size() > 0) {
                    // Toggles the favourite for the station at Constant.position, only while
                    // online and once a list has loaded. A stored row is removed only when its id
                    // equals the current station's id.
                    List<ItemRadio> data = databaseHandler.getFavRow(Constant.item_radio.get(Constant.position).getRadio_id());
                    // With no stored row, the whole current item is copied field by field into a
                    // new ItemRadio before it is saved. The star switches to filled right away,
                    // without another database read.
                    if (data.size() == 0) {
                        databaseHandler.AddtoFavorite(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id(), Constant.item_radio.get(Constant.position).getRadio_name(), Constant.item_radio.get(Constant.position).getRadio_image(), Constant.item_radio.get(Constant.position).getRadio_url(), Constant.item_radio.get(Constant.position).getCategory_name(), Constant.item_radio.get(Constant.position).getEstado_name(), Constant.item_radio.get(Constant.position).getCidade_name(), Constant.item_radio.get(Constant.position).getUf_name(), Constant.item_radio.get(Constant.position).getPais_name()));
                        Toast.makeText(getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                        img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));
                    } else {
                        if (data.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {
                            databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));
                            Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
                        }
                    }
                }

            }
        });
        checkPermission();

    }

    /**
     * Description: Saves the index of the selected drawer item
     *
     * @param savedInstanceState takes a bundle as parameter
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the static selectedIndex is saved. Fragments and panel state are left to the
        // framework's own saving.
        savedInstanceState.putInt(SELECTED_TAG, selectedIndex);
    }

    /**
     * Description: Handles the selection of a drawer item
     *
     * @param menuItem takes an item as parameter
     * @return true if the item was handled, false otherwise
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Items that open another app (more apps, rate, cadastro) neither check the item nor close
        // the drawer. Items that show a fragment check it, load it with slide transitions through
        // loadFrag, then close the drawer and hide the keyboard. Each handled item returns true so
        // the menu marks it selected.
        switch (menuItem.getItemId()) {
            case R.id.drawer_more:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps))));
                hideKeyboard();
                return true;

            case R.id.drawer_rate:
                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                // Tries the store app's market: scheme first. If no app can handle it,
                // startActivity throws ActivityNotFoundException and the same page opens as a web
                // address instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                hideKeyboard();
                return true;

            case R.id.drawer_about:
                // About is rebuilt only when it is not already checked. Every other fragment item
                // reloads its fragment on each tap.
                if (!menuItem.isChecked()) {
                    menuItem.setChecked(true);
                    FragmentAbout fragmentAbout = new FragmentAbout();
                    fragmentAbout.setEnterTransition(new Slide(Gravity.END));
                    fragmentAbout.setExitTransition(new Slide(Gravity.START));
                    loadFrag(fragmentAbout, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_recent:
                menuItem.setChecked(true);
                FragmentTabHome fragmentMain = new FragmentTabHome();
                fragmentMain.setEnterTransition(new Slide(Gravity.END));
                fragmentMain.setExitTransition(new Slide(Gravity.START));
                loadFrag(fragmentMain, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_genero:
                menuItem.setChecked(true);
                FragmentTabCategory genero = new FragmentTabCategory();
                genero.setEnterTransition(new Slide(Gravity.END));
                genero.setExitTransition(new Slide(Gravity.START));
                loadFrag(genero, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_cadastro:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.cadastro_url))));
                hideKeyboard();
                return true;

            case R.id.drawer_locais:
                menuItem.setChecked(true);
                FragmentTabLocal locais = new FragmentTabLocal();
                locais.setEnterTransition(new Slide(Gravity.END));
                locais.setExitTransition(new Slide(Gravity.START));
                loadFrag(locais, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_perto:
                menuItem.setChecked(true);
                FragmentTabPerto perto = new FragmentTabPerto();
                perto.setEnterTransition(new Slide(Gravity.END));
                perto.setExitTransition(new Slide(Gravity.START));
                loadFrag(perto, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_recentes:
                menuItem.setChecked(true);
                FragmentTabRecent recentes = new FragmentTabRecent();
                recentes.setEnterTransition(new Slide(Gravity.END));
                recentes.setExitTransition(new Slide(Gravity.START));
                loadFrag(recentes, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_favorite:
                menuItem.setChecked(true);
                FragmentFavorite fragmentFav = new FragmentFavorite();
                fragmentFav.setEnterTransition(new Slide(Gravity.END));
                fragmentFav.setExitTransition(new Slide(Gravity.START));
                loadFrag(fragmentFav, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;
            // Returning false tells NavigationView not to mark an unknown item as selected.
            default:
                return false;
        }
    }

    /**
     * Description: Binds the navigation drawer to the given toolbar
     *
     * @param toolbar takes a toolbar as parameter
     */
    public void setupNavigationDrawer(Toolbar toolbar) {

        // Links the drawer to the given toolbar's navigation icon. The overridden callbacks only
        // call super.
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // Adding the toggle as a listener and then calling syncState makes the icon match whether
        // the drawer is open at this moment.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Description: Method that load a fragment passed through parameters
     *
     * @param fragment        fragment to be loaded
     * @param fragmentManager instance of the fragmentManager
     */
    public void loadFrag(Fragment fragment, FragmentManager fragmentManager) {

        // popBackStack is asynchronous, so the entry count stays the same during the loop and one
        // pop is queued per entry. With 3 entries, 3 pops are queued and the back stack is
        // emptied.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); ++i) {
            fragmentManager.popBackStack();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The new fragment replaces the container's content without addToBackStack. Back from any
        // drawer screen therefore falls through to the exit dialog in onBackPressed.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Description: Method that play the next or previous radio station in a group
     *
     * @param isNext true to play the next station, false to play the previous one
     */
    private void togglePlayPosition(Boolean isNext) {
        // An empty station list makes this a no-op. Otherwise it creates the service singleton
        // with the current station if none exists, then leaves the choice of the next or previous
        // station to the service through the action string.
        if (Constant.item_radio.size() > 0) {
            if (RadioPlayerService.getInstance() == null) {
                RadioPlayerService.createInstance().initialize(this, Constant.item_radio.get(Constant.position));
            }
            Intent radioPlayerServiceIntent = new Intent(this, RadioPlayerService.class);
            if (isNext) {
                radioPlayerServiceIntent.setAction("in.radios.action.NEXT");
            } else {
                radioPlayerServiceIntent.setAction("in.radios.action.PREVIOUS");
            }
            startService(radioPlayerServiceIntent);
        }
    }

    /**
     * Description: Method that start the radio station
     *
     * @param position   from the selected row in the radioList
     * @param radio_type true for a radio stream, false for a track with a duration
     */
    public void clickPlay(int position, Boolean radio_type) {

        // Position and type are stored globally before the item is read, so the service and other
        // screens see the same selection. A position outside item_radio throws here.
        Constant.radio_type = radio_type;
        Constant.position = position;
        ItemRadio item = Constant.item_radio.get(Constant.position);
        Intent radio_player_service_intent = new Intent(MainActivity.this, RadioPlayerService.class);
        // Three cases. A different station from the one playing is initialized and sent PLAY. The
        // same station is sent TOGGLE_PLAYPAUSE. With no instance, or no station yet, the
        // singleton is created or reused, initialized and sent PLAY.
        if (RadioPlayerService.getInstance() != null) {
            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                if (!item.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                    RadioPlayerService.getInstance().initialize(this, item);
                    radio_player_service_intent.setAction("in.radios.action.PLAY");
                } else {
                    radio_player_service_intent.setAction("in.radios.action.TOGGLE_PLAYPAUSE");
                }
            } else {
                RadioPlayerService.getInstance().initialize(this, item);
                radio_player_service_intent.setAction("in.radios.action.PLAY");
            }
        } else {
            RadioPlayerService.createInstance().initialize(this, item);
            radio_player_service_intent.setAction("in.radios.action.PLAY");
        }
        startService(radio_player_service_intent);
    }

    /**
     * Description: Changes the designs of the player
     *
     * @param is_playing boolean indicating the player's state
     */
    public void changePlayPause(Boolean is_playing) {
        // is_playing is stored first, because changeText reads it to decide whether to show the
        // category over the song metadata.
        Constant.is_playing = is_playing;
        if (is_playing) {
            // While playing, texts and the star follow the station the service holds, which may
            // differ from the list entry at Constant.position.
            ItemRadio item = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (item != null) {
                changeText(item);
                changeFav(item);
                img_play.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_pause_white));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_pause_white));

                equalizerView.animateBars();
            }
        } else {
            // When paused, texts follow the list entry at Constant.position, but only if a list is
            // loaded. The icons and equalizer update either way.
            if (Constant.item_radio.size() > 0) {
                changeText(Constant.item_radio.get(Constant.position));
                changeFav(Constant.item_radio.get(Constant.position));
            }
            img_play.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_play_arrow_white));
            fab_play_expand.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_play_arrow_white));
            equalizerView.stopBars();
        }
    }

    /**
     * Description: Method that verify and modifiy the mark in a saved station
     *
     * @param item a given @ItemRadio
     */
    public void changeFav(ItemRadio item) {
        checkFav(item.getRadio_id());
    }

    /**
     * Description: Checks if a station is saved. If it is, the design is changed
     *
     * @param radio_id the Radio Station's id
     */
    public void checkFav(String radio_id) {
        // The filled star means the database already holds this station id. The outline star means
        // it does not.
        if (databaseHandler.checkFav(radio_id)) {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_white));
        } else {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(MainActivity.this, R.drawable.ic_star_outline));
        }
    }

    /**
     * Description: Method that modifies the name of the current radio station
     *
     * @param item the station whose name, texts and images are shown
     */
    public void changeText(ItemRadio item) {

        // radio_type true means a live stream: it shows metadata and the sleep-timer button, hides
        // the seek bar and refreshes the shared radio list adapter so its rows can redraw.
        // Otherwise it is a track with a total duration: the seek bar shows and the timer button
        // is hidden.
        if (Constant.radio_type) {
            changeSongName(Constant.metadata);
            txt_song_expand.setVisibility(View.VISIBLE);
            img_timer.setVisibility(View.VISIBLE);
            lyt_seek_bar.setVisibility(View.GONE);
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }
        } else {
            txt_total_duration.setText(item.getDuration());
            txt_radio_music_song.setText("");
            txt_song.setText("");
            txt_song_expand.setText(item.getRadio_name());
            txt_song_expand.setVisibility(View.INVISIBLE);
            img_timer.setVisibility(View.GONE);
            lyt_seek_bar.setVisibility(View.VISIBLE);
        }
        txt_name.setText(item.getRadio_name());
        txt_radio_expand.setText(item.getRadio_name());
        // When not playing, the second line shows the station's category, overwriting any metadata
        // or name written above.
        if (!Constant.is_playing) {
            txt_song.setText(item.getCategory_name());
            txt_song_expand.setText(item.getCategory_name());
        }

        // The same server image is loaded three times, each into its own view. The full-screen
        // background gets a blur of radius 25 with sampling 1. The large cover gets 8 dp rounded,
        // non-oval corners. The small cover is resized to the row dimension and center-cropped.
        // Each shows ic_artwork until its image arrives.
        Transformation transformation = new RoundedTransformationBuilder().cornerRadiusDp(8).oval(false).build();
        Picasso.with(this).load(Constant.SERVER_URL + "admin/upload/" + item.getRadio_image()).transform(new BlurTransformation(this, 25, 1)).placeholder(R.drawable.ic_artwork).into(img_music_background);
        Picasso.with(this).load(Constant.SERVER_URL + "admin/upload/" + item.getRadio_image()).placeholder(R.drawable.ic_artwork).transform(transformation).into(img_radio);
        Picasso.with(this).load(Constant.SERVER_URL + "admin/upload/" + item.getRadio_image()).placeholder(R.drawable.ic_artwork).resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop().into(img_player);
    }

    /**
     * Description: Method that modifies the metadata of the current radio station
     *
     * @param songName in metadata
     */
    public void changeSongName(String songName) {
        // Stored globally so that changeText can show the last metadata again after a redraw.
        Constant.metadata = songName;
        txt_song.setText(songName);
        txt_song_expand.setText(songName);
    }

    /**
     * Description: Method that checks if a service is instanced and running
     */
    public void setIfPlaying() {
        // An existing service first gets this activity as its new context. Then the icons are
        // synced with its real playing state and the seek loop is started.
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * Description: Verify the permissions to be used by the player
     */
    public void checkPermission() {
        // Runtime permissions exist only from API 23. Both permissions are requested in one dialog
        // with request code 1 when either is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int storagePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int phoneStatePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED || phoneStatePermission != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    }, 1);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                }
            }
        }
    }

    /**
     * Description: Method that increments the current seekBar's position
     */
    public void seekBarUpdate() {

        try {
            // Updates only for tracks (radio_type false) and only while is_app_open is true. The
            // primary progress is the player's position as a percentage of the item's parsed
            // duration, and the secondary progress is the player's buffered percentage.
            if (!Constant.radio_type) {
                if (Constant.is_app_open) {
                    long totalDuration = Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration());
                    long currentDuration = Constant.simpleExoPlayer.getCurrentPosition();
                    int progress = Tools.getProgressPercentage(currentDuration, totalDuration);
                    seek_bar_song.setProgress(progress);
                    txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                    Log.e("duration", "" + Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));
                    seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());
                    // Reschedules itself one second later only while the service is playing.
                    // Removing the pending call first keeps a single update in the queue, so the
                    // loop ends once playback stops. Any failure, such as a missing service, is
                    // caught below.
                    if (RadioPlayerService.getInstance().isPlaying()) {
                        seekHandler.removeCallbacks(run);
                        seekHandler.postDelayed(run, 1000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick re-enters seekBarUpdate, which decides whether to post the next tick.
     */
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            try {
                seekBarUpdate();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Description: Set this method to true if the app is buffering the radio station
     *
     * @param isBuffering Boolean that states if the radio station is buffering or not
     */
    public void setBuffer(Boolean isBuffering) {
        // Swaps each control row for its spinner in both panel states. INVISIBLE rather than GONE
        // keeps the row's space, so the layout does not jump.
        if (isBuffering) {
            progressBar.setVisibility(View.VISIBLE);
            lyt_player_expand.setVisibility(View.INVISIBLE);
            progressBarCollapse.setVisibility(View.VISIBLE);
            lyt_play_collapse.setVisibility(View.INVISIBLE);

        } else {
            progressBar.setVisibility(View.INVISIBLE);
            lyt_player_expand.setVisibility(View.VISIBLE);
            progressBarCollapse.setVisibility(View.INVISIBLE);
            lyt_play_collapse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Description: Creates a little panel adjusting the volume of the player
     */
    public void changeVolume() {
        // Shows a popup with a vertical seek bar bound to the music stream volume. Its range runs
        // from 0 to the stream's maximum and it starts at the current level. Thumb and track take
        // their colors from SharedPref.
        final RelativePopupWindow popupWindow = new RelativePopupWindow(this);

        View layout = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.lyt_volume, null);
        ImageView img_volume_max = layout.findViewById(R.id.img_volume_max);
        ImageView img_volume_min = layout.findViewById(R.id.img_volume_min);
        img_volume_max.setColorFilter(Color.BLACK);
        img_volume_min.setColorFilter(Color.BLACK);
        final VerticalSeekBar seek_bar_volume = layout.findViewById(R.id.seek_bar_volume);

        Drawable thumb = seek_bar_volume.getThumb();
        thumb.setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);

        Drawable progress = seek_bar_volume.getProgressDrawable();
        progress.setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);

        final AudioManager am =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        seek_bar_volume.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seek_bar_volume.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));

        seek_bar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar vbar, int progress, boolean fromUser) {
                // Each movement sets the volume at once. Flags 0 mean no system volume panel and
                // no sound.
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Focusable with a transparent background, so the popup takes input and can be dismissed
        // by touching outside it.
        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(layout);
        popupWindow.showOnAnchor(img_volume, 1, 0);

    }

    /**
     * Description: Gives the user the possibility to add a timer to the application
     */
    public void openTimeSelectDialog() {
        // Lets the user pick a sleep time from 1 to 120 minutes, starting at 1. The label follows
        // the thumb. The seek bar is built in code and added to the dialog's frame.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.sleep_time));
        View dialogView = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        dialogBuilder.setView(dialogView);

        final TextView tv_min = dialogView.findViewById(R.id.txt_minutes);
        tv_min.setText("1 " + getString(R.string.min));

        FrameLayout layout = dialogView.findViewById(R.id.frameLayout);

        final IndicatorSeekBar seekbar = IndicatorSeekBar.with(this)
                .min(1).max(120).progress(1)

                .thumbColor(sharedPref.getSecondColor())
                .indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())

                .build();

        seekbar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tv_min.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });

        layout.addView(seekbar);

        dialogBuilder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The picker value runs from 1 to 120 minutes. It is split with / 60 and % 60 into
                // two zero-padded fields and joined as "HH:MM". For example, 90 gives "01:30", 5
                // gives "00:05" and 120 gives "02:00". Tools.convertToMilliSeconds turns that
                // string into a length, and adding the current wall-clock time makes the stored
                // value an absolute end moment rather than a duration.
                String hour = String.valueOf(seekbar.getProgress() / 60);
                String minute = String.valueOf(seekbar.getProgress() % 60);
                String time = ((hour.length() == 1) ? "0" + hour : hour) + ":" + ((minute.length() == 1) ? "0" + minute : minute);

                long time_sleep_max = tools.convertToMilliSeconds(time);
                time_sleep_max = System.currentTimeMillis() + time_sleep_max;
                // A random id from 0 to 99 is the request code of the alarm's PendingIntent. It is
                // saved with the end time so openTimeDialog can rebuild a matching PendingIntent
                // to cancel it.
                Random random = new Random();
                int sleep_time_id = random.nextInt(100);
                sharedPref.setSleepTime(true, time_sleep_max, sleep_time_id);

                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this.getApplicationContext(), sleep_time_id, intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // From API 19, set may deliver late, so setExact is used there. RTC_WAKEUP fires
                // at the absolute wall-clock end time even while the device sleeps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, time_sleep_max, pendingIntent);
                } else {
                    alarmManager.set(AlarmManager.RTC_WAKEUP, time_sleep_max, pendingIntent);
                }
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

            }
        });
        dialogBuilder.create().show();
    }

    /**
     * Description: Opens a dialog with the timer being set.
     * It also gives the user the possibility to cancel the set timer.
     */
    public void openTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setTitle(getString(R.string.sleep_time));
        View v = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(v);
        final TextView txt_time = v.findViewById(R.id.txt_time);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Rebuilds a PendingIntent with the same receiver and the saved id so it matches
                // the scheduled one. It cancels both the intent and the alarm, then clears the on
                // flag, end time and id.
                Intent intent = new Intent(MainActivity.this, SleepTimeReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this, sharedPref.getSleepID(), intent, PendingIntent.FLAG_ONE_SHOT);
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                pendingIntent.cancel();
                alarmManager.cancel(pendingIntent);
                sharedPref.setSleepTime(false, 0, 0);

            }
        });
        // One countdown at a time: the loop of a dialog opened before stops here.
        handler.removeCallbacksAndMessages(null);
        // Shows the remaining time at once from the stored end moment, then keeps it ticking while
        // the dialog is open.
        updateTimer(txt_time, sharedPref.getSleepTime());
        builder.show();
    }

    /**
     * Description: Updates the indicated timer every second while the sleep time is on
     *
     * @param txt_time the view showing the remaining time
     * @param millis   the moment the sleep timer ends, in milliseconds
     */
    private void updateTimer(final TextView txt_time, final long millis) {
        // Remaining time is the end moment minus now, formatted as hours, minutes mod 60 and
        // seconds mod 60. For example, 3,725,000 ms shows 01:02:05.
        long millisLeft = millis - System.currentTimeMillis();
        if (millisLeft > 0) {
            txt_time.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(millisLeft),
                    TimeUnit.MILLISECONDS.toMinutes(millisLeft) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millisLeft) % TimeUnit.MINUTES.toSeconds(1)
            ));

            // Posts the next tick only while time remains. Each tick reads the end time from
            // SharedPref again and stops once the timer is switched off.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (sharedPref.getIsSleepTimeOn()) {
                        updateTimer(txt_time, sharedPref.getSleepTime());
                    }
                }
            }, 1000);
        }
    }

    /**
     * Description: Verifies the package name for the application to work
     */
    private void validate() {
        // Asks the server for a package name and compares it with the literal "in.radios". A
        // mismatch shows a dialog that cannot be dismissed and whose only button finishes the
        // activity. A missing field or a network error leaves the app running.
        String url = Constant.SERVER_URL + "admin/services/api.php?get_package_name";
        JsonObjectRequest post = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String package_name = response.getString("package_name");
                            if ("in.radios".equals(package_name)) {
                                Log.d("PACKAGE_NAME", "Package Name Validated : " + package_name);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle(MainActivity.this.getResources().getString(R.string.msg_oops));
                                builder.setMessage(MainActivity.this.getResources().getString(R.string.msg_validate));
                                builder.setPositiveButton(MainActivity.this.getResources().getString(R.string.option_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        });
                                builder.setCancelable(false);
                                builder.show();
                                Log.d("PACKAGE_NAME", "Package Name Refused");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("INFO", "Do Nothing");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("INFO", "Do Nothing");
            }
        });

        // Sent through the application-wide Volley queue. The response arrives later on the main
        // thread.
        MyApplication.getInstance().addToRequestQueue(post);
    }

    /**
     * Description: Closes the drawer, collapses the player, pops a fragment
     * or shows the exit dialog, in this order
     */
    @Override
    public void onBackPressed() {
        // Back is handled in this order: close the open drawer, then collapse an expanded player,
        // then pop a fragment back-stack entry, and only then offer the exit dialog with its
        // native ad.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (fragmentManager.getBackStackEntryCount() != 0) {
                // Sets the title from the tag of the fragment at index count minus one in the
                // manager's list before letting the framework pop the entry.
                getSupportActionBar().setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
                super.onBackPressed();
            } else {
                exitDialogWithNativeAd();
            }
        }
    }

    /**
     * Description: Opens a dialog to close the application
     */
    public void exitDialog() {
        // Shows the same three choices as the native-ad dialog, without the ad, and can be
        // cancelled. Quit finishes and stops a running service, minimize goes to the home screen,
        // and cancel only closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getResources().getString(R.string.message));
        builder.setPositiveButton(getResources().getString(R.string.dialog_option_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                        // The activity finishes first. The STOP action is then sent only if the
                        // system lists the player service as running, so a stopped service is not
                        // started just to be stopped.
                        if (isServiceRunning(RadioPlayerService.class)) {
                            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                            intent.setAction("in.radios.action.STOP");
                            startService(intent);
                            Log.d("RADIO_SERVICE", "Service Running");
                        } else {
                            Log.d("RADIO_SERVICE", "Service Not Running");
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minimizeApp();
            }
        });
        builder.setNeutralButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        builder.show();
    }

    /**
     * Description: Creates a dialog to close the application including native ad
     */
    public void exitDialogWithNativeAd() {
        // The dialog shows at once, while the native ad loads in the background. The template
        // becomes visible when an ad arrives and is hidden if loading fails.
        View view = LayoutInflater.from(this).inflate(R.layout.custom_exit_dialog, null);
        TemplateView template = view.findViewById(R.id.my_template);

        AdLoader adLoader = new AdLoader.Builder(this, getResources().getString(R.string.admob_native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // Show the ad.
                        ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                        template.setStyles(styles);
                        template.setNativeAd(unifiedNativeAd);
                        template.setVisibility(View.VISIBLE);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        template.setVisibility(View.GONE);
                    }
                })
                .build();
        // The ad request comes from GDPR.getAdRequest.
        adLoader.loadAd(GDPR.getAdRequest(this));

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(view);
        // The dialog cannot be cancelled, so the user must choose quit, minimize or cancel.
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getResources().getString(R.string.dialog_option_quit),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        finish();
                        if (isServiceRunning(RadioPlayerService.class)) {
                            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                            intent.setAction("in.radios.action.STOP");
                            startService(intent);
                            Log.d("RADIO_SERVICE", "Service Running");
                        } else {
                            Log.d("RADIO_SERVICE", "Service Not Running");
                        }
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                minimizeApp();
            }
        });
        alertDialog.setNeutralButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });
        alertDialog.show();
    }

    /**
     * Description: Sends the app to the background by opening the home screen
     */
    public void minimizeApp() {
        // Starts the launcher's home screen as a new task. The activity is not finished, so its
        // state and the running service stay in place.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
    }

    /**
     * Description: Index of the selected drawer item, kept across saved instance state
     */
    private static int selectedIndex;

    /**
     * Description: Method used to do what's in the method when the app is destroyed
     */
    @Override
    protected void onDestroy() {
        // Clearing the flag stops seekBarUpdate from rescheduling. Clearing the handler drops any
        // sleep-timer countdown posts still queued for this instance.
        Constant.is_app_open = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * Description: Load an ad using the AdMob's SDK
     */
    public void loadBannerAd() {
        // The SDK is initialized with the app id before the banner's request is built and loaded.
        MobileAds.initialize(this, getResources().getString(R.string.admob_app_id));
        adView = findViewById(R.id.adView);
        // The consent bundle from GDPR is attached as AdMob network extras.
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, GDPR.getBundleAd(this))
                .build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The banner takes no space until an ad has loaded, and it is hidden again if a
                // load fails.
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Description: Verifies if the given service is running
     *
     * @param serviceClass a service's class
     * @return boolean indicating if the service exists and is running (true) or not (false)
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Matches the class name of each service the system reports as running against the given
        // class.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Description: Hide the softkeyboard after being used in fields that uses it
     */
    public void hideKeyboard() {
        try {
            // Sets the window to keep the keyboard hidden, then hides it from the focused view's
            // window, if any. Any exception is only printed.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
