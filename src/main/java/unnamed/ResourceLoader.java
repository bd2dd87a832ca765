/*
 * Static front for resources. Most methods forward to one shared ResourceStore, and parseSprites
 * turns a sprite resource into SpriteFrame objects. A stream header gives an image id, a table
 * size, a 16-bit presence word and a header word. These fill the static flags, fieldWidths and
 * fieldValues arrays, which every parse shares and overwrites. swapSegment patches bytes inside a
 * PNG chunk that findChunk locates.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader {
   private static final ResourceStore loader = new ResourceStore();
   static boolean[] flags;
   static byte[] fieldWidths;
   static short[] fieldValues;
   private static char imageId;
   private static int chunkOffset;

   private ResourceLoader() {
   }

   public static SpriteFrame[] loadSprites(int id) {
      return loadSprites(id, null);
   }

   public static SpriteFrame[] loadSprites(int id, byte[] data) {
      return parseSprites(id, data, openStream(id), null);
   }

   private static SpriteFrame[] parseSprites(int id, byte[] data, DataInputStream stream,
         DataInputStream imageStream) {
      SpriteFrame[] frames;
      try {
         // The stream value is ORed with the top six bits of the requested id; id 0x1400 with
         // stream value 0x0005 gives 0x1405.
         imageId = (char) (stream.readChar() | id & '\ufc00');
         stream.readByte();
         // The size counts the four bytes of the two words read next, so a value of 20 gives a
         // 16-byte table.
         byte[] table = new byte[stream.readShort() - 4];
         char presence = stream.readChar();
         char header = stream.readChar();
         stream.readFully(table);
         if (flags == null) {
            touch();
            flags = new boolean[20];
            fieldWidths = new byte[10];
            fieldValues = new short[10];
         }

         // the top four bits of the header become flags 16..19
         int mask = 32768;
         for (int bit = 0; bit < 4; ++bit) {
            flags[16 + bit] = (header & mask) != 0;
            mask >>= 1;
         }

         // The low 12 bits hold the frame count, at most 4095.
         int count = header & 4095;

         for (int bit = 0; bit < 16; ++bit) {
            // A cleared presence bit sets the flag, so flags 0..15 are the inverse of the presence
            // bits.
            flags[bit] = (presence >> bit & 1) == 0;
         }

         // field widths: 0 = absent, 1 = one byte, 2 = two bytes
         int flagIndex = 5;
         int codeIndex = 0;

         // Ten fields in groups of 2, 4 and 4 are enabled by flags 0, 1 and 2. Each enabled field
         // takes the next flag from 5 upward to choose between two bytes and one.
         for (int group = 0; group < 3; ++group) {
            for (int field = 0; field < (group == 0 ? 2 : 4); ++field) {
               fieldWidths[codeIndex++] = flags[group] ? (flags[flagIndex++] ? (byte) 2 : (byte) 1) : (byte) 0;
            }
         }

         flagIndex = 0;
         touch();
         frames = new SpriteFrame[count];

         for (int i = 0; i < count; ++i) {
            frames[i] = new SpriteFrame();
         }

         SpriteFrame.loadImages(frames, imageId, data, imageStream);

         // Each field stores all count entries back to back, so frame i's entry lies at offset +
         // i*width and the next field begins after the last entry. With count 3 and a two-byte
         // field at 0, frame 1 reads bytes 2 and 3 and the next field starts at 6.
         for (int i = 0; i < count; ++i) {
            int offset = 0;

            for (int field = 0; field < fieldValues.length; ++field) {
               int value = 0;
               int shift = fieldWidths[field] - 1;
               if (shift >= 0) {
                  int position = offset + (i << shift);
                  if (shift == 0) {
                     value = table[position];
                     // One-byte fields 0, 1, 6 and 7 stay signed (-128..127) and the others read
                     // as 0..255. Two-byte values are big-endian and wrap to negative above 32767
                     // once cast to short.
                     if (field > 1 && field != 6 && field != 7) {
                        value &= 255;
                     }
                  } else {
                     value = (table[position] & 255) << 8 | table[position + 1] & 255;
                  }

                  offset = position + (count - i << shift);
               }

               // An absent field is stored as 0.
               fieldValues[field] = (short) value;
            }

            frames[i].load(fieldValues);
         }
      } catch (Exception e) {
         // Any failure, including a table shorter than the fields need, yields null rather than
         // partly filled frames.
         frames = null;
      }

      return frames;
   }

   public static Image createImage(byte[] data, int offset, int length) {
      touch();
      Image image = Image.createImage(data, offset, length);
      touch();
      return image;
   }

   public static Image loadImage(int id, byte[] palette) {
      return loader.loadImage(id, palette);
   }

   public static void swapSegment(byte[] data, int offset, byte[] replacement) {
      if (replacement != null) {
         DataInputStream stream = openSubStream(data, offset, data.length - offset);

         try {
            int length = findChunk(stream);
            if (length != -1) {
               int i = 0;
               int previous;

               // Swaps bytes: replacement is written into the chunk's data and receives the bytes
               // it overwrote, so a second call with the same array restores the original.
               for (int position = offset + chunkOffset; i < replacement.length; replacement[i++] = (byte) previous) {
                  previous = data[position];
                  data[position++] = replacement[i];
               }
            }

         } catch (Exception e) {
         }
      }
   }

   // Walks the PNG chunks; returns the length of the PLTE chunk or -1 once IEND is reached.
   private static int findChunk(DataInputStream stream) throws IOException {
      stream.skipBytes(8);
      // chunkOffset counts bytes from the start of the stream, so swapSegment can add it to its
      // own offset to index data.
      chunkOffset = 8;
      int result = -1;

      while (true) {
         int length = stream.readInt();
         int type = stream.readInt();
         chunkOffset += 8;
         if (1347179589 == type) {
            result = length;
            return result;
         }

         if (1229278788 == type) {
            break;
         }

         // Skips the chunk data and its 4-byte CRC.
         stream.skipBytes(length + 4);
         chunkOffset += length + 4;
      }

      return result;
   }

   public static byte[] loadBytes(int id) {
      return loader.loadBytes(id);
   }

   public static DataInputStream openStream(int id) {
      DataInputStream stream = loader.openStream(id);
      if (stream.markSupported()) {
         // Marks the start so that a later reset on this stream returns there.
         stream.mark(0);
      }

      return stream;
   }

   public static byte getSoundType(int id) {
      return loader.getSoundType(id);
   }

   public static int getSize(int id) {
      return loader.getSize(id);
   }

   public static void reset() {
      loader.clear();
   }

   public static Descriptor getDescriptor(int id) {
      return Descriptor.forIndex(id);
   }

   public static DataInputStream openSubStream(byte[] data, int offset, int length) {
      return new DataInputStream(new ByteArrayInputStream(data, offset, length));
   }

   public static FrameSet getAnimation(int id) {
      DataInputStream stream = openStream(id);
      int size = getSize(id);
      return new FrameSet(stream, size);
   }

   public static void touch() {
   }
}
