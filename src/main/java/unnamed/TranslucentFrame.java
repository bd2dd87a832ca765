/*
 * Keeps a private ARGB copy of a sprite frame's pixels and applies opacity and flips to that copy
 * lazily at paint time. paint forwards to paintAt, which reapplies the transform and then the
 * alpha only when they differ from what the pixels already hold. When flag 4 is set, a second
 * frame with width and height swapped is built once and cached in transformed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A frame with its own copy of the pixels, drawn with an opacity (0 to 255). */
class TranslucentFrame extends SpriteFrame {
   /**
    * alpha -1 reads as 255, full opacity; appliedAlpha 0 means no alpha has been baked into the
    * pixels yet.
    */
   private byte alpha = -1;
   private byte appliedAlpha;
   private byte transform;
   private int[] pixels;
   private byte[] alphaMask;
   private TranslucentFrame transformed;

   TranslucentFrame(SpriteFrame source) {
      source.copyTo(this);
      this.initPixels(source);
   }

   private TranslucentFrame() {
   }

   private void copyFrom(TranslucentFrame source) {
      source.copyTo(this);
      // Width and height swap because the pixels are rotated. The source is briefly made opaque
      // and untransformed so the copy starts from plain pixels, then its opacity is restored.
      super.width = source.height;
      super.height = source.width;
      int savedAlpha = source.getOpacity();
      source.setOpacity(255);
      source.applyAlpha();
      source.applyTransform(0);
      this.pixels = rotateInts(source.pixels, source.width, source.height);
      flipRows(this.pixels, super.width, super.height);
      source.setOpacity(savedAlpha);
   }

   private void initPixels(SpriteFrame source) {
      ResourceLoader.touch();
      this.pixels = new int[super.width * super.height];
      Renderer.copyPixels(source.image, this.pixels, 0, super.width, source.srcX, source.srcY, super.width,
            super.height);
   }

   private void applyAlpha() {
      if (this.alpha != 0) {
         // At full opacity on first use nothing needs baking, so extraction waits until a lower
         // opacity is requested.
         if (this.appliedAlpha == 0) {
            if ((this.alpha & 255) == 255) {
               return;
            }

            this.extractAlpha();
            this.appliedAlpha = -1;
         }

         int factor;
         if (this.alphaMask != null) {
            // With a mask, the top byte becomes mask*(alpha+1)/256; mask 255 and alpha 127 give
            // 255*128 shifted by 16, whose top byte is 127.
            factor = (this.alpha & 255) + 1 << 16;

            for (int i = this.pixels.length - 1; i >= 0; --i) {
               this.pixels[i] = (this.alphaMask[i] & 255) * factor & -16777216
                     | this.pixels[i] & 16777215;
            }
         } else {
            // Without a mask every visible pixel carries alpha appliedAlpha, so XOR with alpha ^
            // appliedAlpha switches it straight to the new value; going from 255 to 128 XORs 0x7F
            // into the top byte.
            factor = (this.alpha ^ this.appliedAlpha) << 24;

            // 16711935 marks a fully transparent pixel and is left untouched
            for (int i = this.pixels.length - 1; i >= 0; --i) {
               if (this.pixels[i] != 16711935) {
                  this.pixels[i] ^= factor;
               }
            }
         }

         this.appliedAlpha = this.alpha;
      }
   }

   private void extractAlpha() {
      boolean translucent = false;

      // A mask is kept only if some pixel has partial alpha; otherwise each pixel becomes fully
      // opaque or the marker value, which the XOR path depends on.
      for (int i = this.pixels.length - 1; i >= 0; --i) {
         int pixelAlpha = this.pixels[i] >>> 24;
         if (pixelAlpha != 0 && pixelAlpha != 255) {
            translucent = true;
            break;
         }
      }

      int i;
      if (translucent) {
         this.alphaMask = new byte[this.pixels.length];

         for (i = this.pixels.length - 1; i >= 0; --i) {
            this.alphaMask[i] = (byte) (this.pixels[i] >>> 24);
         }

      } else {
         for (i = this.pixels.length - 1; i >= 0; --i) {
            int pixel = this.pixels[i];
            if ((pixel & -16777216) != 0) {
               this.pixels[i] = 255 << 24 | pixel & 16777215;
            } else {
               this.pixels[i] = 16711935;
            }
         }

      }
   }

   public void paint(Graphics graphics, int x, int y, int flags) {
      if (this.alpha != 0) {
         x += this.transformedX(flags);
         y += this.transformedY(flags);
         TranslucentFrame target = this;
         // Flag 4 draws the cached copy, which shares this frame's opacity and gets the flip bits
         // swapped to match its turned axes.
         if ((flags & 4) != 0) {
            if (this.transformed == null) {
               this.transformed = new TranslucentFrame();
               this.transformed.copyFrom(this);
            }

            target = this.transformed;
            this.transformed.alpha = this.alpha;
            flags = swapFlipBits(flags);
         }

         target.paintAt(graphics, x, y, flags);
      }
   }

   private void paintAt(Graphics graphics, int x, int y, int newTransform) {
      if (this.transform != newTransform) {
         this.applyTransform(newTransform);
      }

      if (this.alpha != this.appliedAlpha) {
         this.applyAlpha();
      }

      Renderer.drawPixels(graphics, this.pixels, 0, super.width, x, y, super.width, super.height, true);
   }

   public void setOpacity(int alphaLevel) {
      this.alpha = (byte) alphaLevel;
   }

   public int getOpacity() {
      return this.alpha & 255;
   }

   public SpriteFrame toTranslucent() {
      return this;
   }

   private void applyTransform(int newTransform) {
      // Both arrays are moved by the XOR of the stored and requested transforms, so each change
      // starts from the current pixels rather than the original ones.
      transformInts(this.pixels, super.width, super.height, this.transform ^ newTransform);
      if (this.alphaMask != null) {
         transformBytes(this.alphaMask, super.width, super.height, this.transform ^ newTransform);
      }

      this.transform = (byte) newTransform;
   }

   public final boolean isTranslucent() {
      return true;
   }
}
