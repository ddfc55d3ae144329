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

import k4.a1_2;
import k4.b1_2;
import k4.n0_2;
import k4.o0_2;
import k4.o1_2;
import k4.y0_2;

public final class PlayerEventListener implements b1_2.c_2 {
    public final PlayerService service;

    public PlayerEventListener(PlayerService service) {
        this.service = service;
    }

    @Override
    public final void z(c5.a_2 metadata) {
        // Every metadata entry is inspected, so several matching entries publish several times and
        // the last one wins.
        for (int i = 0, length = metadata.p.length; i < length; i++) {
            c5.a_2.b_2 entry = metadata.p[i];
            if (entry instanceof g5.c_2) {
                g5.c_2 icyInfo = (g5.c_2) entry;

                // A null or empty value is stored as an empty string, so service.metadata is never
                // null after this.
                if (icyInfo.q != null && !icyInfo.q.isEmpty()) {
                    service.metadata = icyInfo.q;
                } else {
                    service.metadata = "";
                }

                service.publishMetadata();
            }
            else if (entry instanceof g5.b_2) {
                g5.b_2 icyInfo = (g5.b_2) entry;

                // Same rule as above for the other entry type, using its r field instead of q.
                if (icyInfo.r != null && !icyInfo.r.isEmpty()) {
                    service.metadata = icyInfo.r;
                } else {
                    service.metadata = "";
                }

                service.publishMetadata();
            }
        }
    }

    @Override
    public final void D(b6.o_2 trackSelectionArray) {
    }

    @Override
    public final void W(int repeatMode) {
    }

    @Override
    public final void F(boolean playWhenReady, int playbackState) {
    }

    @Override
    public final void H(l5.e0_2 trackGroups, x5.j_2 trackSelections) {
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c0(k4.n_2 playbackParameters) {
    }

    @Override
    public final void K(b1_2 player, b1_2.b_2 events) {
    }

    @Override
    public final void k(List cues) {
    }

    @Override
    public final void f0(m4.d_2 audioAttributes) {
    }

    @Override
    public final void P(boolean isLoading) {
    }

    @Override
    public final void g0(a1_2 mediaMetadata) {
    }

    @Override
    public final void X(boolean playWhenReady, int reason) {
    }

    @Override
    public final void M(b1_2.a_2 events) {
    }

    @Override
    public final void G(int repeatMode) {
    }

    @Override
    public final void l(int playbackSuppressionReason) {
    }

    /**
     * Only failures whose cause is a z5.r_2 are handled here; any other playback error is ignored
     * and the service keeps running.
     */
    @Override
    public final void b0(y0_2 playbackException) {
        final Throwable cause = playbackException.getCause();
        if (cause instanceof z5.r_2) {
            final z5.r_2 e = (z5.r_2) cause;
            if (e instanceof z5.t_2) {
                // The player is released before the status is published, so listeners never see an
                // error status while it still holds resources.
                service.releasePlayer();

                final int responseCode = ((z5.t_2) e).r;

                final String PLAYBACK_STATUS;
                // 404 and 401 are both reported as PlayBackError404; every other code falls into
                // the generic branch.
                if (responseCode != HTTP_NOT_FOUND && responseCode != HTTP_UNAUTHORIZED) {
                    // A response code of 0 skips the toast but still records the generic error.
                    if (responseCode != 0) {
                        pb.a_2.b(service, service.getString(R.string.play_back_error_with_code) + " " + responseCode, Toast.LENGTH_LONG).show();
                    }

                    PLAYBACK_STATUS = "PlayBackError";
                    uc.b_2.b().f(new PlaybackEvent("PlayBackError"));
                }
                else {
                    PLAYBACK_STATUS = "PlayBackError404";
                    uc.b_2.b().f(new PlaybackEvent("PlayBackError404"));
                }

                // The status is persisted with apply(), so the write is asynchronous and a reader
                // right after may still see the previous value.
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", PLAYBACK_STATUS);
                editor.apply();
            }
            else {
                service.releasePlayer();

                uc.b_2.b().f(new PlaybackEvent("PlayBackError"));
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", "PlayBackError");
                editor.apply();

                // The toast is shown only when the error has a cause; the status is recorded
                // either way.
                if (e.getCause() != null) {
                    pb.a_2.b(service, service.getString(R.string.play_back_error) + " " + e.getCause(), Toast.LENGTH_LONG).show();
                }
            }
            // Both branches end by stopping the service, so a handled error always ends the
            // session.
            service.stopSelf();
        }
    }

    @Override
    public final void w(y0_2 playbackException) {
    }

    @Override
    public final void l0(int volume, boolean muted) {
    }

    @Override
    public final void d0(boolean audioBecomingNoisy) {
    }

    @Override
    public final void g() {
    }

    @Override
    public final void k0(o0_2 metadata) {
    }

    /**
     * Maps the player state to an event and the persisted PlaybackStatus; 3, 2, 1 and 4 are
     * handled, any other state changes nothing.
     */
    @Override
    public final void n0(boolean isPlaying) {
        final String PLAYBACK_STATUS;
        final PlaybackEvent event;

        if (PlayerService.player.h() == 3) {
            if (isPlaying) {
                uc.b_2.b().f(new PlaybackEvent("PlaybackPlaying"));
                final SharedPreferences.Editor editor = service.preferences.edit();
                editor.putString("PlaybackStatus", "PlaybackPlaying");
                editor.apply();

                // Warn when the media volume is below 10 percent.
                final AudioManager audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
                Objects.requireNonNull(audioManager);
                // Integer math: volume 1 of max 15 gives 100 / 15 = 6, which is below 10 and
                // warns. A maximum of 0 would throw.
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < 10) {
                    pb.a_2.c(service, service.getString(R.string.player_increase_volume), Toast.LENGTH_LONG).show();
                }
                // Returning here skips the shared publish at the end, because playing has already
                // been published above.
                return;
            }
            else {
                event = new PlaybackEvent("PlaybackPaused");
                PLAYBACK_STATUS = "PlaybackPaused";
            }
        }
        else if (PlayerService.player.h() == 2) {
            event = new PlaybackEvent("PlaybackBuffering");
            PLAYBACK_STATUS = "PlaybackBuffering";
        }
        else if (PlayerService.player.h() == 1) {
            // The idle state releases the player and stops the service instead of waiting for more
            // input.
            service.releasePlayer();
            uc.b_2.b().f(new PlaybackEvent("PlaybackIdle"));
            final SharedPreferences.Editor editor = service.preferences.edit();
            editor.putString("PlaybackStatus", "PlaybackIdle");
            editor.apply();
            service.stopSelf();
            return;
        }
        else if (PlayerService.player.h() == 4) {
            service.releasePlayer();
            uc.b_2.b().f(new PlaybackEvent("PlaybackEnded"));
            final SharedPreferences.Editor editor = service.preferences.edit();
            editor.putString("PlaybackStatus", "PlaybackEnded");
            editor.apply();

            // Autoplay scanning starts only after the ended status is saved, and the service stops
            // whether or not the scan starts.
            if (service.preferences.getBoolean("AutoplayActivated", false)) {
                final Intent scanAutoplayChannelsIntent = new Intent(service, ScanAutoplayChannels.class);
                a6.a0_2.H(service, scanAutoplayChannelsIntent);
            }
            service.stopSelf();
            return;
        }
        else {
            // Unhandled states return before the shared publish, because event and PLAYBACK_STATUS
            // are unset on this path.
            return;
        }

        uc.b_2.b().f(event);
        final SharedPreferences.Editor editor = service.preferences.edit();
        editor.putString("PlaybackStatus", PLAYBACK_STATUS);
        editor.apply();
    }

    @Override
    public final void h() {
    }

    @Override
    public final void e0(int width, int height) {
    }

    @Override
    public final void S(b1_2.d_2 oldPosition, b1_2.d_2 newPosition, int reason) {
    }

    @Override
    public final void i0(n0_2 timeline, int reason) {
    }

    @Override
    public final void p() {
    }

    @Override
    public final void i(boolean shuffleModeEnabled) {
    }

    @Override
    public final void O(o1_2 mediaMetadata) {
    }

    @Override
    public final void E(int reason) {
    }
}
