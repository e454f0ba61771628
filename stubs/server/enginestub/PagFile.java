package enginestub;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Host stand-in for the PAG renderer's file reading (libpag, native, not in the tree): reads a .pag
 * file the plain way - its header ("PAG", version, body length, compression) and its tag stream,
 * each tag a 16-bit little-endian header (code << 6 | length; length 63 means a 32-bit length
 * follows). Of the tags it reads the first vector composition's attributes (width and height as
 * signed varints, sign in the lowest bit; duration in frames as a varint; frame rate as a float)
 * and, inside layers, each TextSource's text (here a null-terminated UTF-8 string at the tag's
 * start). That is what the engine's media probe and a PAG object's replaceable texts report.
 * Nothing is decoded beyond that and nothing is rendered.
 */
public final class PagFile {
    private static final int END = 0;
    private static final int VECTOR_COMPOSITION_BLOCK = 2;
    private static final int COMPOSITION_ATTRIBUTES = 3;
    private static final int LAYER_BLOCK = 5;
    private static final int TEXT_SOURCE = 8;

    public int width;
    public int height;
    public int durationMs;
    public final List<String> texts = new ArrayList<>();

    /** The file's PAG content, or null when it is no PAG file. */
    public static PagFile read(String path) {
        byte[] bytes;
        try {
            bytes = Files.readAllBytes(Paths.get(path));
        } catch (IOException | RuntimeException e) {
            return null;
        }
        if (bytes.length < 8 || bytes[0] != 'P' || bytes[1] != 'A' || bytes[2] != 'G') {
            return null;
        }
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        in.position(8);
        PagFile file = new PagFile();
        try {
            file.tags(in, bytes.length);
        } catch (RuntimeException e) {
            return null;
        }
        return file.durationMs > 0 ? file : null;
    }

    private void tags(ByteBuffer in, int end) {
        while (in.position() + 2 <= end) {
            int header = in.getShort() & 0xFFFF;
            int code = header >>> 6;
            int length = header & 0x3F;
            if (length == 0x3F) {
                length = in.getInt();
            }
            int bodyEnd = in.position() + length;
            switch (code) {
                case END:
                    return;
                case VECTOR_COMPOSITION_BLOCK:
                    varint(in);
                    tags(in, bodyEnd);
                    break;
                case COMPOSITION_ATTRIBUTES:
                    if (width == 0) {
                        width = signed(varint(in));
                        height = signed(varint(in));
                        long frames = varint(in);
                        float frameRate = in.getFloat();
                        durationMs = frameRate > 0 ? (int) (frames * 1000 / frameRate) : 0;
                    }
                    break;
                case LAYER_BLOCK:
                    in.get();
                    varint(in);
                    tags(in, bodyEnd);
                    break;
                case TEXT_SOURCE: {
                    int start = in.position();
                    int stop = start;
                    while (stop < bodyEnd && in.get(stop) != 0) {
                        stop++;
                    }
                    texts.add(new String(in.array(), start, stop - start, StandardCharsets.UTF_8));
                    break;
                }
                default:
                    break;
            }
            in.position(bodyEnd);
        }
    }

    private static long varint(ByteBuffer in) {
        long value = 0;
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.get() & 0xFF;
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                break;
            }
        }
        return value;
    }

    private static int signed(long value) {
        int magnitude = (int) (value >>> 1);
        return (value & 1) != 0 ? -magnitude : magnitude;
    }
}
