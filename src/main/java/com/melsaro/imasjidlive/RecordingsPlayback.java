package com.melsaro.imasjidlive;

import com.google.android.exoplayer2.util.Util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.callbacks.PlaybackEvent;

import com.google.android.exoplayer2.ui.PlayerControlView;

import androidx.core.text.HtmlCompat;

import java.util.Objects;

import com.google.android.exoplayer2.ExoPlayer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordingsPlayback extends AppCompatActivity {
    /**
     * Receives the service's player once the ready event arrives; until then it has none.
     */
    public PlayerControlView playerControlView;
    /**
     * Text sent by the share item; null when the recording had no web_url.
     */
    public String webUrl;
    public TextView titleView;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.fadein, R.anim.nothing);
        setContentView(R.layout.activity_recordings_playback);
        Intent intent = getIntent();
        String streamUrl = intent.getStringExtra("STREAMURL");
        String streamDescription = intent.getStringExtra("STREAMDDESC");
        String recDate = intent.getStringExtra("DATE");
        String recTime = intent.getStringExtra("TIME");
        webUrl = intent.getStringExtra("WEB_URL");
        String recTitle = intent.getStringExtra("TITLE");
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        // Set title
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(streamDescription);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        playerControlView = (PlayerControlView) findViewById(R.id.player_control_view);
        String playerTitle;
        // Title precedence is the recording title, then Recording from plus the date, then a fixed
        // label. RecordingsBrowser sends an empty title for untitled entries, so those take the
        // date form.
        if (recTitle != null && !recTitle.isEmpty()) {
            playerTitle = recTitle;
        } else if (recDate != null && !recDate.isEmpty()) {
            playerTitle = "Recording from " + recDate;
        } else {
            playerTitle = "Untitled Recording";
        }
        Intent playbackIntent = new Intent(this, RecordingsPlaybackService.class);
        playbackIntent.putExtra("STREAMURL", streamUrl);
        playbackIntent.putExtra("STREAMDDESC", streamDescription);
        playbackIntent.putExtra("TITLE", playerTitle);
        // Util.startForegroundService starts the service as a foreground service on platform
        // versions that require it, and as a normal service otherwise.
        Util.startForegroundService(this, playbackIntent);
        // The URL must be present. Its last path segment, minus the extension, becomes the shown
        // name: for …/abc.mp3 the name is abc, then Abc. An empty segment, as from a URL ending in
        // a slash, makes substring(0, 1) throw.
        String streamName = Objects.requireNonNull(streamUrl);
        streamName = streamName.substring(streamName.lastIndexOf('/') + 1);
        if (streamName.contains(".")) {
            streamName = streamName.substring(0, streamName.lastIndexOf('.'));
        }
        // Capitalise the first letter of the stream name
        streamName = streamName.substring(0, 1).toUpperCase() + streamName.substring(1);
        String infoText = "<b>Now Playing: </b>" + streamName;
        // Now Playing is shown only when the date or the time is missing; when both are known they
        // replace it.
        if (recTime != null && recDate != null && !recDate.isEmpty() && !recTime.isEmpty()) {
            // show the date and time of the recording when both are known
            infoText = "<b>Recording Date:  </b>" + recDate + "<br><b>Recording Time:  </b>" + recTime;
        }
        final TextView infoTextBox = (TextView) findViewById(R.id.InfoBox);
        infoTextBox.setText(HtmlCompat.fromHtml(infoText, HtmlCompat.FROM_HTML_MODE_LEGACY));
        // Recording Title
        this.titleView = (TextView) findViewById(R.id.recordingTitleTextView);
        // Landscape uses one scrolling marquee line, which runs only while the view is selected;
        // portrait wraps and ends with an ellipsis.
        if (recTitle != null && !recTitle.isEmpty()) {
            int curOrientation = this.getResources().getConfiguration().orientation;
            if (curOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.titleView.setSingleLine(true);
                this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                this.titleView.setSelected(true);
            } else {
                this.titleView.setSingleLine(false);
                this.titleView.setEllipsize(TextUtils.TruncateAt.END);
            }
            this.titleView.setText(recTitle);
        } else {
            // Without a title the view is removed from the layout rather than left blank.
            this.titleView.setVisibility(View.GONE);
        }
        // Copyright note for recordings
        final TextView copyRightText = (TextView) findViewById(R.id.copyrightBox);
        copyRightText.setText("Recordings are subject to copyright laws and published for personal use only. " +
                "Please check with " + streamDescription + " if you wish to utilise " +
                "this recording for any other purpose."
        );
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Respond to the action bar's Up/Home button
            finish();
            return true;
        } else if (itemId == R.id.volume_down) {
            // Moves the music stream one step and shows the system volume UI; a null AudioManager
            // makes the item do nothing.
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        } else if (itemId == R.id.volume_up) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            }
            return true;
        } else if (itemId == R.id.share_icon) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, webUrl);
            sendIntent.setType("text/plain");
            // A null chooser title leaves the system's default heading on the share sheet.
            startActivity(Intent.createChooser(sendIntent, null));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onBackPressed() {
        // Back stops the playback service as well as closing the screen; onDestroy repeats the
        // stop.
        super.onBackPressed();
        Intent intent = new Intent(this, RecordingsPlaybackService.class);
        stopService(intent);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_recordings_player, menu);
        return true;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Register to listen to EventBus events
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so events posted while the
        // activity is stopped are not delivered to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        Intent intent = new Intent(this, RecordingsPlaybackService.class);
        stopService(intent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlaybackEvent(PlaybackEvent event) {
        if ("RecordingPlaybackReady".equals(event.name)) {
            // Event sent when Playback Service successfully prepared the player
            ExoPlayer exoPlayer = RecordingsPlaybackService.player;
            if (exoPlayer != null) {
                this.playerControlView.setPlayer(exoPlayer);
            }
        }
    }

    /*
     * Add an animation when pausing activity
     */
    @Override
    public final void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.nothing, R.anim.fadeout);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeats the orientation styling from onCreate; orientation values other than landscape
        // and portrait leave the title as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.titleView.setSingleLine(true);
            this.titleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.titleView.setSelected(true);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.titleView.setSingleLine(false);
            this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
