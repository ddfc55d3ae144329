/*
 * Turns JSON text into nested maps, lists, strings, numbers and booleans by walking a single
 * cursor in an int array through recursive helpers, and writes such values back as compact JSON.
 * Builds fixed-size MP3 frames holding one steady tone by packing bit fields, most significant bit
 * first, into the header, side information and main data. framesFor rounds up, so the frames last
 * at least the given time. Draws a square RGB image of a circle, deflates its rows, and wraps them
 * in length-prefixed chunks, each with a CRC32.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Formats for the channel-backend stand-in (ChannelBackend): a small JSON reader/writer, MPEG-1
 * Layer III tone frames built by hand, and a generated placeholder PNG.
 */
final class Formats {
    private Formats() {
    }

    // ---- JSON ----

    /** Parses JSON text into LinkedHashMap, ArrayList, String, Long, Double, Boolean or null. */
    static Object parseJson(String text) {
        int[] pos = {0};
        Object value = value(text, pos);
        skip(text, pos);
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("Trailing text at " + pos[0]);
        }
        return value;
    }

    private static Object value(String s, int[] p) {
        skip(s, p);
        char c = s.charAt(p[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == '}') {
                p[0]++;
                return map;
            }
            while (true) {
                skip(s, p);
                String key = string(s, p);
                skip(s, p);
                expect(s, p, ':');
                map.put(key, value(s, p));
                skip(s, p);
                char d = s.charAt(p[0]++);
                if (d == '}') {
                    return map;
                } else if (d != ',') {
                    throw new IllegalArgumentException("Expected , or } at " + (p[0] - 1));
                }
            }
        } else if (c == '[') {
            List<Object> list = new ArrayList<>();
            p[0]++;
            skip(s, p);
            if (s.charAt(p[0]) == ']') {
                p[0]++;
                return list;
            }
            while (true) {
                list.add(value(s, p));
                skip(s, p);
                char d = s.charAt(p[0]++);
                if (d == ']') {
                    return list;
                } else if (d != ',') {
                    throw new IllegalArgumentException("Expected , or ] at " + (p[0] - 1));
                }
            }
        } else if (c == '"') {
            return string(s, p);
        } else if (s.startsWith("true", p[0])) {
            p[0] += 4;
            return Boolean.TRUE;
        } else if (s.startsWith("false", p[0])) {
            p[0] += 5;
            return Boolean.FALSE;
        } else if (s.startsWith("null", p[0])) {
            p[0] += 4;
            return null;
        }
        int start = p[0];
        while (p[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(p[0])) >= 0) {
            p[0]++;
        }
        String number = s.substring(start, p[0]);
        if (number.isEmpty()) {
            throw new IllegalArgumentException("Unexpected character at " + start);
        }
        return number.matches("-?\\d+") ? (Object) Long.parseLong(number) : (Object) Double.parseDouble(number);
    }

    private static String string(String s, int[] p) {
        expect(s, p, '"');
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = s.charAt(p[0]++);
            if (c == '"') {
                return sb.toString();
            } else if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = s.charAt(p[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(s.substring(p[0], p[0] + 4), 16));
                    p[0] += 4;
                    break;
                default: sb.append(e);
            }
        }
    }

    private static void skip(String s, int[] p) {
        while (p[0] < s.length() && Character.isWhitespace(s.charAt(p[0]))) {
            p[0]++;
        }
    }

    private static void expect(String s, int[] p, char c) {
        if (s.charAt(p[0]) != c) {
            throw new IllegalArgumentException("Expected " + c + " at " + p[0]);
        }
        p[0]++;
    }

    /** Writes compact JSON (no spaces, '/' unescaped), so "mount":"/name" appears literally. */
    static String toJson(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    @SuppressWarnings("unchecked")
    private static void write(Object v, StringBuilder sb) {
        if (v instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(e.getKey(), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (v instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<Object>) v) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else if (v instanceof String) {
            sb.append('"');
            for (char c : ((String) v).toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        } else {
            sb.append(v);
        }
    }

    // ---- MP3 ----

    /** MPEG-1 Layer III, 32 kbit/s, 48 kHz, mono, no CRC: 144 * 32000 / 48000 = 96 bytes a frame. */
    static final int FRAME_BYTES = 96;
    /** 1152 samples at 48 kHz. */
    static final int FRAME_MILLIS = 24;
    /** Gives a spectral value of 2^((GAIN - 210) / 4) = 1/8 of full scale. */
    private static final int GAIN = 198;

    /**
     * One self-contained frame (main_data_begin 0) whose two granules hold a single spectral line,
     * so a steady tone plays; the line (2..400, even) sets the pitch, about 42 Hz a line.
     */
    static byte[] toneFrame(int line) {
        byte[] f = new byte[FRAME_BYTES];
        // Header: sync, MPEG-1, Layer III, no CRC | bitrate index 1 (32k), 48 kHz, no padding |
        // mono, original.
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) 0x14;
        f[3] = (byte) 0xC4;
        int pairs = line / 2 + 1;    // big_values: spectral pairs up to the tone's pair
        int bits = pairs - 1 + 3;    // Huffman table 1: "1" per (0,0) pair, "01" + sign for (1,0)
        // Side information (17 bytes for mono): main_data_begin 0, private bits 0, scfsi 0.
        int pos = 32 + 9 + 5 + 4;
        for (int gr = 0; gr < 2; gr++) {
            pos = put(f, pos, bits, 12);   // part2_3_length (no scalefactor bits)
            pos = put(f, pos, pairs, 9);   // big_values
            pos = put(f, pos, GAIN, 8);    // global_gain
            pos = put(f, pos, 0, 4);       // scalefac_compress: slen1 = slen2 = 0
            pos = put(f, pos, 0, 1);       // window_switching_flag: long blocks
            for (int region = 0; region < 3; region++) {
                pos = put(f, pos, 1, 5);   // table_select: table 1 everywhere
            }
            pos = put(f, pos, 0, 4 + 3);   // region0_count, region1_count
            pos = put(f, pos, 0, 3);       // preflag, scalefac_scale, count1table_select
        }
        // Main data, right after the side information; the rest of the frame is ancillary zeros.
        for (int gr = 0; gr < 2; gr++) {
            for (int i = 0; i < pairs - 1; i++) {
                pos = put(f, pos, 1, 1);
            }
            pos = put(f, pos, 0b010, 3);
        }
        return f;
    }

    private static int put(byte[] f, int pos, int value, int bits) {
        for (int i = bits - 1; i >= 0; i--, pos++) {
            if (((value >> i) & 1) != 0) {
                f[pos >> 3] |= (byte) (0x80 >> (pos & 7));
            }
        }
        return pos;
    }

    /** Frames that last at least the given seconds. */
    static long framesFor(long seconds) {
        return (seconds * 1000 + FRAME_MILLIS - 1) / FRAME_MILLIS;
    }

    // ---- PNG ----

    /** A size x size RGB PNG: a filled circle of the given colour on a pale square of it. */
    static byte[] png(int rgb, int size) {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        int pale = 0xFFFFFF - ((0xFFFFFF - rgb) / 4 & 0x3F3F3F);
        double r = size * 0.42;
        for (int y = 0; y < size; y++) {
            raw.write(0);   // filter: none
            for (int x = 0; x < size; x++) {
                double dx = x - size / 2.0 + 0.5;
                double dy = y - size / 2.0 + 0.5;
                int c = dx * dx + dy * dy <= r * r ? rgb : pale;
                raw.write(c >> 16 & 0xFF);
                raw.write(c >> 8 & 0xFF);
                raw.write(c & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};   // 8-bit RGB
        ihdr[2] = (byte) (size >> 8);
        ihdr[3] = (byte) size;
        ihdr[6] = (byte) (size >> 8);
        ihdr[7] = (byte) size;
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        int n = data.length;
        out.writeBytes(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        out.writeBytes(t);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }
}
