/*
 * Registers a decoder for the audio/mpeg type with Robolectric's shadow codec list. It also gives
 * the shadow codec a config whose input and output buffers are 4096 bytes and whose handler copies
 * each input buffer to the output unchanged.
 */
package com.melsaro.imasjidlive;

import android.media.MediaFormat;

import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Robolectric has no audio decoders: registers one for MP3 so ExoPlayer enables the audio track. */
public final class FakeMp3Decoder {
    private FakeMp3Decoder() {
    }

    public static void register() {
        MediaFormat f = new MediaFormat();
        f.setString(MediaFormat.KEY_MIME, "audio/mpeg");
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("fake.mp3.decoder").setIsEncoder(false)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(f).setIsEncoder(false).build()).build());
        ShadowMediaCodec.addDecoder("fake.mp3.decoder", new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
    }
}
