/*
 * A single class implements many one-method callback interfaces, such as bundle decoding, JSON
 * parsing, task continuations, scoring and consumers. Each instance fixes an integer kind at
 * construction, and the methods that switch on it choose their branch from that value. Kinds with
 * no matching case fall to each switch's default branch. The shared constants give one ready
 * instance per kind, and other classes hold these constants as creators or parsers. Some methods
 * ignore kind and behave the same for every instance.
 */
package app.bundle;

import util.Assertions;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.HandlerThread;
import android.text.Layout;
import android.util.JsonReader;

import com.google.firebase.FirebaseCommonRegistrar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;

import source.CompositeSource;
import source.TrackGroup;
import source.TrackGroupArray;

import local.Schema;

import rpc.Status;
import rpc.StatusException;
import rpc.StatusRuntimeException;

import collect.ArrayBackedList;

public final class SwitchAdapter implements 
    CodecUtil.ScoreProvider, 
    metadata.FrameDecoder.FramePredicate, 
    util.Supplier, 
    core.Bundleable.Creator,
    platform.LibraryVersion.VersionExtractor,
    report.JsonTransform.ObjectParser,
    tasks.Continuation,
    common.Function,
    common.Consumer,
    events.Event {
    /**
     * Shared instances, one per kind value. The number passed in is the only state, so an instance
     * can be reused from any caller.
     */
    public static final SwitchAdapter PARSER_ZERO = new SwitchAdapter(0);
    public static final SwitchAdapter PARSER_ONE = new SwitchAdapter(1);
    public static final SwitchAdapter PARSER_TWO = new SwitchAdapter(2);
    public static final SwitchAdapter PARSER_THREE = new SwitchAdapter(3);
    public static final SwitchAdapter PARSER_FOUR = new SwitchAdapter(4);
    public static final SwitchAdapter PARSER_FIVE = new SwitchAdapter(5);
    public static final SwitchAdapter PARSER_SIX = new SwitchAdapter(6);
    public static final SwitchAdapter PARSER_SEVEN = new SwitchAdapter(7);
    public static final SwitchAdapter PARSER_EIGHT = new SwitchAdapter(8);
    public static final SwitchAdapter PARSER_NINE = new SwitchAdapter(9);
    public static final SwitchAdapter PARSER_TEN = new SwitchAdapter(10);
    public static final SwitchAdapter PARSER_ELEVEN = new SwitchAdapter(11);
    public static final SwitchAdapter PARSER_TWELVE = new SwitchAdapter(12);
    public static final SwitchAdapter PARSER_THIRTEEN = new SwitchAdapter(13);
    public static final SwitchAdapter PARSER_FOURTEEN = new SwitchAdapter(14);
    public static final SwitchAdapter PARSER_FIFTEEN = new SwitchAdapter(15);
    public static final SwitchAdapter PARSER_SIXTEEN = new SwitchAdapter(16);
    public static final SwitchAdapter PARSER_EIGHTEEN = new SwitchAdapter(18);
    public static final SwitchAdapter PARSER_NINETEEN = new SwitchAdapter(19);
    public static final SwitchAdapter PARSER_TWENTY = new SwitchAdapter(20);
    public static final SwitchAdapter PARSER_TWENTY_ONE = new SwitchAdapter(21);
    public static final SwitchAdapter PARSER_TWENTY_TWO = new SwitchAdapter(22);

    /**
     * Read by the switches in fromBundle, installerPackage, apply, readJson and convertTask, and
     * passed to the thread-name builder in get.
     */
    public final int kind;

    public SwitchAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public core.Bundleable fromBundle(Bundle args) {
        // Kinds 3 to 7 each decode one bundle type. Every other kind decodes a ColorInfo.
        switch(kind) {
        case 4: {
            // A missing list gives a zero-length group array. Otherwise each nested bundle is
            // decoded in order with the Group creator.
            ArrayList<Bundle> list = args.getParcelableArrayList(state.GroupState.keyForField(1));
            state.GroupState.Group[] arrayOfs = list == null ? new state.GroupState.Group[0] : new state.GroupState.Group[list.size()];
            for(int i = 0; i < arrayOfs.length; i++) { 
                arrayOfs[i] = (state.GroupState.Group) state.GroupState.Group.CREATOR.fromBundle(list.get(i));
            }
            // Absent long keys default to 0 and to Long.MIN_VALUE + 1. The int at key 4 falls back
            // to Bundle's default of 0.
            return new state.GroupState(arrayOfs, args.getLong(state.GroupState.keyForField(2), 0L), args.getLong(state.GroupState.keyForField(3), -9223372036854775807L), args.getInt(state.GroupState.keyForField(4)));
        }
        case 5: {
            CharSequence cs = args.getCharSequence(subtitles.Cue.keyForField(0));
            if(cs == null) cs = null;
            Layout.Alignment ala = (Layout.Alignment) args.getSerializable(subtitles.Cue.keyForField(1));
            if(ala == null) ala = null;
            Layout.Alignment alb = (Layout.Alignment) args.getSerializable(subtitles.Cue.keyForField(2));
            if(alb == null) alb = null;
            Bitmap bitmap = args.getParcelable(subtitles.Cue.keyForField(3));
            if(bitmap == null) bitmap = null;
            int intt;
            int intu;
            float flp;
            int i;
            float flq;
            float flr;
            boolean boo;
            float flp_;
            float flq_;
            float flr_;
            int intx_;
            int inty_;
            // Keys 4 and 5 are read only as a pair. If either is absent, both take the sentinels
            // -Float.MAX_VALUE and Integer.MIN_VALUE, so a half-present pair is dropped whole.
            if(args.containsKey(subtitles.Cue.keyForField(4)) && args.containsKey(subtitles.Cue.keyForField(5))) {
                flp = args.getFloat(subtitles.Cue.keyForField(4));
                i = args.getInt(subtitles.Cue.keyForField(5));
            }
            else {
                flp = -3.4028235E38F;
                i = -2147483648;
            }
            if(args.containsKey(subtitles.Cue.keyForField(6))) intt = args.getInt(subtitles.Cue.keyForField(6)); else intt = -2147483648;
            if(args.containsKey(subtitles.Cue.keyForField(7))) flq = args.getFloat(subtitles.Cue.keyForField(7)); else flq = -3.4028235E38F;
            if(args.containsKey(subtitles.Cue.keyForField(8))) intu = args.getInt(subtitles.Cue.keyForField(8)); else intu = -2147483648;
            int i_;
            // Keys 10 and 9 are paired the same way. The float comes from key 10 and the int from
            // key 9.
            if(args.containsKey(subtitles.Cue.keyForField(10)) && args.containsKey(subtitles.Cue.keyForField(9))) {
                flr = args.getFloat(subtitles.Cue.keyForField(10));
                i_ = args.getInt(subtitles.Cue.keyForField(9));
            }
            else {
                flr = -3.4028235E38F;
                i_ = -2147483648;
            }
            if(args.containsKey(subtitles.Cue.keyForField(11))) flr_ = args.getFloat(subtitles.Cue.keyForField(11)); else flr_ = -3.4028235E38F;
            if(args.containsKey(subtitles.Cue.keyForField(12))) flq_ = args.getFloat(subtitles.Cue.keyForField(12)); else flq_ = -3.4028235E38F;
            // Key 13 supplies an int and switches the flag on. Without it, the int defaults to
            // -16777216 and the flag is off.
            if(args.containsKey(subtitles.Cue.keyForField(13))) {
                inty_ = args.getInt(subtitles.Cue.keyForField(13));
                boo = true;
            }
            else {
                boo = false;
                inty_ = -16777216;
            }
            // The flag survives only if key 14 is also true. For example, key 13 present but key
            // 14 absent still gives false.
            if(args.getBoolean(subtitles.Cue.keyForField(14), false) == false) {
                boo = false;
            }
            if(args.containsKey(subtitles.Cue.keyForField(15))) intx_ = args.getInt(subtitles.Cue.keyForField(15)); else intx_ = -2147483648;
            // Unlike the other floats, key 16 defaults to 0.0f rather than the -Float.MAX_VALUE
            // sentinel.
            if(args.containsKey(subtitles.Cue.keyForField(16))) flp_ = args.getFloat(subtitles.Cue.keyForField(16)); else flp_ = 0.0F;
            // Arguments follow the constructor's order, not the key order. The key 9 int comes
            // before the key 10 float, and keys 11 and 12 follow.
            return new subtitles.Cue(cs, ala, alb, bitmap, flp, i, intt, flq, intu, i_, flr, flr_, flq_, boo, inty_, intx_, flp_);
        }
        case 6: {
            // Both ints default to -1, so a missing key fails the checkArgument below.
            int firstValue = args.getInt(selection.Selector.SelectionOverride.keyForField(0), -1);
            int[] values = args.getIntArray(selection.Selector.SelectionOverride.keyForField(1));
            int lastValue = args.getInt(selection.Selector.SelectionOverride.keyForField(2), -1);
            Assertions.checkArgument(firstValue >= 0 && lastValue >= 0);
            // Forces a NullPointerException here when the int array is absent, before the override
            // is built.
            values.getClass();
            return new selection.Selector.SelectionOverride(firstValue, values, lastValue);
        }
        case 7: {
            SwitchAdapter creator = selection.Overrides.Entry.CREATOR;
            // Integer.toString(n, 36) turns 0 and 1 into the keys "0" and "1". A missing nested
            // bundle throws at the getClass check.
            Bundle b = args.getBundle(Integer.toString(0, 36));
            b.getClass();
            TrackGroup group = (TrackGroup) TrackGroup.CREATOR.fromBundle(b);
            int[] tracks = args.getIntArray(Integer.toString(1, 36));
            // With no track array, the one-argument Entry is built. An empty array maps to
            // Collections.emptyList(), and a non-empty one goes through IntArrays.AsList.
            return tracks == null ? new selection.Overrides.Entry(group) : 
                new selection.Overrides.Entry(group, tracks.length == 0 ? Collections.emptyList() : new primitives.IntArrays.AsList(tracks));
        }
        case 3: {
            TrackGroupArray empty = TrackGroupArray.EMPTY;
            creators.CreatorSwitch creator = TrackGroup.CREATOR;
            ArrayList list = args.getParcelableArrayList(Integer.toString(0, 36));
            collect.BaseList.Iter emptyIter = collect.BaseList.EMPTY_ITER;
            // Each nested bundle is decoded by the TrackGroup creator, with ArrayBackedList.EMPTY
            // as the third argument. The groups are then copied into an array for the
            // TrackGroupArray.
            List groups = util.BundleLists.fromBundleList(creator, list, ArrayBackedList.EMPTY);
            return new TrackGroupArray((TrackGroup[]) groups.toArray(new TrackGroup[0]));
        }
        default:
            // The three ints default to -1 when absent. getByteArray yields null when key 3 is
            // missing.
            return new video.ColorInfo(args.getInt(video.ColorInfo.keyForField(0), -1), args.getInt(video.ColorInfo.keyForField(1), -1), args.getInt(video.ColorInfo.keyForField(2), -1), args.getByteArray(video.ColorInfo.keyForField(3)));
        }
    }

    @Override
    public Object get() {
        // The HandlerThread is returned unstarted, named from kind and the given prefix, so the
        // caller must start it.
        return new HandlerThread(ThreadNames.create(kind, "ExoPlayer:MediaCodecAsyncAdapter:"));
    }

    @Override
    public boolean checkCodec(int first, int second, int third, int fourth, int fifth) {
        SwitchAdapter noFrames = metadata.FrameDecoder.NO_FRAMES;
        // Returns false for every input and every kind.
        return false;
    }

    @Override
    public String installerPackage(Object context) {
        // Kind 9 delegates entirely. Other kinds ask the package manager which installer installed
        // this app's own package.
        switch(kind) {
        case 9:
            return (FirebaseCommonRegistrar.a((Context)context));
        }
        PackageManager pm = ((Context)context).getPackageManager();
        String input = pm.getInstallerPackageName(((Context)context).getPackageName());
        // A null installer, reported when none is recorded, gives an empty string instead of
        // passing null on.
        if(input != null) {
            return (FirebaseCommonRegistrar.b(input));
        }
        return "";
    }

    @Override
    public void acceptValue(Object value) {
        // Releases the child's source. A value of any other type throws ClassCastException.
        CompositeSource.Child child = (CompositeSource.Child)value;
        child.source.release();
    }

    @Override
    public void consumeString(Object s) {
        // The string is cast and then dropped, so a non-String argument still throws
        // ClassCastException.
        String value = (String)s;

    }

    @Override
    public int countSoftwareCodec(Object codec) {
        // The score is 1 or 0 and is used by PriorityComparator. A name such as "OMX.google.x"
        // scores 1 and sorts ahead of names that score 0.
        CodecInfo info = (CodecInfo)codec;
        Pattern pattern = CodecUtil.PATTERN;
        // Codecs whose name starts with "OMX.google" get the higher score.
        return info.name.startsWith("OMX.google") ? 1 : 0;
    }

    @Override
    public Object apply(Object value) {
        // Both branches return column 0 of the cursor's current row as a boxed Long, so kind 18
        // and the default give the same result.
        switch(kind) {
        case 18:
            return ((Cursor) value).getLong(0);
        default: {
            Cursor cursor = (Cursor) value;
            int version = Schema.VERSION;
            return cursor.getLong(0);
        }
        }
    }

    @Override
    public Object readJson(JsonReader reader) throws IOException {
        // Kinds 11 to 13 have their own parsers. Any other kind, including 14, parses a frame.
        switch(kind) {
        case 11:
            return report.JsonTransform.parseEntry(reader);
        case 12:
            return (report.JsonTransform.parseItem(reader));
        case 13: {
            encoders.DataEncoder encoder = report.JsonTransform.ENCODER;
            model.ThreadReport.Builder builder = new model.ThreadReport.Builder();
            // Reads one JSON object into a builder. Unknown keys are skipped so that extra fields
            // do not stop parsing.
            reader.beginObject();
            while(reader.hasNext()) {
                String key = reader.nextName();
                switch(key) {
                case "frames":
                    // PARSER_FOURTEEN has kind 14, which reaches parseFrame in this method, so
                    // each array element is read as a frame.
                    builder.frames = report.JsonTransform.parseArray(reader, PARSER_FOURTEEN);
                    continue;
                case "name": {
                    String name = reader.nextString();
                    Objects.requireNonNull(name, "Null name");
                    builder.name = name;
                    continue;
                }
                case "importance":
                    builder.importance = reader.nextInt();
                    continue;
                default:
                    reader.skipValue();
                    continue;
                }
            }
            // Only valid after the loop has consumed every name and value in the object.
            reader.endObject();
            return builder.build();
        }
        }
        return report.JsonTransform.parseFrame(reader);
    }

    @Override
    public Object convertTask(tasks.Task source) {
        // Any throwable from a branch, checked ones included, leaves unchanged through
        // sneakyThrow, so convertTask needs no throws clause.
        try {
            switch(kind) {
            case 21: {
                Object lock = fetch.Fetcher.LOCK;
                // Kind 21 returns -1 without looking at the task. The default branch returns 403
                // the same way.
                return Integer.valueOf(-1);
            }
            case 20: {
                SwitchAdapter continuation = common.StatusErrors.CONTINUATION;
                // The cast to Void succeeds only when the result is null.
                if(source.isSuccessful()) {
                    return (Void) source.getResult();
                }
                Throwable error = source.getException();
                Status status;
                // Status exceptions of either form are replaced by the exception that StatusErrors
                // builds from their status. Other errors keep their original value.
                if(error instanceof StatusException) {
                    status = ((StatusException) error).status;
                    error = common.StatusErrors.toException(status);
                }
                else if(error instanceof StatusRuntimeException) {
                    status = ((StatusRuntimeException) error).status;
                    error = common.StatusErrors.toException(status);
                }
                // An error that is already a FirebaseFirestoreException is thrown as is. Anything
                // else is wrapped with code UNKNOWN, keeping its message and cause.
                if(error instanceof com.google.firebase.firestore.FirebaseFirestoreException) {
                    throw error;
                }
                throw new com.google.firebase.firestore.FirebaseFirestoreException(error.getMessage(), com.google.firebase.firestore.FirebaseFirestoreException.Code.UNKNOWN, error);
            }
            case 17: {
                // A found document is returned. A document known to be missing returns null, and
                // one that is neither found nor missing throws UNAVAILABLE.
                documents.Document fi = (documents.Document)source.getResult();
                if(fi.isFound() == false) {
                    if(fi.isMissing() == false) {
                        throw new com.google.firebase.firestore.FirebaseFirestoreException("Failed to get document from cache. (However, this document may exist on the server. Run again without setting source to CACHE to attempt to retrieve the document from the server.)", com.google.firebase.firestore.FirebaseFirestoreException.Code.UNAVAILABLE);
                    }
                    fi = null;
                }
                return (fi);
            }
            case 15:
                // On success, the task's token string is wrapped in a completed task. On failure,
                // the same exception is forwarded in a failed task.
                return (
                source.isSuccessful() ? tasks.Tasks.forResult(((auth.TokenResult)source.getResult()).getToken()) : tasks.Tasks.forException(source.getException())
                );
            default: {
                Object lock = fetch.Fetcher.LOCK;
                return (Integer.valueOf(403));
            }
            }
        }
        catch(Throwable t) { throw sneakyThrow(t); }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so no checked exception needs declaring. The
        // RuntimeException return type lets callers write throw sneakyThrow(t), yet the method
        // never returns normally.
        throw (T) thrown;
    }
}
