/*
 * Turns ExoPlayer events into PlayerService state. Stream metadata entries overwrite
 * service.metadata and republish it. HTTP load failures and changes in whether playback runs
 * become PlaybackEvent posts on the default EventBus, plus a "PlaybackStatus" string saved in the
 * service's preferences. Errors, idle and ended release the player and stop the service, and ended
 * may first start ScanAutoplayChannels. Only onMetadata, onPlayerError and onIsPlayingChanged act;
 * every other override is empty.
 */
package app.callbacks;

import static java.net.HttpURLConnection.HTTP_NOT_FOUND;
import static java.net.HttpURLConnection.HTTP_UNAUTHORIZED;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.Toast;

import com.melsaro.imasjidlive.PlayerService;
import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.ScanAutoplayChannels;

import java.util.List;
import java.util.Objects;

import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.icy.IcyHeaders;
import com.google.android.exoplayer2.metadata.icy.IcyInfo;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoSize;

import org.greenrobot.eventbus.EventBus;

public final class PlayerEventListener implements Player.Listener {
    public final PlayerService service;

    public PlayerEventListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void onMetadata(Metadata metadata) {
        // Each matching entry overwrites service.metadata and publishes again, so when one
        // Metadata holds both an IcyInfo and an IcyHeaders entry, the later one wins and
        // publishMetadata runs twice. Entries of any other type are skipped.
        for (int i = 0, length = metadata.length(); i < length; i++) {
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof IcyInfo) {
                IcyInfo icyInfo = (IcyInfo) entry;

                // A null or empty title clears the stored metadata to "" rather than keeping the
                // previous value.
                if (icyInfo.title != null && !icyInfo.title.isEmpty()) {
                    service.metadata = icyInfo.title;
                } else {
                    service.metadata = "";
                }

                service.publishMetadata();
            }
            else if (entry instanceof IcyHeaders) {
                IcyHeaders icyHeaders = (IcyHeaders) entry;

                // Same rule as above for the other entry type, using its name field instead of title.
                if (icyHeaders.name != null && !icyHeaders.name.isEmpty()) {
                    service.metadata = icyHeaders.name;
                } else {
                    service.metadata = "";
                }

                service.publishMetadata();
            }
        }
    }

    /**
     * This and the other empty overrides ignore their events, so a state change that does not flip
     * isPlaying is never acted on in this class.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }


    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onEvents(Player player, Player.Events events) {
    }

    @Override
    public final void onCues(List cues) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    /**
     * Only failures whose cause is an HttpDataSourceException are handled here; any other playback error is ignored
     * and the service keeps running.
     */
    @Override
    public final void onPlayerError(PlaybackException playbackException) {
        final Throwable cause = playbackException.getCause();
        if (cause instanceof HttpDataSource.HttpDataSourceException) {
            final HttpDataSource.HttpDataSourceException e = (HttpDataSource.HttpDataSourceException) cause;
            if (e instanceof HttpDataSource.InvalidResponseCodeException) {
                // The player is released before the event is posted, so anything reacting to the
                // event sees the player already released.
                service.releasePlayer();

                final int responseCode = ((HttpDataSource.InvalidResponseCodeException) e).responseCode;

                final String PLAYBACK_STATUS;
                // Both 404 and 401 map to the "PlayBackError404" status; any other code maps to
                // "PlayBackError".
                if (responseCode != HTTP_NOT_FOUND && responseCode != HTTP_UNAUTHORIZED) {
                    // A zero code gets no message. For any other code, the string resource text
                    // plus a space and the code (a 503 gives "<text> 503") is passed to pb.a_2.b,
                    // and show() is called on the result.
                    if (responseCode != 0) {
                        pb.a_2.b(service, service.getString(R.string.play_back_error_with_code) + " " + responseCode, Toast.LENGTH_LONG).show();
                    }

                    PLAYBACK_STATUS = "PlayBackError";
                    EventBus.getDefault().post(new PlaybackEvent("PlayBackError"));
                }
                else {
                    PLAYBACK_STATUS = "PlayBackError404";
                    EventBus.getDefault().post(new PlaybackEvent("PlayBackError404"));
                }

                // apply() writes the status asynchronously, so a reader in the same process sees
                // it at once, but it may not be on disk yet.
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", PLAYBACK_STATUS);
                editor.apply();
            }
            else {
                service.releasePlayer();

                EventBus.getDefault().post(new PlaybackEvent("PlayBackError"));
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", "PlayBackError");
                editor.apply();

                // The message appends the nested cause's toString(); with no nested cause, nothing
                // is shown, though the status and event are still written.
                if (e.getCause() != null) {
                    pb.a_2.b(service, service.getString(R.string.play_back_error) + " " + e.getCause(), Toast.LENGTH_LONG).show();
                }
            }
            // Reached from both HTTP branches: after any HttpDataSourceException the service
            // stops.
            service.stopSelf();
        }
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException playbackException) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    /**
     * Maps the player state to an event and the persisted PlaybackStatus; ready, buffering, idle and ended are
     * handled, any other state changes nothing.
     */
    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        final String PLAYBACK_STATUS;
        final PlaybackEvent event;

        // The state is read from the static PlayerService.player, not from a callback argument, so
        // that player must still be set when this runs.
        if (PlayerService.player.getPlaybackState() == Player.STATE_READY) {
            if (isPlaying) {
                EventBus.getDefault().post(new PlaybackEvent("PlaybackPlaying"));
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", "PlaybackPlaying");
                editor.apply();

                // Warn when the media volume is below 10 percent.
                final AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                Objects.requireNonNull(audioManager);
                // Integer arithmetic: with a maximum of 15, a volume of 1 gives 100/15 = 6 and
                // warns, while 2 gives 200/15 = 13 and does not.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < 10) {
                    pb.a_2.c(service, service.getString(R.string.player_increase_volume), Toast.LENGTH_LONG).show();
                }
                // Returns so that the shared post and save at the end do not run a second time for
                // the playing case.
                return;
            }
            else {
                event = new PlaybackEvent("PlaybackPaused");
                PLAYBACK_STATUS = "PlaybackPaused";
            }
        }
        else if (PlayerService.player.getPlaybackState() == Player.STATE_BUFFERING) {
            event = new PlaybackEvent("PlaybackBuffering");
            PLAYBACK_STATUS = "PlaybackBuffering";
        }
        else if (PlayerService.player.getPlaybackState() == Player.STATE_IDLE) {
            // Idle is treated as terminal: the player is released and the service stops, and no
            // restart is attempted here.
            service.releasePlayer();
            EventBus.getDefault().post(new PlaybackEvent("PlaybackIdle"));
            final SharedPreferences.Editor editor = service.preferences.edit();
            editor.putString("PlaybackStatus", "PlaybackIdle");
            editor.apply();
            service.stopSelf();
            return;
        }
        else if (PlayerService.player.getPlaybackState() == Player.STATE_ENDED) {
            service.releasePlayer();
            EventBus.getDefault().post(new PlaybackEvent("PlaybackEnded"));
            final SharedPreferences.Editor editor = service.preferences.edit();
            editor.putString("PlaybackStatus", "PlaybackEnded");
            editor.apply();

            // Autoplay is off unless the preference is present and true. ScanAutoplayChannels is
            // started as a foreground service before this service stops itself.
            if (service.preferences.getBoolean("AutoplayActivated", false)) {
                final Intent scanAutoplayChannelsIntent = new Intent(service, ScanAutoplayChannels.class);
                Util.startForegroundService(service, scanAutoplayChannelsIntent);
            }
            service.stopSelf();
            return;
        }
        else {
            // Any other state leaves event and status unassigned and changes nothing.
            return;
        }

        // Only the paused and buffering paths reach this point, and both assign event and
        // PLAYBACK_STATUS first.
        EventBus.getDefault().post(event);
        final SharedPreferences.Editor editor = service.preferences.edit();
        editor.putString("PlaybackStatus", PLAYBACK_STATUS);
        editor.apply();
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem mediaItem, int reason) {
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }
}
