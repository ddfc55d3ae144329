/*
 * Bundles many unrelated callbacks into one class whose instances differ only by an integer type
 * code fixed at construction. The static block builds one shared instance per code. apply,
 * createExtractors and fromBundle each switch on that code to choose a database helper, an
 * extractor array or a bundle decoder, and codes they do not list go to their default branch. The
 * other callbacks ignore the code and behave the same for every instance: listener notification,
 * frame id matching and decoder priority. getExtractorsFor simply forwards to createExtractors.
 */
package app.db.ops;

import ads.AdState;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import app.bundle.CodecInfo;
import app.bundle.CodecUtil;

import audio.FrameReader;

import collect.ArrayBackedList;
import collect.FixedList;

import container.ContainerExtractor;

import drm.SessionDefaults;
import drm.SessionEvents;
import drm.SessionProvider;

import encoding.Encoding;

import extractor.Extractor;
import extractor.ExtractorOptions;
import extractor.ExtractorsFactory;

import functions.SharedCallbacks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import metadata.FrameDecoder;

import packet.PacketExtractor;

import player.Bundleable;
import player.DeviceInfo;
import player.Format;
import player.MediaEntry;
import player.Metadata;
import player.PlaybackError;
import player.Player;
import player.Rating;
import player.StarRating;
import player.ThumbRating;
import player.Timeline;
import player.TrackGroups;

import source.FormatGroup;

import store.EventStore;

import stream.StreamExtractor;

import sync.SyncException;

import transport.ElementaryExtractor;
import transport.FrameExtractor;
import transport.TransportExtractor;

import util.BundleHelper;
import util.Checks;
import util.FlagSet;
import util.ListenerList;
import util.Platform;
import util.Releaser;

import wave.WaveExtractor;

/**
 * One shared callback object per type; each callback method handles the types that are used for it.
 */
public final class SwitchCallbacks implements EventStore.Function, Bundleable.Creator, ListenerList.Event, Releaser, SessionProvider.ResetCallback, ExtractorsFactory, FrameDecoder.CodecMatcher, CodecUtil.PriorityProvider {
   public static final SwitchCallbacks QUERY_CONTEXTS;
   public static final SwitchCallbacks PLAYBACK_ERROR_CREATOR;
   public static final SwitchCallbacks POSITION_CREATOR;
   public static final SwitchCallbacks STAR_RATING_CREATOR;
   public static final SwitchCallbacks THUMB_RATING_CREATOR;
   public static final SwitchCallbacks PERIOD_CREATOR;
   public static final SwitchCallbacks EMPTY_RESET;
   public static final SwitchCallbacks CONTAINER_EXTRACTORS;
   public static final SwitchCallbacks OPEN_TIMEOUT;
   public static final SwitchCallbacks WAVE_EXTRACTORS;
   public static final SwitchCallbacks PACKET_EXTRACTORS;
   public static final SwitchCallbacks FRAME_EXTRACTORS;
   public static final SwitchCallbacks ELEMENTARY_EXTRACTORS;
   public static final SwitchCallbacks TRANSPORT_EXTRACTORS;
   public static final SwitchCallbacks SESSION_RELEASE;
   public static final SwitchCallbacks LISTENER_RECYCLE;
   public static final SwitchCallbacks FORMAT_GROUP_CREATOR;
   public static final SwitchCallbacks FRAME_ID_MATCHER;
   public static final SwitchCallbacks HAS_ROWS;
   public static final SwitchCallbacks MOVE_TO_NEXT;
   public static final SwitchCallbacks NEXT_LONG;
   public static final SwitchCallbacks DEVICE_INFO_CREATOR;
   public static final SwitchCallbacks AD_GROUP_CREATOR;
   public static final SwitchCallbacks CLIPPING_CREATOR;
   public static final SwitchCallbacks METADATA_CREATOR;
   /**
    * Selects the branch taken in apply, createExtractors and fromBundle; it is final, so an
    * instance keeps one behaviour for its whole life.
    */
   public final int type;

   static {
      // Codes 1–5 serve apply, 6–15 and 28 serve fromBundle, and 19–25 serve the extractor
      // factory. The other codes name callbacks that do not switch on the code, and every shared
      // instance is built here when the class initialises.
      QUERY_CONTEXTS = new SwitchCallbacks(1);
      OPEN_TIMEOUT = new SwitchCallbacks(2);
      HAS_ROWS = new SwitchCallbacks(3);
      MOVE_TO_NEXT = new SwitchCallbacks(4);
      NEXT_LONG = new SwitchCallbacks(5);
      DEVICE_INFO_CREATOR = new SwitchCallbacks(6);
      AD_GROUP_CREATOR = new SwitchCallbacks(7);
      CLIPPING_CREATOR = new SwitchCallbacks(8);
      METADATA_CREATOR = new SwitchCallbacks(9);
      PLAYBACK_ERROR_CREATOR = new SwitchCallbacks(10);
      POSITION_CREATOR = new SwitchCallbacks(12);
      STAR_RATING_CREATOR = new SwitchCallbacks(13);
      THUMB_RATING_CREATOR = new SwitchCallbacks(14);
      PERIOD_CREATOR = new SwitchCallbacks(15);
      EMPTY_RESET = new SwitchCallbacks(18);
      CONTAINER_EXTRACTORS = new SwitchCallbacks(19);
      WAVE_EXTRACTORS = new SwitchCallbacks(20);
      PACKET_EXTRACTORS = new SwitchCallbacks(22);
      FRAME_EXTRACTORS = new SwitchCallbacks(23);
      ELEMENTARY_EXTRACTORS = new SwitchCallbacks(24);
      TRANSPORT_EXTRACTORS = new SwitchCallbacks(25);
      SESSION_RELEASE = new SwitchCallbacks(26);
      LISTENER_RECYCLE = new SwitchCallbacks(27);
      FORMAT_GROUP_CREATOR = new SwitchCallbacks(28);
      FRAME_ID_MATCHER = new SwitchCallbacks(29);
   }

   /**
    * Any int is accepted, and a code that a switch does not list reaches that switch's default;
    * for example new SwitchCallbacks(99) reads a long in apply, builds a wave extractor and
    * decodes an ad group.
    */
   public SwitchCallbacks(int type) {
      this.type = type;
   }

   /**
    * Only codes 1–4 are matched explicitly, and everything else, including extractor or creator
    * codes, falls to readNextLong; the input is cast to the type each branch expects, so passing
    * the wrong object fails with a ClassCastException.
    */
   @Override
   public final Object apply(Object input) {
      switch(this.type) {
      case 1:
         return this.loadTransportContexts((SQLiteDatabase)input);
      case 2:
         // The called method always throws, so this branch never returns a value.
         return this.throwOpenTimeout((Throwable)input);
      case 3:
         return this.hasRows((Cursor)input);
      case 4:
         return this.moveToNext((Cursor)input);
      default:
         return this.readNextLong((Cursor)input);
      }
   }

   /**
    * Each call allocates a fresh one-element array holding a new extractor, so callers never share
    * extractor state; code 20 and any unlisted code take the default wave branch.
    */
   public final Extractor[] createExtractors() {
      switch(this.type) {
      case 19:
         return new Extractor[]{new ContainerExtractor()};
      case 21:
         return new Extractor[]{new StreamExtractor()};
      case 22:
         return new Extractor[]{new PacketExtractor()};
      case 23:
         return new Extractor[]{new FrameExtractor()};
      case 24:
         return new Extractor[]{new ElementaryExtractor()};
      case 25:
         return new Extractor[]{new TransportExtractor()};
      default:
         return new Extractor[]{new WaveExtractor()};
      }
   }

   /**
    * The default label sits first, but Java still tries every case label, so only code 7 and
    * unlisted codes reach createAdGroup.
    */
   @Override
   public final Bundleable fromBundle(Bundle bundle) {
      switch(this.type) {
      case 6:
         return this.createDeviceInfo(bundle);
      default:
         return this.createAdGroup(bundle);
      case 8:
         return this.createClippingInfo(bundle);
      case 9:
         return this.createMetadata(bundle);
      case 10:
         return this.createPlaybackError(bundle);
      case 11:
         return this.createCommands(bundle);
      case 12:
         return this.createPositionInfo(bundle);
      case 13:
         return this.createStarRating(bundle);
      case 14:
         return this.createThumbRating(bundle);
      case 15:
         return this.createPeriod(bundle);
      case 16:
         return this.createTrackGroups(bundle);
      case 28:
         return this.createFormatGroup(bundle);
      }
   }

   /**
    * Advances the cursor by one row and returns column 0 of that row as a boxed long, or null once
    * the cursor has no further row; repeated calls therefore walk the result set.
    */
   private Long readNextLong(Cursor cursor) {
      Encoding encoding = EventStore.ENCODING;
      Long value;
      if (!cursor.moveToNext()) {
         value = null;
      } else {
         value = cursor.getLong(0);
      }

      return value;
   }

   private static Bundleable createDeviceInfo(Bundle bundle) {
      // Each of the three int fields defaults to 0 when its key is absent.
      return new DeviceInfo(bundle.getInt(DeviceInfo.keyFor(0), 0), bundle.getInt(DeviceInfo.keyFor(1), 0), bundle.getInt(DeviceInfo.keyFor(2), 0));
   }

   // Field keys of these bundles are written in base 36.
   private static Bundleable createFormatGroup(Bundle bundle) {
      SwitchCallbacks creator = FormatGroup.CREATOR;
      SharedCallbacks formatCreator = Format.CREATOR;
      // Base 36 leaves single digits unchanged, so Integer.toString(0, 36) gives "0" and
      // Integer.toString(1, 36) gives "1".
      ArrayList formatBundles = bundle.getParcelableArrayList(Integer.toString(0, 36));
      FixedList.Traversal traversal = FixedList.EMPTY_TRAVERSAL;
      // Each nested bundle is decoded by the shared Format creator, and the resulting list is
      // copied into an exactly sized array for the FormatGroup constructor; the id falls back to
      // the supplied default when its key is missing.
      List formats = BundleHelper.fromBundleList(formatCreator, formatBundles, ArrayBackedList.EMPTY);
      String id = bundle.getString(Integer.toString(1, 36), "");
      return new FormatGroup(id, (Format[])formats.toArray(new Format[0]));
   }

   private static Bundleable createTrackGroups(Bundle bundle) {
      TrackGroups empty = TrackGroups.EMPTY;
      SharedCallbacks groupCreator = TrackGroups.Group.CREATOR;
      ArrayList groupBundles = bundle.getParcelableArrayList(Integer.toString(0, 36));
      FixedList.Traversal traversal = FixedList.EMPTY_TRAVERSAL;
      // Follows the same pattern as the format group: the list under key "0" is decoded element by
      // element with the group creator before being wrapped.
      List groups = BundleHelper.fromBundleList(groupCreator, groupBundles, ArrayBackedList.EMPTY);
      return new TrackGroups(groups);
   }

   /**
    * Missing keys give a time of 0, a count of -1, a resume offset of 0 and false for server-side
    * insertion. Absent uri, state and duration arrays are replaced below by empty arrays, so the
    * AdGroup constructor never receives null for them.
    */
   private static Bundleable createAdGroup(Bundle bundle) {
      long timeUs = bundle.getLong(AdState.AdGroup.keyFor(0));
      int count = bundle.getInt(AdState.AdGroup.keyFor(1), -1);
      ArrayList uriList = bundle.getParcelableArrayList(AdState.AdGroup.keyFor(2));
      int[] states = bundle.getIntArray(AdState.AdGroup.keyFor(3));
      long[] durationsUs = bundle.getLongArray(AdState.AdGroup.keyFor(4));
      long contentResumeOffsetUs = bundle.getLong(AdState.AdGroup.keyFor(5));
      boolean serverSideInserted = bundle.getBoolean(AdState.AdGroup.keyFor(6));
      Uri[] uris;
      if (uriList == null) {
         uris = new Uri[0];
      } else {
         // Passing a zero-length array lets toArray allocate a Uri array of exactly the list's
         // size.
         uris = (Uri[])uriList.toArray(new Uri[0]);
      }

      if (states == null) {
         states = new int[0];
      }

      if (durationsUs == null) {
         durationsUs = new long[0];
      }

      return new AdState.AdGroup(timeUs, count, states, uris, durationsUs, contentResumeOffsetUs, serverSideInserted);
   }

   // Only bundles written for rating type 2 are accepted.
   private static Bundleable createStarRating(Bundle bundle) {
      Checks.checkArgument(bundle.getInt(StarRating.keyFor(0), -1) == 2);
      // A missing maximum defaults to 5, and a star value of -1, which is also the default when
      // the key is absent, selects the unrated constructor; a bundle holding only the type
      // therefore yields an unrated rating with five stars.
      int maxStars = bundle.getInt(StarRating.keyFor(1), 5);
      float stars = bundle.getFloat(StarRating.keyFor(2), -1.0F);
      return stars == -1.0F ? new StarRating(maxStars) : new StarRating(maxStars, stars);
   }

   /**
    * Copies text, uri and bundle fields straight across, then sets numeric and boolean fields only
    * when their key is present.
    */
   private static Bundleable createMetadata(Bundle bundle) {
      Metadata.Builder builder = new Metadata.Builder();
      builder.title = bundle.getCharSequence(Metadata.keyFor(0));
      builder.artist = bundle.getCharSequence(Metadata.keyFor(1));
      builder.albumTitle = bundle.getCharSequence(Metadata.keyFor(2));
      builder.albumArtist = bundle.getCharSequence(Metadata.keyFor(3));
      builder.displayTitle = bundle.getCharSequence(Metadata.keyFor(4));
      builder.subtitle = bundle.getCharSequence(Metadata.keyFor(5));
      builder.description = bundle.getCharSequence(Metadata.keyFor(6));
      builder.mediaUri = (Uri)bundle.getParcelable(Metadata.keyFor(7));
      byte[] artworkData = bundle.getByteArray(Metadata.keyFor(10));
      Integer artworkDataType;
      // containsKey tells an absent type apart from a stored 0, so the type stays null when it was
      // never written.
      if (bundle.containsKey(Metadata.keyFor(29))) {
         artworkDataType = bundle.getInt(Metadata.keyFor(29));
      } else {
         artworkDataType = null;
      }

      // Cloning gives the builder its own array, so later changes to the bundle's array do not
      // reach the metadata.
      if (artworkData != null) {
         artworkData = (byte[])artworkData.clone();
      } else {
         artworkData = null;
      }

      builder.artworkData = artworkData;
      builder.artworkDataType = artworkDataType;
      builder.artworkUri = (Uri)bundle.getParcelable(Metadata.keyFor(11));
      builder.writer = bundle.getCharSequence(Metadata.keyFor(22));
      builder.composer = bundle.getCharSequence(Metadata.keyFor(23));
      builder.conductor = bundle.getCharSequence(Metadata.keyFor(24));
      builder.genre = bundle.getCharSequence(Metadata.keyFor(27));
      builder.compilation = bundle.getCharSequence(Metadata.keyFor(28));
      builder.station = bundle.getCharSequence(Metadata.keyFor(30));
      builder.extras = bundle.getBundle(Metadata.keyFor(1000));
      // Ratings are decoded through the shared Rating creator only when the key exists and holds a
      // non-null bundle; otherwise the builder's rating field is left untouched.
      if (bundle.containsKey(Metadata.keyFor(8))) {
         Bundle ratingBundle = bundle.getBundle(Metadata.keyFor(8));
         if (ratingBundle != null) {
            builder.userRating = (Rating)Rating.CREATOR.fromBundle(ratingBundle);
         }
      }

      if (bundle.containsKey(Metadata.keyFor(9))) {
         Bundle ratingBundle = bundle.getBundle(Metadata.keyFor(9));
         if (ratingBundle != null) {
            builder.overallRating = (Rating)Rating.CREATOR.fromBundle(ratingBundle);
         }
      }

      // Each numeric or boolean field below is read only when present, because getInt and
      // getBoolean would otherwise turn a missing key into 0 or false and overwrite the builder's
      // own default.
      if (bundle.containsKey(Metadata.keyFor(12))) {
         builder.trackNumber = bundle.getInt(Metadata.keyFor(12));
      }

      if (bundle.containsKey(Metadata.keyFor(13))) {
         builder.totalTrackCount = bundle.getInt(Metadata.keyFor(13));
      }

      if (bundle.containsKey(Metadata.keyFor(14))) {
         builder.folderType = bundle.getInt(Metadata.keyFor(14));
      }

      if (bundle.containsKey(Metadata.keyFor(15))) {
         builder.isPlayable = bundle.getBoolean(Metadata.keyFor(15));
      }

      if (bundle.containsKey(Metadata.keyFor(16))) {
         builder.recordingYear = bundle.getInt(Metadata.keyFor(16));
      }

      if (bundle.containsKey(Metadata.keyFor(17))) {
         builder.recordingMonth = bundle.getInt(Metadata.keyFor(17));
      }

      if (bundle.containsKey(Metadata.keyFor(18))) {
         builder.recordingDay = bundle.getInt(Metadata.keyFor(18));
      }

      if (bundle.containsKey(Metadata.keyFor(19))) {
         builder.releaseYear = bundle.getInt(Metadata.keyFor(19));
      }

      if (bundle.containsKey(Metadata.keyFor(20))) {
         builder.releaseMonth = bundle.getInt(Metadata.keyFor(20));
      }

      if (bundle.containsKey(Metadata.keyFor(21))) {
         builder.releaseDay = bundle.getInt(Metadata.keyFor(21));
      }

      if (bundle.containsKey(Metadata.keyFor(25))) {
         builder.discNumber = bundle.getInt(Metadata.keyFor(25));
      }

      if (bundle.containsKey(Metadata.keyFor(26))) {
         builder.totalDiscCount = bundle.getInt(Metadata.keyFor(26));
      }

      return new Metadata(builder);
   }

   private static Bundleable createPeriod(Bundle bundle) {
      // Missing keys give window 0, a duration of -9223372036854775807 (Long.MIN_VALUE + 1),
      // position 0 and a non-placeholder period.
      int windowIndex = bundle.getInt(Timeline.Period.keyFor(0), 0);
      long durationUs = bundle.getLong(Timeline.Period.keyFor(1), -9223372036854775807L);
      long positionInWindowUs = bundle.getLong(Timeline.Period.keyFor(2), 0L);
      boolean placeholder = bundle.getBoolean(Timeline.Period.keyFor(3));
      Bundle adStateBundle = bundle.getBundle(Timeline.Period.keyFor(4));
      AdState adState;
      // Without a nested ad state bundle the period gets AdState.NONE rather than null.
      if (adStateBundle != null) {
         adState = (AdState)AdState.CREATOR.fromBundle(adStateBundle);
      } else {
         adState = AdState.NONE;
      }

      Timeline.Period period = new Timeline.Period();
      // The two identifiers are not stored in the bundle, so they are restored as null.
      period.set(null, null, windowIndex, durationUs, positionInWindowUs, adState, placeholder);
      return period;
   }

   private static Bundleable createClippingInfo(Bundle bundle) {
      SwitchCallbacks creator = MediaEntry.ClippingConfig.CREATOR;
      MediaEntry.ClippingConfig.Builder builder = new MediaEntry.ClippingConfig.Builder();
      // Start defaults to 0 and must not be negative, otherwise the argument check fails; a stored
      // start of -5, for example, is rejected before the builder's start is set.
      long startMs = bundle.getLong(MediaEntry.ClippingConfig.keyFor(0), 0L);
      Checks.checkArgument(startMs >= 0L);
      builder.startMs = startMs;
      long endMs = bundle.getLong(MediaEntry.ClippingConfig.keyFor(1), Long.MIN_VALUE);
      // Long.MIN_VALUE marks an open end; any other end must not be negative.
      Checks.checkArgument(endMs == Long.MIN_VALUE || endMs >= 0L);
      builder.endMs = endMs;
      // The three flags default to false when absent.
      builder.relativeToLiveWindow = bundle.getBoolean(MediaEntry.ClippingConfig.keyFor(2), false);
      builder.relativeToDefaultPosition = bundle.getBoolean(MediaEntry.ClippingConfig.keyFor(3), false);
      builder.startsAtKeyFrame = bundle.getBoolean(MediaEntry.ClippingConfig.keyFor(4), false);
      return new MediaEntry.ClippingInfo(builder);
   }

   private static Bundleable createPlaybackError(Bundle bundle) {
      // All field decoding is left to the PlaybackError constructor that takes the bundle.
      return new PlaybackError(bundle);
   }

   // Only bundles written for rating type 3 are accepted.
   private static Bundleable createThumbRating(Bundle bundle) {
      Checks.checkArgument(bundle.getInt(ThumbRating.keyFor(0), -1) == 3);
      // Key 1 records whether the rating was given; only then is the boolean under key 2 passed to
      // the rated constructor, and otherwise the unrated constructor is used.
      return bundle.getBoolean(ThumbRating.keyFor(1), false) ? new ThumbRating(bundle.getBoolean(ThumbRating.keyFor(2), false)) : new ThumbRating();
   }

   private static Bundleable createCommands(Bundle bundle) {
      Player.Commands empty = Player.Commands.EMPTY;
      // A missing command list gives the shared empty set. Otherwise each listed command number
      // becomes a true flag in a SparseBooleanArray, where a repeated number just sets the same
      // flag again and an out-of-order number is placed by append's sorted insert.
      ArrayList<Integer> commandList = bundle.getIntegerArrayList(Integer.toString(0, 36));
      Player.Commands commands;
      if (commandList == null) {
         commands = Player.Commands.EMPTY;
      } else {
         SparseBooleanArray flags = new SparseBooleanArray();
         for (int i = 0; i < commandList.size(); i++) {
            flags.append(commandList.get(i).intValue(), true);
         }

         commands = new Player.Commands(new FlagSet(flags));
      }

      return commands;
   }

   private static Bundleable createPositionInfo(Bundle bundle) {
      // Indices default to -1 and both positions to -9223372036854775807 when absent; the two uid
      // arguments are not carried in the bundle and are passed as null.
      int windowIndex = bundle.getInt(Player.PositionInfo.keyFor(0), -1);
      MediaEntry mediaEntry = (MediaEntry)BundleHelper.fromNullableBundle(MediaEntry.CREATOR, bundle.getBundle(Player.PositionInfo.keyFor(1)));
      int periodIndex = bundle.getInt(Player.PositionInfo.keyFor(2), -1);
      long positionMs = bundle.getLong(Player.PositionInfo.keyFor(3), -9223372036854775807L);
      long contentPositionMs = bundle.getLong(Player.PositionInfo.keyFor(4), -9223372036854775807L);
      int adGroupIndex = bundle.getInt(Player.PositionInfo.keyFor(5), -1);
      int adIndexInAdGroup = bundle.getInt(Player.PositionInfo.keyFor(6), -1);
      return new Player.PositionInfo(null, windowIndex, mediaEntry, null, periodIndex, positionMs, contentPositionMs, adGroupIndex, adIndexInAdGroup);
   }

   // Nothing to reset here.
   @Override
   public final void onReset() {
      int mode = SessionDefaults.MODE;
   }

   /**
    * Ignores the type code: every instance casts the argument to Player.Listener and calls
    * onChanged, so any other listener type throws ClassCastException.
    */
   @Override
   public final void recycle(Object listener) {
      ((Player.Listener)listener).onChanged();
   }

   /**
    * Likewise casts to SessionEvents.Listener and invokes onEvent, whatever the instance's code.
    */
   @Override
   public final void release(Object listener) {
      ((SessionEvents.Listener)listener).onEvent();
   }

   private List loadTransportContexts(SQLiteDatabase database) {
      Encoding encoding = EventStore.ENCODING;
      // The join keeps only transport contexts referenced by at least one event row, and distinct
      // removes repeats when a context has many events; readCursor then passes the cursor to the
      // shared contexts reader, which produces the returned list.
      return (List)EventStore.readCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), SharedCallbacks.CONTEXTS_READER);
   }

   /**
    * Although it declares a return type, it always throws a SyncException carrying the given
    * cause.
    */
   private RuntimeException throwOpenTimeout(Throwable cause) {
      Encoding encoding = EventStore.ENCODING;
      throw new SyncException("Timed out while trying to open db.", cause);
   }

   private Boolean hasRows(Cursor cursor) {
      Encoding encoding = EventStore.ENCODING;
      boolean hasRows;
      // Uses the row count only, so the cursor position is not moved.
      if (cursor.getCount() > 0) {
         hasRows = true;
      } else {
         hasRows = false;
      }

      return hasRows;
   }

   private Boolean moveToNext(Cursor cursor) {
      // Returns false once the cursor is past its last row, letting callers loop until that
      // happens.
      return cursor.moveToNext();
   }

   // The ids are the character codes of the frame ids COMM and MLLT.
   @Override
   public final boolean matchesCodec(int majorVersion, int id0, int id1, int id2, int id3) {
      SwitchCallbacks matcher = FrameReader.FRAME_MATCHER;
      // For any major version other than 2, only ids 67,79,77,77 or 77,76,76,84 match; for major
      // version 2 the fourth id is ignored, so 67,79,77 followed by any value also matches.
      return id0 == 67 && id1 == 79 && id2 == 77 && (id3 == 77 || majorVersion == 2)
            || id0 == 77 && id1 == 76 && id2 == 76 && (id3 == 84 || majorVersion == 2);
   }

   // Prefers the platform software codecs; before API 26 the raw MTK decoder ranks last.
   @Override
   public final int getDecoderPriority(Object info) {
      CodecInfo codecInfo = (CodecInfo)info;
      Pattern pattern = CodecUtil.CODEC_PATTERN;
      String name = codecInfo.name;
      boolean rawMtkDecoder;
      // Names with either listed prefix score 1. Below SDK 26 the one exact raw decoder name
      // scores -1, and every other name scores 0, including that decoder on SDK 26 or later.
      if (!name.startsWith("OMX.google") && !name.startsWith("c2.android")) {
         if (Platform.SDK_INT < 26) {
            rawMtkDecoder = name.equals("OMX.MTK.AUDIO.DECODER.RAW");
         } else {
            rawMtkDecoder = false;
         }

         if (rawMtkDecoder) {
            return -1;
         }
      } else {
         return 1;
      }

      return 0;
   }

   @Override
   public final Extractor[] getExtractorsFor(Uri uri, Map map) {
      int flags = ExtractorOptions.FLAGS;
      // The uri and map are ignored, so the result matches createExtractors for this instance.
      return this.createExtractors();
   }
}
