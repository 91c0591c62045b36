/*
 * Follows one start, pause, resume and destroy of the MIDlet, using channelTimer, which the canvas
 * loop counts down by one each pass, to tell whether the loop runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

public class GloftDRV5Test {
   @Test
   public void startShowsTheCanvasAndItsLoopFollowsPauseResumeAndDestroy() throws Exception {
      GameCanvas canvas = Game.start();
      Display display = Display.getDisplay(GloftDRV5.instance);
      assertTrue("the canvas is shown", Game.waitFor(() -> display.getCurrent() == canvas));
      SoundEffects.channelTimer = 5;
      assertTrue("the loop counts the timer down", Game.waitFor(() -> SoundEffects.channelTimer == 0));

      GloftDRV5.instance.pauseApp();
      assertTrue(GameCanvas.paused);
      SoundEffects.channelTimer = 5;
      // About six loop passes of 50 ms, so an unpaused loop would have reached 0.
      Thread.sleep(300L);
      assertEquals("a paused loop stands still", 5, SoundEffects.channelTimer);

      GloftDRV5.instance.startApp();
      assertSame(canvas, GloftDRV5.engine);
      assertFalse(GameCanvas.paused);
      assertTrue("the loop goes on", Game.waitFor(() -> SoundEffects.channelTimer == 0));

      GloftDRV5.instance.destroyApp(true);
      // Lets the loop finish its current sleep and exit.
      Thread.sleep(200L);
      SoundEffects.channelTimer = 5;
      Thread.sleep(300L);
      assertEquals("the loop has ended", 5, SoundEffects.channelTimer);
   }
}
