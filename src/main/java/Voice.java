/**
 * Holds voice settings in package fields. setEnvelope stores four timing values. configure stores
 * a range ordered so rangeMin is not above rangeMax, zeroes both phases through
 * GameCanvas.toFixed(0) and sets repeatCount. setBounds orders its pair the same way.
 */
public final class Voice {
   int rangeMin;
   int rangeMax;
   int phaseA;
   int phaseB;
   int startTime;
   int fadeTime;
   int holdTime;
   int releaseTime;
   int stepIndex;
   int stepCount;
   int boundMin;
   int boundMax;
   int repeatCount;
   int lastValue;
   int lastTick;
   boolean active;
   int[][] envelopePoints = null;
   Sprite track;
   boolean finished = false;
   int currentValue;
   public static int counter = 0;

   Voice() {
   }

   final void setEnvelope(int start, int fade, int hold, int release) {
      this.startTime = start;
      this.fadeTime = fade;
      this.holdTime = hold;
      this.releaseTime = release;
   }

   final void configure(int first, int second, int extraX, int extraY, int repeat) {
      if (first > second) {
         this.rangeMin = second;
         this.rangeMax = first;
      } else {
         this.rangeMin = first;
         this.rangeMax = second;
      }

      this.phaseA = GameCanvas.toFixed(0);
      this.phaseB = GameCanvas.toFixed(0);
      // A repeat of 0 is stored as 1; any other value, negatives included, is kept as given.
      if (repeat == 0) {
         this.repeatCount = 1;
      } else {
         this.repeatCount = repeat;
      }
   }

   final void setBounds(int first, int second) {
      if (first > second) {
         this.boundMin = second;
         this.boundMax = first;
      } else {
         this.boundMin = first;
         this.boundMax = second;
      }

   }
}
