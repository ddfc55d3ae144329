/*
 * Turns a bitmap resource into a resource holding its compressed bytes, using JPEG at quality 100
 * set by the only constructor.
 */
package transcode;

import android.graphics.Bitmap;

import load.Options;

import java.io.ByteArrayOutputStream;

import engine.Resource;

import bytes.BytesResource;

public final class BitmapBytesTranscoder implements Transcoder<Bitmap, byte[]> {
   public final Bitmap.CompressFormat format;
   public final int quality;

   public BitmapBytesTranscoder() {
      this.format = Bitmap.CompressFormat.JPEG;
      this.quality = 100;
   }

   @Override
   public final Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      resource.get().compress(this.format, this.quality, stream);
      // The input resource is recycled only after compress has written all bytes into the stream.
      resource.recycle();
      return new BytesResource(stream.toByteArray());
   }
}
