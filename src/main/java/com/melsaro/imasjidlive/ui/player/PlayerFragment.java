/*
 * Runs one channel's screen as a small state machine over the shared PlayerService.player, which
 * is either null or a running player. startPlayer shows a spinner and, for streams on the
 * product's own ".uk" domain, first fetches a status JSON through Volley; other streams go
 * straight to startService. startService hands the actual start to the service by posting a
 * "StartServicePlay" LogEvent. showStatusMessage and startPlayer then swap the view between a
 * message with a reload button and the attached player controls. Menu actions and the subscription
 * buttons edit flags in the same preferences and rebuild the options menu. Two main-thread
 * handlers hold delayed work, a 100 ms poll and a 20 s autoplay retry.
 */
package com.melsaro.imasjidlive.ui.player;

import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.GlideContext;
import com.bumptech.glide.RequestManager;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.melsaro.imasjidlive.AppInfo;
import com.melsaro.imasjidlive.LicenceCheck;
import com.melsaro.imasjidlive.MainActivity;
import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ReviewLicenceUsage;
import com.melsaro.imasjidlive.SettingsMain;
import com.melsaro.imasjidlive.WebSiteActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;
import java.util.Objects;

import app.callbacks.LogEvent;
import app.callbacks.NamedEvent;
import app.callbacks.PlaybackEvent;

import app.player.listeners.ActiveChannelsErrorListener;
import app.player.listeners.ShowDisableAutoplayDialogListener;
import app.player.listeners.AutoplayToggleListener;
import app.player.listeners.OpenSubscribeSettingsListener;
import app.player.listeners.ShowDisableAutoplayDialogAltListener;
import app.player.listeners.ShowDisableNotificationsDialogAltListener;
import app.player.listeners.ButtonHeightSyncListener;
import app.player.listeners.DismissDialogAltListener;
import app.player.listeners.DismissDialogOkListener;
import app.player.listeners.DismissOnlyListener;
import app.player.listeners.DisableAutoplayMessageListener;
import app.player.listeners.DisableNotificationsMessageListener;
import app.player.listeners.ShowDisableNotificationsDialogListener;
import app.player.listeners.OpenDonateUrlListener;
import app.player.listeners.OpenMapUrlListener;
import app.player.listeners.OpenRecordingsListener;
import app.player.listeners.OpenRecordingsUrlListener;
import app.player.listeners.OpenSalaahTimesUrlListener;
import app.player.listeners.OpenWebsiteUrlListener;
import app.player.listeners.PlaybackIdleListener;
import app.player.listeners.StopServiceAltListener;
import app.player.listeners.StopServiceListener;
import app.player.listeners.StreamStatusListener;
import app.player.listeners.SubscribeLiveTopicListener;
import app.player.listeners.UnsubscribeLiveTopicListener;
import app.player.listeners.UnsubscribeTopicListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.bumptech.glide.load.DataSource;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * Player screen for the selected channel. Channel details are read from the "Settings" preferences
 * when the view is created, and playback state arrives as bus events between onStart and onStop.
 */
public class PlayerFragment extends Fragment {
    public String streamName;
    public String downloadText;
    public SharedPreferences settingsPrefs;
    public TextView streamNameTextView;
    public TextView streamLocationTextView;
    public TextView smallLandscapeView;
    public TextView statusTextView;
    public TextView metadataTextView;
    public String streamUrl;
    /**
     * Set from the saved bundle in onCreate; onResume adopts it only when it equals
     * "PlaybackIdle".
     */
    public String savedPlaybackState;
    public String mountName;
    public String websiteUrl;
    public String donateUrl;
    public String salaahTimesUrl;
    public String mapUrl;
    public String disableSubscription;
    public String recordingsUrl;
    public String recordingsPlatform;
    public String location;
    public String ethos;
    public PlayerControlView playerControlView;
    public ProgressBar progressBar;
    public View rootView;
    public String shortStreamName;
    /**
     * Name of the latest PlaybackEvent, or empty until one arrives; onSaveInstanceState saves it
     * and onResume reads it to choose between the idle message and startPlayer.
     */
    public String playbackState;
    /**
     * Preference key built in onCreateView as short product name + "_autoplay_" + mount name; a
     * stored value of "Subscribed" means autoplay is on for this channel.
     */
    public String autoplayKey;
    public String notificationsKey;
    /**
     * "favourite_" + mount name, or empty when there is no mount name; empty hides both favourite
     * menu items.
     */
    public String favouriteKey;
    /**
     * Last "Now Playing" text; cleared whenever playback restarts or a status message is shown,
     * and reloaded from the "currentMetadata" preference when an existing player is reattached.
     */
    public String currentMetadata;
    /**
     * Created at the end of onCreateView; startPlayer depends on it, so startPlayer must not run
     * before the view exists.
     */
    public RequestQueue requestQueue;
    public static final int DEFAULT_STATE = 0;
    public ImageButton reloadButton;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Re-posts itself every 100 ms until PlayerService.player becomes null, then starts this
     * channel. onResume schedules it after asking another channel's player to stop.
     */
    public final Runnable serviceWaitRunnable =  new Runnable() {
        @Override
        public void run() {
            if (PlayerService.player == null) {
                startPlayer();
            } else {
                //Wait for 100 ms
                mainHandler.postDelayed(serviceWaitRunnable, 100);
            }
        }
    };
    public final Handler autoplayHandler = new Handler(Looper.getMainLooper());
    /**
     * Scheduled 20 s after a "PlaybackEnded" or "PlayBackError" event to retry playback. It is
     * cancelled in startService and in onPause.
     */
    public final Runnable autoplayRunnable =  new Runnable() {
        @Override
        public void run() {
            //Ensures the autoplay setting has not subsequently been deactivated.
            if (settingsPrefs.getBoolean("AutoplayActivated",false) ) {
                startPlayer();
            }
        }
    };
    /**
     * Either attaches the controls to a player that already exists, or prepares the spinner and
     * begins a new start. A new start takes one of three routes: a status check for the product's
     * own streams, a message for an empty URL, or startService.
     */
    public final void startPlayer()  {
        if (PlayerService.player == null) {
            progressBar.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.INVISIBLE);
            reloadButton.setVisibility(View.INVISIBLE);
            playerControlView.setVisibility(View.INVISIBLE);
            currentMetadata = "";
            updateMetadataView();
            if (streamUrl.toLowerCase().contains(getString(R.string.short_product_name) + ".uk")) {
                String jsonUrl = getString(R.string.StatusJSONURL);
                // The cache is cleared and caching is turned off below so each start sees the
                // current status JSON rather than a stored response.
                requestQueue.getCache().clear();
                // Both listeners get this fragment, so the response or error is handled by calling
                // back into it.
                Request<String> request = new StringRequest(
                        jsonUrl,
                        new StreamStatusListener(this),
                        new ActiveChannelsErrorListener(this));

                //// Add the request to the RequestQueue.
                request.setShouldCache(false);
                requestQueue.add(request);
            } else {
                // An empty URL can only come from the "" default when no channel was chosen; the
                // missing-URL message also hides the reload button in showStatusMessage.
                if (streamUrl.isEmpty()) {
                    showStatusMessage(getString(R.string.missing_streamurl));
                } else {
                    startService();
                }
            }
       } else {
            // A player is already running, for example after returning to the screen. The controls
            // are bound to it, with no new start and no spinner.
            progressBar.setVisibility(View.INVISIBLE);
            statusTextView.setVisibility(View.INVISIBLE);
            reloadButton.setVisibility(View.INVISIBLE);
            playerControlView.setVisibility(View.VISIBLE);
            playerControlView.setPlayer(PlayerService.player);
            currentMetadata = settingsPrefs.getString("currentMetadata","");
            updateMetadataView();
        }
    }
    public final void startService() {
        // A pending autoplay retry would call startPlayer again while this start is in flight, so
        // it is dropped first.
        autoplayHandler.removeCallbacks(autoplayRunnable);
        progressBar.setVisibility(View.VISIBLE);
        statusTextView.setVisibility(View.INVISIBLE);
        reloadButton.setVisibility(View.INVISIBLE);
        playerControlView.setVisibility(View.INVISIBLE);
        currentMetadata = "";
        updateMetadataView();

        // The fragment never creates the player itself; the "StartServicePlay" event is the only
        // start signal it sends.
        LogEvent event = new LogEvent("StartServicePlay");
        EventBus.getDefault()
                .post(event);
    }
    /**
     * Replaces spinner and controls with a text message plus a reload button. If a player still
     * exists, it also posts "StopService", so any message here ends playback.
     */
    public final void showStatusMessage(String message) {
        progressBar.setVisibility(View.INVISIBLE);
        statusTextView.setVisibility(View.VISIBLE);
        statusTextView.setText(message);
        playerControlView.setVisibility(View.INVISIBLE);
        // Idle gets a play icon, and every other message gets a refresh icon. The play icon's size
        // depends on whether the small-landscape marker view exists in the inflated layout.
        if (message.equals(getString(R.string.playback_idle))) {
               if (smallLandscapeView != null) {
                   reloadButton.setImageResource(R.drawable.ic_play_circle_outline_black_48dp);
               } else {
                   reloadButton.setImageResource(R.drawable.ic_play_circle_outline_black_96dp);
               }
        } else {
            reloadButton.setImageResource(R.drawable.ic_refresh_black_48dp);
        }
        // Reloading cannot help with a missing URL, so that message is the only one that hides the
        // reload button.
        if (message.equals(getString(R.string.missing_streamurl))) {
            reloadButton.setVisibility(View.INVISIBLE);
        } else {
            reloadButton.setVisibility(View.VISIBLE);
        }
        currentMetadata = "";
        updateMetadataView();
        if (PlayerService.player == null) {
            
        } else {
            LogEvent event = new LogEvent("StopService");
            EventBus.getDefault()
                    .post(event);
        }
    }
    public final void updateMetadataView() {
        // Null, empty or whitespace-only metadata clears the line. Otherwise it is rendered as
        // HTML with a bold prefix, so markup inside the metadata is interpreted too.
        if (currentMetadata != null && !currentMetadata.trim().isEmpty()) {
            String str = "<b>Now Playing: </b>" + currentMetadata;
            metadataTextView.setText(HtmlCompat.fromHtml(str, HtmlCompat.FROM_HTML_MODE_LEGACY));
        } else {
            metadataTextView.setText("");
        }
    }
    /**
     * Reads every channel field from the "Settings" preferences, using defaults when a key is
     * absent. It then shows only the action buttons that have a target and wires each button to a
     * listener holding this fragment.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_player, container, false);
        settingsPrefs = requireActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        playerControlView = rootView.findViewById(R.id.player_control_view);
        progressBar = rootView.findViewById(R.id.progressBar);
        statusTextView = rootView.findViewById(R.id.stream_status_textview);
        metadataTextView = rootView.findViewById(R.id.stream_metadata_textview);
        metadataTextView.setSelected(true);
        // Reset on every view creation; a saved idle state is only applied later in onResume.
        playbackState = "";
        streamName = settingsPrefs.getString("streamname_to_play", "No Channel Selected");
        streamUrl = settingsPrefs.getString("streamurl_to_play", "");
        mountName = settingsPrefs.getString("mountname_to_play", "");
        location = settingsPrefs.getString("location_to_play", "Please select a channel");
        websiteUrl = settingsPrefs.getString("website_to_play", "");
        recordingsUrl = settingsPrefs.getString("recordingsurl_to_play", "");
        recordingsPlatform = settingsPrefs.getString("recordings_platform_to_play", "");
        donateUrl = settingsPrefs.getString("donateurl_to_play", "");
        String donateMessage = settingsPrefs.getString("donate_message_to_play", "");
        salaahTimesUrl = settingsPrefs.getString("salaah_times_url_to_play","");
        final String logoUrl = settingsPrefs.getString("logo_url_to_play","");
        mapUrl = settingsPrefs.getString("map_url_to_play","");
        disableSubscription = settingsPrefs.getString("disable_subscription_to_play","");
        ethos = settingsPrefs.getString("ethos_to_play","");
        // Mount name "m1" with short product name "abc" gives "abc_autoplay_m1" here and
        // "abc_notification_m1" below. An empty mount name still yields keys ending in "_".
        autoplayKey = getString(R.string.short_product_name) + "_autoplay_" + mountName;
        notificationsKey = getString(R.string.short_product_name) + "_notification_" + mountName;
        if (!mountName.isEmpty()) {
            favouriteKey = "favourite_" + mountName;
        } else {
            favouriteKey = "";
        }
        streamNameTextView = rootView.findViewById(R.id.stream_name_textview);
        streamLocationTextView = rootView.findViewById(R.id.stream_location_textview);
        streamNameTextView.setText("");
        streamLocationTextView.setText("");
        final ImageView logoView = rootView.findViewById(R.id.channelLogo);
        // This view exists only in the small-landscape layout, so a non-null value marks that
        // layout for the logo, icon-size and sizing checks.
        smallLandscapeView = rootView.findViewById(R.id.isSmallLandscapeLayout);
        // The logo is loaded only on screens whose smallest width exceeds 320 dp, outside the
        // small-landscape layout, with a non-empty logo URL.
        if (getResources().getConfiguration().smallestScreenWidthDp > 320 && smallLandscapeView == null  && logoUrl != null && !logoUrl.isEmpty()) {
            streamNameTextView.setMaxLines(2);
            final float originalTextSize = streamNameTextView.getTextSize();
            // Example: a 40 px name shrinks to 28 px to make room for the logo; it is allowed two
            // lines.
            streamNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,(float)(originalTextSize*0.7));
            // Load the channel logo; if it fails, hide it and restore the name's text size
            RequestBuilder<Drawable> logoRequest = Glide.with(this).load(logoUrl).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Returning false lets Glide go on and place the drawable into the view.
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false below still lets Glide run its normal failure handling on
                    // the target after the view is hidden.
                    logoView.setVisibility(View.GONE);
                    streamNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,originalTextSize);
                    return false;
                }
            });
            Objects.requireNonNull(logoRequest);
            logoRequest.fitCenter().into(logoView);
        } else {
            if (smallLandscapeView == null) {
                // In the small-landscape layout the logo view keeps its layout-defined visibility;
                // elsewhere it is removed when no logo is loaded.
                logoView.setVisibility(View.GONE);
            }
        }
        // Only the text before the first comma is shown. "Central Mosque, Leeds" becomes "Central
        // Mosque", and a name without commas, even "", is kept whole because split returns it as
        // element 0.
        String[] brokenName = streamName.split(",");
        shortStreamName = brokenName[0];
        streamNameTextView.setText(shortStreamName);
        TextView donateMessageTextView = rootView.findViewById(R.id.donate_message);
        if (donateMessage != null && !donateMessage.isEmpty()) {
            donateMessageTextView.setText(donateMessage);
            donateMessageTextView.setSelected(true);
        } else {
            donateMessageTextView.setVisibility(View.GONE);
        }
        // Counts shown buttons among recordings, donate and salaah times; at three the website
        // button is dropped to leave room.
        int iconCount = 0;
        boolean hasRecordings = false;
        Button recordingsButton = rootView.findViewById(R.id.RecordingsButton);
        // Built-in recordings apply only to the product's own ".uk" streams with a real mount name
        // and no explicit recordings URL. The literal text "null" counts as no mount. An explicit
        // URL of "none" hides the button.
        if (recordingsUrl.isEmpty() && streamUrl.toLowerCase().contains(getString(R.string.short_product_name) + ".uk") && !mountName.isEmpty() && !mountName.equals("null")) {
            iconCount++;
            hasRecordings = true;
            recordingsButton.setOnClickListener(new OpenRecordingsListener(this));
        } else if (!recordingsUrl.isEmpty() && !recordingsUrl.equalsIgnoreCase("none")) {
            iconCount++;
            hasRecordings = true;
            recordingsButton.setOnClickListener(new OpenRecordingsUrlListener(this));
        } else {
            recordingsButton.setVisibility(View.GONE);
        }
        Button donateButton = rootView.findViewById(R.id.DonateButton);
        if (!donateUrl.isEmpty()) {
            iconCount++;
            donateButton.setOnClickListener(new OpenDonateUrlListener(this));
        } else {
            donateButton.setVisibility(View.GONE);
        }
        Button salaahTimesButton = rootView.findViewById(R.id.SalaahTimesButton);
        if (!salaahTimesUrl.isEmpty()) {
            iconCount++;
            salaahTimesButton.setOnClickListener(new OpenSalaahTimesUrlListener(this));
        } else {
            salaahTimesButton.setVisibility(View.GONE);
        }
        Button webButton = rootView.findViewById(R.id.WebsiteButton);

        if ((iconCount >= 3) || ((websiteUrl.toLowerCase().contains(getString(R.string.short_product_name) + ".") || websiteUrl.isEmpty()) && (!websiteUrl.toLowerCase().contains(getString(R.string.short_product_name) + ".") || hasRecordings))) {
               webButton.setVisibility(View.GONE);
        } else {
            webButton.setOnClickListener(new OpenWebsiteUrlListener(this));
        }
        final ImageButton skipPlayback = rootView.findViewById(R.id.skip_playback);
        // Button roles come from the listener classes, which all receive this fragment. The reload
        // button shares the service-stopping path with skip.
        skipPlayback.setOnClickListener(new StopServiceListener(this));
        final ImageButton stopPlayback = rootView.findViewById(R.id.stop_playback);
        stopPlayback.setOnClickListener(new PlaybackIdleListener(this));
        reloadButton = rootView.findViewById(R.id.reloadbutton);
        reloadButton.setOnClickListener(new StopServiceAltListener(this));
        final ConstraintLayout buttonLayout = rootView.findViewById(R.id.buttonlayout);
        // Runs on each layout pass so the four action buttons can be matched in height after their
        // text has been measured.
        buttonLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ButtonHeightSyncListener(buttonLayout, recordingsButton, donateButton, salaahTimesButton, webButton));
        SharedPreferences.Editor e = settingsPrefs.edit();
        // Cleared whenever this screen is built, so a stored request to open favourites
        // automatically is not acted on again.
        e.putBoolean("auto_open_favourites", false);
        e.apply();
        // The request queue is bound to the view's context and is made only after all views that
        // startPlayer touches are assigned.
        requestQueue = Volley.newRequestQueue(rootView.getContext());
        return rootView;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        if (id == R.id.settings) {
                startActivity(new Intent(getActivity(), SettingsMain.class));
                return true;
        } else if (id == R.id.app_info) {
            startActivity(new Intent(getActivity(), AppInfo.class));
            return true;
        } else if (id == R.id.warning_icon) {
            String warningMsg;
            // A missing login status counts as logged out, which selects the logged-out wording.
            // The OK button of the dialog then starts the licence check.
            if (Objects.equals(settingsPrefs.getString("LoggedInStatus","LoggedOut"),"LoggedOut")) {
                warningMsg = getString(R.string.player_autoplay_logged_out_error);
            } else {
                warningMsg = getString(R.string.player_autoplay_deactivated_error);
            }
            showLicenceDialog(warningMsg);
            return true;
        } else if (id == R.id.favourite_add) {
            SharedPreferences.Editor e = settingsPrefs.edit();
            // Marking one channel also sets the global "favourites_enabled" flag. The menu is
            // rebuilt so the add item changes to remove.
            e.putBoolean(favouriteKey,true);
            e.putBoolean("favourites_enabled",true);
            e.apply();
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.favourite_remove) {
            SharedPreferences.Editor e = settingsPrefs.edit();
            e.putBoolean(favouriteKey,false);
            e.apply();
            // After apply() the in-memory values already hold the false just written. The scan
            // therefore sees the current state when deciding whether any favourite is left.
            Map<String, ?> keys = settingsPrefs.getAll();
            boolean parent = false;
            for (Map.Entry<String, ?> entry : keys.entrySet()) {
                // Matches only keys containing "favourite_". "favourites_enabled" and
                // "auto_open_favourites" do not match because an "s" follows "favourite".
                if (entry.getKey().contains("favourite_")) {
                    if (settingsPrefs.getBoolean(entry.getKey(), false)) {
                        parent = true;
                    }
                }
            }
            // Only when no other "favourite_" key is true is the global favourites flag turned
            // off.
            if (!parent) {
                SharedPreferences.Editor e2 = settingsPrefs.edit();
                e2.putBoolean("favourites_enabled",false);
                e2.apply();
            }
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.volume_up) {
            // Volume changes are sent as LogEvents to whatever handles them on the bus; the
            // fragment does not touch the player directly.
            LogEvent event = new LogEvent("VolumeUp");
            EventBus.getDefault()
                    .post(event);
            return true;
        } else if (id == R.id.volume_down) {
            LogEvent event = new LogEvent("VolumeDown");
            EventBus.getDefault()
                    .post(event);
            return true;
        } else if (id == R.id.add_priority) {
            SharedPreferences.Editor e = settingsPrefs.edit();
            // Only one main masjid is stored: writing this mount and description replaces any
            // previous choice.
            e.putString("main_masjid_mount",mountName);
            e.putString("main_masjid_desc",streamName);
            e.apply();
            pb.a_2.c(requireActivity(), "Added " + shortStreamName + " as My Main Masjid. This will override any other Autoplay Masjid. You can only have one Main Masjid.", Toast.LENGTH_LONG).show();
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.remove_priority) {
            SharedPreferences.Editor e = settingsPrefs.edit();
            // Writing null through putString removes the key. Later reads return their default, so
            // onCreateOptionsMenu sees "" and offers the add item again.
            e.putString("main_masjid_mount",null);
            e.putString("main_masjid_desc",null);
            e.apply();
            pb.a_2.c(requireActivity(), "Removed " + shortStreamName + " as My Main Masjid. All autoplay Masjids now have the same priority.", Toast.LENGTH_LONG).show();
            requireActivity().invalidateOptionsMenu();
            return true;
        } else if (id == R.id.web_page) {
            openUrl(websiteUrl);
            return true;
        } else if (id == R.id.share_channel) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The shared text is the web URL resource followed directly by the mount name, so the
            // resource must end where a mount name can be appended.
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.WebURL) + mountName);
            sendIntent.setType("text/plain");
            Intent shareIntent = Intent.createChooser(sendIntent, null);
            startActivity(shareIntent);
        }
        return false;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stopping a delayed autoplay start means leaving the screen cannot begin playback in the
        // background.
        autoplayHandler.removeCallbacks(autoplayRunnable);
        // Nor the wait for another channel's player to go; onResume starts it again if still needed.
        mainHandler.removeCallbacks(serviceWaitRunnable);
      }
    /**
     * Rebuilds the parts that can change while away: the autoplay warning, the location line, the
     * subscription buttons and the playback decision. That decision either starts this channel,
     * shows idle, stops another channel first, or reloads the main screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        int textColour = android.R.color.black;
        ActionBar actionBar = ((AppCompatActivity)requireActivity()).getSupportActionBar();
        Objects.requireNonNull(actionBar);
        actionBar.setTitle("");
        boolean autoplayEnabled = false;
        boolean autoplayWarning = false;
        // The warning checks run only when autoplay is subscribed for this channel; otherwise both
        // flags stay false.
        if (Objects.equals(settingsPrefs.getString(autoplayKey, ""), "Subscribed")) {
            boolean batteryCheck = false;
            // On API 23 and up, not being exempt from battery optimisation counts as a problem for
            // autoplay.
            if (Build.VERSION.SDK_INT >= 23) {
                PowerManager pm = (PowerManager) requireActivity().getSystemService(Context.POWER_SERVICE);
                if (pm != null && !pm.isIgnoringBatteryOptimizations(requireActivity().getPackageName())) {
                    batteryCheck = true;
                }
            }
            Context context = requireActivity();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            boolean popupStatus = prefs.getBoolean("autoplay_popup",true);
            ActivityManager am = (ActivityManager)requireActivity().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // The overlay requirement is checked unless the device is low-RAM on API 29+.
                // There, and when the ActivityManager is missing, only the battery check decides.
                if (!am.isLowRamDevice() || Build.VERSION.SDK_INT < 29) {
                    if (popupStatus) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            autoplayEnabled = Settings.canDrawOverlays(requireActivity());
                        } else {
                            autoplayEnabled = true;
                        }
                    } else {
                        autoplayEnabled = true;
                    }
                    // Example: API 30, normal RAM, popup preference on, no overlay permission
                    // gives autoplayEnabled false and so a warning even when battery is fine.
                    autoplayWarning = batteryCheck || !autoplayEnabled;
                } else {
                    autoplayWarning = batteryCheck;
                }

            } else {
                autoplayWarning = batteryCheck;
            }
        }
        if (autoplayWarning) {
            streamLocationTextView.setText(R.string.autoplay_warning_player);
            // A warning replaces the location text, and tapping it opens the subscription settings
            // instead of the map.
            streamLocationTextView.setTextColor(-65536);
            streamLocationTextView.setOnClickListener(new OpenSubscribeSettingsListener(this));
        } else {
            // Location and ethos are joined on two lines when both exist, and either is shown
            // alone otherwise. With neither, the line is hidden.
            if (location != null && !location.isEmpty() || ethos != null && !ethos.isEmpty()) {
                if (ethos != null && !ethos.isEmpty()) {
                    if (location != null && !location.isEmpty()) {
                        streamLocationTextView.setText(location + "\nOrganisation Ethos: " + ethos);
                    } else {
                        streamLocationTextView.setText("Organisation Ethos: " + ethos);
                    }
                } else {
                    streamLocationTextView.setText(location);
                }
            } else {
                streamLocationTextView.setVisibility(View.GONE);
            }
        }
        if (!autoplayWarning) {
            streamLocationTextView.setTextColor(-16777216); //black
        }
        // The map link is attached only without a warning, with a location to tap, and with a map
        // URL other than empty or "none".
        if (!autoplayWarning && location != null && !location.isEmpty() && !mapUrl.isEmpty() && !mapUrl.equalsIgnoreCase("none")) {
            streamLocationTextView.setOnClickListener(new OpenMapUrlListener(this));
        }
        TextView autoplayTextView = rootView.findViewById(R.id.autoplay_button);
        TextView notificationsTextView = rootView.findViewById(R.id.notifications_button);
        // Subscription buttons exist only for the product's own ".uk" streams unless the channel
        // sets disable_subscription to "Yes". The remaining branches cover four combinations of
        // the two "Subscribed" flags.
        if (!streamUrl.toLowerCase().contains(getString(R.string.short_product_name) + ".uk") || disableSubscription.equals("Yes")) {
            autoplayTextView.setVisibility(View.GONE);
            notificationsTextView.setVisibility(View.GONE);
        } else if(!Objects.equals(settingsPrefs.getString(autoplayKey, ""), "Subscribed") && !Objects.equals(settingsPrefs.getString(notificationsKey, ""), "Subscribed")) {
            autoplayTextView.setText(getString(R.string.enable_autoplay));
            autoplayTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
            autoplayTextView.setOnClickListener(new AutoplayToggleListener(this));
            notificationsTextView.setText(getString(R.string.enable_notifications));
            notificationsTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
            notificationsTextView.setOnClickListener(new SubscribeLiveTopicListener(this));
        } else {
            // With only autoplay subscribed, tapping notifications shows a message from its
            // listener rather than subscribing. When both are subscribed, the last branch offers
            // disable dialogs for each.
            if (Objects.equals(settingsPrefs.getString(autoplayKey, "" ), "Subscribed")) {
                textColour = R.color.SubscribeButtonColour;
                autoplayTextView.setText(getString(R.string.autoplay_enabled_btn));
                autoplayTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
                autoplayTextView.setOnClickListener(new ShowDisableAutoplayDialogListener(this));
                notificationsTextView.setText(getString(R.string.enable_notifications));
                notificationsTextView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black));
                notificationsTextView.setOnClickListener(new DisableAutoplayMessageListener(this));
            } else {
                if (Objects.equals(settingsPrefs.getString(notificationsKey, ""), "Subscribed")) {
                    textColour = R.color.SubscribeButtonColour;
                    autoplayTextView.setText(getString(R.string.enable_autoplay));
                    autoplayTextView.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black));
                    autoplayTextView.setOnClickListener(new DisableNotificationsMessageListener(this));
                    notificationsTextView.setText(getString(R.string.notifications_enabled));
                    notificationsTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
                    notificationsTextView.setOnClickListener(new ShowDisableNotificationsDialogListener(this));
                } else {
                    textColour = R.color.SubscribeButtonColour;
                    autoplayTextView.setText(getString(R.string.autoplay_enabled_btn));
                    autoplayTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
                    autoplayTextView.setOnClickListener(new ShowDisableAutoplayDialogAltListener(this));
                    notificationsTextView.setText(getString(R.string.notifications_enabled));
                    notificationsTextView.setTextColor(ContextCompat.getColor(requireContext(), textColour));
                    notificationsTextView.setOnClickListener(new ShowDisableNotificationsDialogAltListener(this));
                }
            }
        }
        // Both values are read fresh because another screen or the service may have changed them
        // while this fragment was paused.
        String currentlyPlayingUrl = settingsPrefs.getString("currentlyplaying_url", "");
        String selectedUrl = settingsPrefs.getString("streamurl_to_play", "");
        // Only an idle state survives recreation, so rotating while idle keeps the idle message
        // instead of starting playback.
        if (savedPlaybackState != null && (savedPlaybackState.equals("PlaybackIdle"))) {
            playbackState = savedPlaybackState;
        }
        // The selected channel changed since this view was built. MainActivity is relaunched with
        // clear-top so a new player screen is built from the new preferences.
        if (!streamUrl.equals(selectedUrl)) {
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.putExtra("FRAGMENT","PlayerFromFCMAutoplay");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            // Either this channel is the one playing or nothing is playing, so the channel can be
            // resumed or started directly. Otherwise another channel's player is still up.
            if ((currentlyPlayingUrl != null && currentlyPlayingUrl.equalsIgnoreCase(streamUrl)) || PlayerService.player == null) {
                if (playbackState.equals("PlaybackIdle")) {
                    showStatusMessage(getString(R.string.playback_idle));
                } else {
                    startPlayer();
                }
            } else {
                // Asks the other channel's player to stop, then polls every 100 ms until
                // PlayerService.player is null before starting this channel.
                LogEvent event = new LogEvent("StopService");
                EventBus.getDefault()
                        .post(event);
                mainHandler.postDelayed(serviceWaitRunnable, 100);
            }
        }
    }
    @Override
    public void onStart() {
        // Registering here and unregistering in onStop keeps one registration per start; EventBus
        // throws if an object is registered twice. Events are not received while the fragment is
        // stopped.
        super.onStart();
        EventBus.getDefault()
                .register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault()
                .unregister(this);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 5656 is the request code used by showLicenceDialog, so only results of that licence
        // check are handled; a result without data is ignored.
        if (requestCode == 5656&& data != null) {
            String licenceStatus = data.getStringExtra("LICENCESTATUS");
            String licenceErrorMessage = data.getStringExtra("LICENCEMESSAGE");
            // The allowance defaults to 0 when the extra is absent and is only passed on when the
            // count-exceeded message arrives.
            Double licenceAllowance = data.getDoubleExtra("LICENCEALLOWANCE",0);
            if (licenceStatus != null && licenceStatus.equals("Licenced")) {
                pb.a_2.d(requireActivity(), "Status: " + licenceStatus).show();
            } else {
                if (licenceErrorMessage != null) {
                    pb.a_2.b(requireActivity(), getString(R.string.autoplay_activation_failure) + " " + licenceErrorMessage, 1).show();
                    // Only the exact count-exceeded message opens the licence usage review. Any
                    // other error message is just reported.
                    if (licenceErrorMessage.equals(getString(R.string.licence_count_exceeded))) {
                        Intent intent = new Intent(getActivity(), ReviewLicenceUsage.class);
                        intent.putExtra("AutoplayLicenceAllowance",licenceAllowance);
                        startActivity(intent);
                    }
                } else {
                    pb.a_2.b(requireActivity(), getString(R.string.autoplay_activate_error), 1).show();
                }
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the playback state is restored; all channel fields are reread from preferences in
        // onCreateView.
        if (savedInstanceState != null) {
            savedPlaybackState = savedInstanceState.getString("playBackStateSaved");
        }
        // Without this call the fragment would not contribute menu_player items or receive their
        // selections.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_player, menu);
        MenuItem warningIcon = menu.findItem(R.id.warning_icon);
        MenuItem webPage = menu.findItem(R.id.web_page);
        MenuItem addFavourites = menu.findItem(R.id.favourite_add);
        MenuItem removeFavourites = menu.findItem(R.id.favourite_remove);
        MenuItem addPriority = menu.findItem(R.id.add_priority);
        MenuItem removePriority = menu.findItem(R.id.remove_priority);
        MenuItem shareChannel = menu.findItem(R.id.share_channel);
        boolean autoplayEnabled = settingsPrefs.getBoolean("AutoplayActivated",false);
        // The warning icon shows when the channel is subscribed for autoplay but
        // "AutoplayActivated" is false; tapping it opens the licence dialog.
        warningIcon.setVisible(Objects.equals(settingsPrefs.getString(autoplayKey, ""), "Subscribed") && !autoplayEnabled);
        webPage.setVisible(!websiteUrl.isEmpty());
        shareChannel.setVisible(!mountName.isEmpty());
        // Exactly one of add or remove is visible when a favourite key exists, chosen by its
        // stored value. Neither is visible without a mount name.
        if (!favouriteKey.isEmpty()) {
            if (settingsPrefs.getBoolean(favouriteKey, false)) {
                addFavourites.setVisible(false);
                removeFavourites.setVisible(true);
            } else {
                addFavourites.setVisible(true);
                removeFavourites.setVisible(false);
            }
        } else {
            addFavourites.setVisible(false);
            removeFavourites.setVisible(false);
        }
        String mainMasjidMount = settingsPrefs.getString("main_masjid_mount", "");
        // Priority items appear only for an autoplay-subscribed, subscription-enabled channel with
        // autoplay activated. Example: main mount "m1" and this mount "m2" hide remove, leaving
        // add; on "m1" add is hidden.
        if (Objects.equals(settingsPrefs.getString(autoplayKey, ""), "Subscribed") && !disableSubscription.equals("Yes") && autoplayEnabled) {
            if (mainMasjidMount == null || !mainMasjidMount.equals(mountName)) {
                removePriority.setVisible(false);
            } else {
                addPriority.setVisible(false);
           }
        } else {
            addPriority.setVisible(false);
            removePriority.setVisible(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the latest event name so onCreate can restore it after recreation.
        outState.putString("playBackStateSaved", playbackState);
    }

    public final void openUrl(String url) {
        try {
            CustomTabsIntent.Builder customTabsBuilder = new CustomTabsIntent.Builder();
            // ORing in 0xff000000 forces a fully opaque toolbar colour. The same scheme is applied
            // to dark and light modes.
            Integer toolbarColour = ContextCompat.getColor(requireActivity(), R.color.colorPrimary) | 0xff000000;
            CustomTabColorSchemeParams colourScheme = new CustomTabColorSchemeParams.Builder().setToolbarColor(toolbarColour).build();
            customTabsBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, colourScheme);
            customTabsBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_LIGHT, colourScheme);
            customTabsBuilder.setStartAnimations(requireActivity(), R.anim.fadein, R.anim.nothing);
            customTabsBuilder.setExitAnimations(requireActivity(),
                    R.anim.nothing, R.anim.fadeout);
            customTabsBuilder.build().launchUrl(requireActivity(), Uri.parse(url));
        } catch (Exception e) {
            // Any failure to launch a custom tab, such as no browser or a bad URL, falls back to
            // the in-app web screen with the same URL and channel name.
            e.printStackTrace();
            Intent intent = new Intent(getActivity(), WebSiteActivity.class);
            intent.putExtra("STREAMDDESC", shortStreamName);
            intent.putExtra("URL", url);
            startActivity(intent);
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackEvent(PlaybackEvent event) {
        // Stored before the switch, so names not listed below still update playbackState and are
        // saved.
        playbackState = event.name;
        // requireNonNull throws on a null name, so the service must always send named events.
        switch (Objects.requireNonNull(event.name)) {
            case "PlaybackBuffering":
                pb.a_2.c(requireActivity(), "Buffering.", Toast.LENGTH_LONG).show();
                break;
            case "PlayBackError404":
                showStatusMessage(getString(R.string.playback_error404));
                break;
            case "PlaybackEnded":
                showStatusMessage(getString(R.string.streaming_ended));
                // The 20 s retry is re-checked against "AutoplayActivated" when it fires, so it
                // only restarts playback if autoplay is still active.
                autoplayHandler.postDelayed(autoplayRunnable, 20000);
                break;
            case "PlaybackPlaying":
            case "PlaybackPaused":
                // Playing and paused both bind the controls to the existing player through
                // startPlayer's second branch.
                startPlayer();
                break;
            case "PlaybackIdle":
                showStatusMessage(getString(R.string.playback_idle));
                break;
            case "PlayBackError":
                showStatusMessage(getString(R.string.playback_error));
                autoplayHandler.postDelayed(autoplayRunnable, 20000);
                break;
            case "StreamChanged":
                // Same relaunch as onResume uses for a changed selection, so the screen is rebuilt
                // for the new stream.
                Intent intent = new Intent(getActivity(), MainActivity.class);
                intent.putExtra("FRAGMENT","PlayerFromFCMAutoplay");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMetadataEvent(NamedEvent event) {
        // Any NamedEvent posted on the bus is treated as stream metadata and replaces the current
        // text, including an empty name, which clears the line.
        currentMetadata = event.name;
        updateMetadataView();
    }
    /**
     * Static and given the fragment so the button listeners can call back into it; "Yes" goes to
     * UnsubscribeTopicListener, and "No" only closes the dialog.
     */
    public static void showDisableAutoplayDialog(PlayerFragment playerFragment) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(playerFragment.getActivity());
        dialogBuilder.setMessage("Would you like to disable autoplay (scanning) for this channel?");
        dialogBuilder.setPositiveButton("Yes",
                new UnsubscribeTopicListener(playerFragment));
        dialogBuilder.setNegativeButton("No", new DismissOnlyListener());
        dialogBuilder.show();
    }
    /**
     * Informational dialog with a single Cancel button and no action.
     */
    public static void showMessageDialog(PlayerFragment playerFragment, String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(playerFragment.getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setNegativeButton("Cancel", new DismissDialogAltListener());
        dialogBuilder.show();
    }
    /**
     * "Yes" hands the fragment to UnsubscribeLiveTopicListener; "No" only closes the dialog.
     */
    public static void showDisableNotificationsDialog(PlayerFragment playerFragment) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(playerFragment.getActivity());
        dialogBuilder.setMessage("Would you like to disable live notifications for this channel?");
        dialogBuilder.setPositiveButton("Yes",
                new UnsubscribeLiveTopicListener(playerFragment));
        dialogBuilder.setNegativeButton("No", new DismissDialogOkListener());
        dialogBuilder.show();
    }
    public final void showLicenceDialog(String message) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(message);
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), LicenceCheck.class);
                // Started for a result with request code 5656 so onActivityResult can report the
                // licence outcome and open the usage review when the count is exceeded.
                startActivityForResult(intent, 5656);
            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DismissOnClickListener());
        dialogBuilder.show();
    }
}
