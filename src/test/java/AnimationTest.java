/*
 * Checks the frame player built over /sprite.pak: that frames change after their durations and
 * loop, that a repeat count ends in finished, and that draw paints the current frame on
 * screenGraphics. The game is started first because these classes run inside it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class AnimationTest {
   // The game is paused once it has painted, so that nothing but the test sets screenGraphics
   @BeforeClass
   public static void startTheGame() throws Exception {
      Game.start();
      Game.waitFor(() -> GameCanvas.screenGraphics != null);
      GloftDRV5.instance.pauseApp();
      Thread.sleep(200L);
   }

   @Test
   public void framesFollowTheirDurationsAndLoop() {
      SoundManager player = new SoundManager(new Sprite("/sprite.pak"), 0, 0);
      player.setTrackIndex(0, 0);
      StringBuffer frames = new StringBuffer();

      for(int tick = 0; tick < 32; ++tick) {
         player.advance(40);
         // The frame is read after each advance, so the string starts with the frame reached after
         // 40 ms.
         frames.append(player.getFrame());
      }

      // durations 5, 10, 5, 10 units of 40 ms, then again from the first frame
      assertEquals("00000111111111122222333333333300", frames.toString());
      assertFalse(player.isFinished());
   }

   @Test
   public void aRepeatCountEndsInFinished() {
      SoundManager player = new SoundManager(new Sprite("/sprite.pak"), 0, 0);
      // With repeat 2 and one pass of 30 ticks, 60 ticks play both passes and the 61st reports
      // finished.
      player.setTrackIndex(0, 2);

      for(int tick = 0; tick < 60; ++tick) {
         player.advance(40);
      }

      assertFalse(player.isFinished());
      player.advance(40);
      assertTrue(player.isFinished());
   }

   @Test
   public void theFrameIsDrawnOnAnImage() {
      SoundManager player = new SoundManager(new Sprite("/sprite.pak"), 0, 4);
      player.setTrackIndex(0, 0);
      // A new mutable image is white, so a white pixel is one that draw left alone.
      Image image = Image.createImage(160, 40);
      GameCanvas.screenGraphics = image.getGraphics();
      player.draw();
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, 130, 10, 1, 1);
      assertEquals(0xFF0000, pixel[0] & 0xFFFFFF);

      for(int tick = 0; tick < 6; ++tick) {
         player.advance(40);
      }

      // Six ticks are 240 ms, past the first frame's 5 units, so the green second frame shows.
      player.draw();
      image.getRGB(pixel, 0, 1, 130, 10, 1, 1);
      assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
      image.getRGB(pixel, 0, 1, 110, 10, 1, 1);
      assertEquals("nothing beside the frame", 0xFFFFFF, pixel[0] & 0xFFFFFF);
   }
}
