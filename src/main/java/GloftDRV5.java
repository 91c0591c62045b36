/*
 * MIDlet lifecycle glue: the first startApp creates the GameCanvas engine and starts it, every
 * startApp then resumes it, pauseApp pauses it, and destroyApp stops its loop once an engine
 * exists.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftDRV5 extends MIDlet {
   static GameCanvas engine = null;
   static GloftDRV5 instance;

   public GloftDRV5() {
      instance = this;
   }

   public final void startApp() {
      if (engine == null) {
         engine = new GameCanvas(this, Display.getDisplay(this));
         engine.start();
      }

      engine.resume();
   }

   public final void pauseApp() {
      engine.pause();
   }

   public final void destroyApp(boolean unconditional) {
      if (engine != null) {
         GameCanvas.stopLoop();
      }

   }
}
