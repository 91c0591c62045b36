import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Sprite {
   private Image image;
   private int frameWidth;
   private int frameHeight;
   private int mode;
   private byte[] animData;
   private int[] animOffsets;

   // A sprite pack: entry 0 is a PNG of equal-sized frames, a palette a row; entry 1 is the frame width and
   // height, the animation count, then for each animation its step count and each step's frame and duration
   Sprite(String pack) {
      GameCanvas.loadArchive(pack);
      byte[] png = GameCanvas.readEntry(0);
      this.image = Image.createImage(png, 0, png.length);
      this.animData = GameCanvas.readEntry(1);
      // Sizes and counts are read as signed bytes, so each stays under 128.
      this.frameWidth = this.animData[0];
      this.frameHeight = this.animData[1];
      this.animOffsets = new int[this.animData[2]];
      int offset = 3;

      for(int anim = 0; anim < this.animOffsets.length; ++anim) {
         this.animOffsets[anim] = offset;
         // An animation takes 1 + 2 × steps bytes: a first one at 3 with 4 steps puts the next at
         // 12.
         offset += 1 + 2 * this.animData[offset];
      }

   }

   final int segmentCount(int anim) {
      return this.animData[this.animOffsets[anim]];
   }

   final int frame(int anim, int step) {
      return this.animData[this.animOffsets[anim] + 1 + 2 * step];
   }

   final int segmentLength(int anim, int step) {
      return this.animData[this.animOffsets[anim] + 2 + 2 * step];
   }

   final int getMode() {
      return this.mode;
   }

   final void setMode(int mode) {
      this.mode = mode;
   }

   final void draw(Graphics g, int anim, int step, int x, int y, int flags, int hx, int hy) {
      // The frame picks the column and the mode picks the row; x, y is the top-left corner.
      g.drawRegion(this.image, this.frame(anim, step) * this.frameWidth, this.mode * this.frameHeight, this.frameWidth, this.frameHeight, 0, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
