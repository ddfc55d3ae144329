/*
 * Player listener for the recordings service that reacts to two events and leaves every other
 * callback empty. When a player error is caused by an HTTP data-source failure, it posts a
 * "RecordingPlayBackError" PlaybackEvent on the default EventBus and shows a long message. When
 * isPlaying changes in the ready state, it posts "RecordingPlaybackReady" and, while playing,
 * warns if the music volume is low. The service supplies strings, the audio manager and the
 * context for messages, while the player itself is read from the static
 * RecordingsPlaybackService.player.
 */
package app.callbacks;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Toast;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.RecordingsPlaybackService;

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
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.video.VideoSize;

import org.greenrobot.eventbus.EventBus;

public final class PlaybackErrorListener implements Player.Listener {
    /**
     * Source of strings, the audio manager and the context for every message shown.
     */
    public final RecordingsPlaybackService service;

    /**
     * Empty overrides here and further down leave these player events with no effect.
     */
    @Override
    public final void onVideoSizeChanged(VideoSize videoSize) {
    }

    @Override
    public final void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public final void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    }

    @Override
    public final void onRepeatModeChanged(int repeatMode) {
    }


    /**
     * onEvents is empty as well, so each reaction lives only in its own specific callback.
     */
    @Override
    public final void onEvents(Player player, Player.Events events) {
    }

    @Override
    public final void onAvailableCommandsChanged(Player.Commands availableCommands) {
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
    }

    @Override
    public final void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public final void onPositionDiscontinuity(int reason) {
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
    }

    /**
     * Errors whose cause is not an HttpDataSourceException post no event and show nothing.
     */
    @Override
    public final void onPlayerError(PlaybackException error) {
        Throwable cause = error.getCause();
        if (cause instanceof HttpDataSource.HttpDataSourceException) {
            // For InvalidResponseCodeException, 404 gets its own message, another nonzero code is shown after a
            // generic text, and zero shows the generic text alone.
            if (cause instanceof HttpDataSource.InvalidResponseCodeException) {
                // For example, 503 yields the with-code text followed by " 503".
                int statusCode = ((HttpDataSource.InvalidResponseCodeException) cause).responseCode;
                if (statusCode == 404) {
                    EventBus.getDefault().post(new PlaybackEvent("RecordingPlayBackError"));
                    pb.a_2.b(this.service, this.service.getString(R.string.play_back_error_404), Toast.LENGTH_LONG).show();
                } else if (statusCode != 0) {
                    EventBus.getDefault().post(new PlaybackEvent("RecordingPlayBackError"));
                    pb.a_2.b(this.service, this.service.getString(R.string.play_back_error_with_code) + " " + statusCode, Toast.LENGTH_LONG).show();
                } else {
                    EventBus.getDefault().post(new PlaybackEvent("RecordingPlayBackError"));
                    pb.a_2.b(this.service, this.service.getString(R.string.play_back_error), Toast.LENGTH_LONG).show();
                }
            } else {
                // The event is posted before the inner-cause check, so subscribers learn of the
                // error even when no message follows.
                EventBus.getDefault().post(new PlaybackEvent("RecordingPlayBackError"));
                Throwable innerCause = cause.getCause();
                // Without an inner cause no message is shown; otherwise the inner cause's toString
                // is appended to the generic text.
                if (innerCause == null) {
                    return;
                }
                pb.a_2.b(this.service, this.service.getString(R.string.play_back_error) + " " + innerCause, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public final void onRenderedFirstFrame() {
    }

    @Override
    public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
    }

    @Override
    public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
    }

    @Override
    public final void onSurfaceSizeChanged(int width, int height) {
    }

    @Override
    public final void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    @Override
    public final void onSeekBackIncrementChanged(long seekBackIncrementMs) {
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public final void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
    }

    @Override
    public final void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public final void onMediaItemTransition(MediaItem item, int reason) {
    }

    @Override
    public final void onCues(List cues) {
    }

    @Override
    public final void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
    }

    @Override
    public final void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public final void onDeviceVolumeChanged(int volume, boolean muted) {
    }

    /**
     * Runs on every isPlaying change, but acts only while the player state is STATE_READY.
     */
    @Override
    public final void onIsPlayingChanged(boolean isPlaying) {
        if (RecordingsPlaybackService.player.getPlaybackState() == Player.STATE_READY) {
            // Posted both when playback starts and when it stops in the ready state.
            EventBus.getDefault().post(new PlaybackEvent("RecordingPlaybackReady"));
            if (isPlaying) {
                AudioManager am = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
                // Throws if the audio service is unavailable, instead of skipping the volume
                // check.
                Objects.requireNonNull(am);
                // Suggest turning the volume up when the music stream is below 10% of its maximum
                if ((am.getStreamVolume(AudioManager.STREAM_MUSIC) * 100) / am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < 10) {
                    // The percentage uses integer division. Volume 1 of 15 gives 6, which warns; 2
                    // of 15 gives 13, which does not.
                    pb.a_2.c(this.service, this.service.getString(R.string.player_increase_volume), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
    }

    public PlaybackErrorListener(RecordingsPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void onPlayerErrorChanged(PlaybackException error) {
    }

    @Override
    public final void onMetadata(Metadata metadata) {
    }
}
