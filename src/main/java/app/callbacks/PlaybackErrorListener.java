package app.callbacks;

import android.media.AudioManager;

import com.melsaro.imasjidlive.R;
import com.melsaro.imasjidlive.RecordingsPlaybackService;

import java.util.List;
import java.util.Objects;

import k4.a1_2;
import k4.b1_2;
import k4.n0_2;
import k4.o0_2;
import k4.o1_2;
import k4.y0_2;

/**
 * Only errors and ready state are handled; every other player callback is ignored on purpose.
 */
public final class PlaybackErrorListener implements b1_2.c_2 {
    public final RecordingsPlaybackService service;

    @Override
    public final void D(b6.o_2 cues) {
    }

    @Override
    public final void E(int timelineChangeReason) {
    }

    @Override
    public final void F(boolean targetPlayWhenReady, int playbackState) {
    }

    @Override
    public final void G(int repeatMode) {
    }

    @Override
    public final void H(l5.e0_2 result, x5.j_2 manifest) {
    }

    @Override
    public final void K(b1_2 player, b1_2.b_2 events) {
    }

    @Override
    public final void M(b1_2.a_2 availableCommands) {
    }

    @Override
    public final void O(o1_2 params) {
    }

    @Override
    public final void P(boolean media3Extension) {
    }

    @Override
    public final void S(b1_2.d_2 oldPosition, b1_2.d_2 newPosition, int reason) {
    }

    @Override
    public final void W(int positionDiscontinuityReason) {
    }

    @Override
    public final void X(boolean shuffleModeEnabled, int reason) {
    }

    @Override
    public final void b0(y0_2 error) {
        Throwable cause = error.getCause();
        if (cause instanceof z5.r_2) {
            // For the z5.t_2 case, 404 gets its own message, another nonzero code is shown after a
            // generic text, and zero shows the generic text alone.
            if (cause instanceof z5.t_2) {
                int statusCode = ((z5.t_2) cause).r;
                if (statusCode == 404) {
                    uc.b_2.b().f(new PlaybackEvent("RecordingPlayBackError"));
                    RecordingsPlaybackService recordingsPlaybackService = this.service;
                    pb.a_2.b(recordingsPlaybackService, recordingsPlaybackService.getString(R.string.play_back_error_404), 1).show();
                } else if (statusCode != 0) {
                    uc.b_2.b().f(new PlaybackEvent("RecordingPlayBackError"));
                    RecordingsPlaybackService recordingsPlaybackService2 = this.service;
                    pb.a_2.b(recordingsPlaybackService2, recordingsPlaybackService2.getString(R.string.play_back_error_with_code) + " " + statusCode, 1).show();
                } else {
                    uc.b_2.b().f(new PlaybackEvent("RecordingPlayBackError"));
                    RecordingsPlaybackService recordingsPlaybackService3 = this.service;
                    pb.a_2.b(recordingsPlaybackService3, recordingsPlaybackService3.getString(R.string.play_back_error), 1).show();
                }
            } else {
                uc.b_2.b().f(new PlaybackEvent("RecordingPlayBackError"));
                Throwable innerCause = cause.getCause();
                // Without an inner cause the event is still posted but no toast appears.
                if (innerCause == null) {
                    return;
                }
                RecordingsPlaybackService recordingsPlaybackService4 = this.service;
                pb.a_2.b(recordingsPlaybackService4, recordingsPlaybackService4.getString(R.string.play_back_error) + " " + innerCause, 1).show();
            }
        }
    }

    @Override
    public final void c() {
    }

    @Override
    public final void c0(k4.n_2 info) {
    }

    @Override
    public final void d0(boolean canAdvance) {
    }

    @Override
    public final void e0(int width, int height) {
    }

    @Override
    public final void f0(m4.d_2 audioAttributes) {
    }

    @Override
    public final void g() {
    }

    @Override
    public final void g0(a1_2 playWhenReady) {
    }

    @Override
    public final void h() {
    }

    @Override
    public final void i(boolean playbackState) {
    }

    @Override
    public final void i0(n0_2 item, int reason) {
    }

    @Override
    public final void k(List segmentIndex) {
    }

    @Override
    public final void k0(o0_2 metadata) {
    }

    @Override
    public final void l(int shuffleModeEnabledOld) {
    }

    @Override
    public final void l0(int value, boolean flag) {
    }

    @Override
    public final void n0(boolean s) {
        if (RecordingsPlaybackService.player.h() == 3) {
            uc.b_2.b().f(new PlaybackEvent("RecordingPlaybackReady"));
            // The volume hint appears only when the flag passed in is true.
            if (s) {
                AudioManager am = (AudioManager) this.service.getSystemService("audio");
                Objects.requireNonNull(am);
                // Suggest turning the volume up when the music stream is below 10% of its maximum
                if ((am.getStreamVolume(3) * 100) / am.getStreamMaxVolume(3) < 10) {
                    RecordingsPlaybackService recordingsPlaybackService = this.service;
                    pb.a_2.c(recordingsPlaybackService, recordingsPlaybackService.getString(R.string.player_increase_volume), 1).show();
                }
            }
        }
    }

    @Override
    public final void p() {
    }

    public PlaybackErrorListener(RecordingsPlaybackService service) {
        this.service = service;
    }

    @Override
    public final void w(y0_2 error) {
    }

    @Override
    public final void z(c5.a_2 cueGroup) {
    }
}
