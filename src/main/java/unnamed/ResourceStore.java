/*
 * Reads files under /res into byte arrays cached by id, and builds images, data streams, sizes and
 * sound types from those bytes. loadImage can first swap a palette into a copy of a PNG and
 * rewrite that chunk's CRC before decoding. When data is missing or cannot be used, it falls back
 * to one shared blank image or to the fixed blank table. clear drops the cache, so files are read
 * again.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * The storage behind ResourceLoader: resource id n is the file /res/n. An absent image gives a
 * blank one, and an absent sprite table a table of one blank frame.
 */
class ResourceStore {
    /** One frame with every field 0, whose image (index 0x3ff of the group) is absent. */
    private static final byte[] BLANK_TABLE = {3, -1, 0, 0, 4, 0, 7, 0, 1};
    private static final int BLANK_SIZE = 256;
    private static Image blank;
    private final Hashtable cache = new Hashtable();

    Image loadImage(int id, byte[] palette) {
        byte[] bytes = loadBytes(id);
        if (bytes != null) {
            try {
                if (palette != null) {
                    // Working on a copy leaves the cached bytes unchanged, so later loads of the
                    // same id start from the stored palette.
                    bytes = copy(bytes);
                    ResourceLoader.swapSegment(bytes, 0, palette);
                    fixPaletteCrc(bytes);
                }
                Image image = Image.createImage(bytes, 0, bytes.length);
                if (palette != null) {
                    // The second swap gives the caller its palette back.
                    ResourceLoader.swapSegment(bytes, 0, palette);
                }
                return image;
            } catch (RuntimeException e) {
            }
        }
        // A missing file and undecodable bytes both get the same image, made once: 256 x 256
        // pixels of 0 with alpha, so fully transparent.
        if (blank == null) {
            blank = Image.createRGBImage(new int[BLANK_SIZE * BLANK_SIZE], BLANK_SIZE, BLANK_SIZE, true);
        }
        return blank;
    }

    byte[] loadBytes(int id) {
        Integer key = new Integer(id);
        byte[] bytes = (byte[]) cache.get(key);
        if (bytes == null) {
            InputStream in = ResourceStore.class.getResourceAsStream("/res/" + id);
            if (in == null) {
                return null;
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Reads 1 KB at a time until read reports no more bytes, keeping the whole file in
                // memory.
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
                in.close();
                bytes = out.toByteArray();
            } catch (Exception e) {
                // A read error caches nothing, so the next call tries the file again.
                return null;
            }
            cache.put(key, bytes);
        }
        return bytes;
    }

    DataInputStream openStream(int id) {
        byte[] bytes = loadBytes(id);
        // A missing file reads as BLANK_TABLE, the one-frame blank table that the class comment
        // describes.
        return new DataInputStream(new ByteArrayInputStream(bytes != null ? bytes : BLANK_TABLE));
    }

    /** The sound type: 1 for a WAV file, 8 for a tone sequence (version byte -2), 0 otherwise. */
    byte getSoundType(int id) {
        byte[] b = loadBytes(id);
        if (b == null || b.length < 4) {
            return 0;
        }
        if (b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F') {
            return 1;
        }
        return b[0] == -2 ? (byte) 8 : (byte) 0;
    }

    int getSize(int id) {
        byte[] bytes = loadBytes(id);
        return bytes == null ? 0 : bytes.length;
    }

    void clear() {
        cache.clear();
    }

    private static byte[] copy(byte[] bytes) {
        byte[] c = new byte[bytes.length];
        System.arraycopy(bytes, 0, c, 0, bytes.length);
        return c;
    }

    /** Rewrites the CRC of the PLTE chunk, which the PNG decoder checks. */
    static void fixPaletteCrc(byte[] png) {
        int pos = 8;
        // Walks the chunks after the 8-byte signature; each chunk is 4 length bytes, 4 type bytes,
        // length data bytes and 4 CRC bytes, hence the step of 12 + length.
        while (pos + 8 <= png.length) {
            int length = readInt(png, pos);
            int type = readInt(png, pos + 4);
            if (type == 0x504C5445) {
                // The CRC covers the type and the data, so it starts at pos + 4 and spans length +
                // 4 bytes; a 48-byte palette gives 52.
                int crc = crc32(png, pos + 4, length + 4);
                int at = pos + 8 + length;
                for (int i = 0; i < 4; i++) {
                    png[at + i] = (byte) (crc >>> (24 - 8 * i));
                }
                // Only the first palette chunk is rewritten; if there is none, the bytes stay as
                // they were.
                return;
            }
            pos += 12 + length;
        }
    }

    private static int readInt(byte[] b, int pos) {
        return (b[pos] & 255) << 24 | (b[pos + 1] & 255) << 16 | (b[pos + 2] & 255) << 8 | b[pos + 3] & 255;
    }

    static int crc32(byte[] b, int offset, int length) {
        // Standard CRC-32 as PNG uses it: start from all ones, shift each bit out through the
        // reversed polynomial, and invert at the end.
        int crc = -1;
        for (int i = offset; i < offset + length; i++) {
            crc ^= b[i] & 255;
            for (int k = 0; k < 8; k++) {
                // -(crc & 1) is all ones only when the low bit is set, so the polynomial is XORed
                // in only then.
                crc = (crc >>> 1) ^ (0xEDB88320 & -(crc & 1));
            }
        }
        return ~crc;
    }
}
