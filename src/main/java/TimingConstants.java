/**
 * Shared constants, fixed when the interface is first initialised. Most are millisecond values run
 * through GameCanvas.toFixed and divided by 1000; a few come from the static helpers below.
 */
interface TimingConstants {
   int baseUnit = GameCanvas.toFixed(1);
   long fadeSeconds = GameCanvas.toFixed(5000) / 1000;
   long holdSeconds = GameCanvas.toFixed(3000) / 1000;
   /**
    * Fields initialise in declaration order, so initialF and minDelay can use baseUnit, which
    * precedes them.
    */
   int initialValue = initialValue();
   int initialC = initialC();
   int initialD = initialD();
   int initialE = initialE();
   int initialF = initialF();
   int speedFactor = GameCanvas.toFixed(50) * 10 / 36;
   int delaySeconds = GameCanvas.toFixed(1500) / 1000;
   int attackSeconds = GameCanvas.toFixed(2000) / 1000;
   int minDelay = GameCanvas.fromFixed(200 * baseUnit);
   int releaseSeconds = GameCanvas.toFixed(200) / 1000;
   int sustainSeconds = GameCanvas.toFixed(5000) / 1000;
   int maxDelay = GameCanvas.toFixed(2000) / 1000;
   int lowSeconds = GameCanvas.toFixed(500) / 1000;
   int stepCount = maxDelay;
   int decaySeconds = GameCanvas.toFixed(2000) / 1000;

   static int initialValue() {
      return 100;
   }

   static int initialC() {
      return 66;
   }

   static int initialD() {
      return 66;
   }

   static int initialE() {
      // (15000 << 12) / 1000 equals 15 << 12, which is 61440.
      return (15000 << 12) / 1000;
   }

   static int initialF() {
      return 5 * baseUnit;
   }
}
