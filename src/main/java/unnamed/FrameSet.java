/*
 * Reads exactly size bytes from the stream into data when constructed; if the stream ends early or
 * fails, data is left empty.
 */
package unnamed;

import java.io.DataInputStream;

/** The raw bytes of one animation resource. */
public class FrameSet {
    final byte[] data;

    FrameSet(DataInputStream stream, int size) {
        byte[] bytes = new byte[size];
        try {
            stream.readFully(bytes);
        } catch (Exception e) {
            bytes = new byte[0];
        }
        this.data = bytes;
    }
}
