import org.microemu.app.Headless;

/** Starts GloftDRV5 in MicroEmulator's Headless host, in this class loader, and waits on what it does. */
final class Game {
   interface Condition {
      boolean holds();
   }

   static GameCanvas start() {
      Headless.main(new String[]{"--usesystemclassloader", "GloftDRV5"});
      return GloftDRV5.engine;
   }

   /**
    * Polls every 10 ms for up to 200 tries, about 2 s, and gives false if the condition never
    * held.
    */
   static boolean waitFor(Condition condition) throws InterruptedException {
      for(int tries = 0; tries < 200 && !condition.holds(); ++tries) {
         Thread.sleep(10L);
      }

      return condition.holds();
   }
}
