/*
 * Converts a resource of type Z into a resource of type R under load options.
 */
package transcode;

import load.Options;

import engine.Resource;

public interface Transcoder<Z, R> {
   Resource<R> transcode(Resource<Z> resource, Options options);
}
