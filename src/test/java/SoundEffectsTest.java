/*
 * Drives the digit keys of one started game and checks which sound each of channels 0, 1 and 2
 * plays, how busy channels are shared, the channel-timer wait, the effects switch and the music's
 * delayed start, plus arctan2 and the players loaded from the sound pack. Every test shares the
 * same canvas, so the After method restores the effects switch and stops channels 1 and 2 through
 * SoundManager's private stopPlayer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SoundEffectsTest {
   private static GameCanvas canvas;

   @BeforeClass
   public static void startTheGame() {
      canvas = Game.start();
   }

   @AfterClass
   public static void endTheGame() {
      GloftDRV5.instance.destroyApp(true);
   }

   // A stopped channel still names its last sound, and its next switch stops that sound on any channel: each test starts on free channels
   @After
   public void releaseTheKeysAndFreeTheChannels() throws Exception {
      GameCanvas.effectsOn = true;
      canvas.keyReleased(Canvas.KEY_NUM0);
      Thread.sleep(200L);
      Method stopPlayer = SoundManager.class.getDeclaredMethod("stopPlayer", int.class);
      stopPlayer.setAccessible(true);
      stopPlayer.invoke(null, 1);
      stopPlayer.invoke(null, 2);
   }

   private static void press(int digit) {
      canvas.keyPressed(Canvas.KEY_NUM0 + digit);
   }

   private static boolean plays(int channel, int sound) {
      // Both checks are needed, since the sound number alone would also match a channel that has
      // stopped.
      return SoundManager.isChannelPlaying(channel) && SoundManager.getChannelSound(channel) == sound;
   }

   @Test
   public void arctan2CoversEachAxisAndQuadrant() {
      int[][] points = {{5, 0}, {0, 5}, {-5, 0}, {0, -5}, {0, 0},
            {3, 1}, {1, 3}, {-3, 1}, {-1, 3}, {-3, -1}, {-1, -3}, {3, -1}, {1, -3}, {1, 100}};

      for(int point = 0; point < points.length; ++point) {
         int dx = points[point][0];
         int dy = points[point][1];
         // 256 units a turn, counted from the x axis towards y
         int expected = (int)Math.round(Math.atan2(dy, dx) * 128 / Math.PI + 256) % 256;
         // Trace: (0, -5) gives -64 + 256 = 192, (1, 3) gives 307 % 256 = 51, and (0, 0) gives 0;
         // the assert allows 1 unit either way.
         assertEquals("arctan2(" + dx + ", " + dy + ")", expected, SoundEffects.arctan2(dx, dy), 1);
      }
   }

   @Test
   public void theAdpcmEntryLoadsAsPcmAndAnEmptyEntryLoadsNothing() throws Exception {
      Field field = SoundManager.class.getDeclaredField("loadedPlayers");
      field.setAccessible(true);
      // Entry 10's expected duration works out to 2525 samples, or 315625 microseconds.
      Player[] players = (Player[])field.get(null);
      // 5 blocks of 256 bytes, 505 samples each, at 8000 Hz
      assertEquals(5 * 505 * 1000000L / 8000, players[10].getDuration());
      assertEquals("the music stays as it is", 2500000L, players[0].getDuration());
      // Entry 1 is empty, so no player exists for it.
      assertNull(players[1]);
   }

   @Test
   public void aHeldKeyPlaysOnChannelOneAndItsReleaseStopsBothChannels() throws Exception {
      press(1);
      assertTrue(Game.waitFor(() -> plays(1, 11)));
      press(2);
      assertTrue("a free second channel", Game.waitFor(() -> plays(2, 12)));
      canvas.keyReleased(Canvas.KEY_NUM2);
      assertTrue(Game.waitFor(() -> !SoundManager.isChannelPlaying(1) && !SoundManager.isChannelPlaying(2)));
   }

   @Test
   public void aKeyOnBusyChannelsFollowsThePriorityTable() throws Exception {
      press(2);
      assertTrue(Game.waitFor(() -> plays(1, 12)));
      press(9);
      assertTrue(Game.waitFor(() -> plays(2, 19)));
      press(1);
      assertTrue("between the two priorities: the second channel", Game.waitFor(() -> plays(2, 11)));
      press(3);
      Thread.sleep(300L);
      assertTrue("lower than the first: refused", plays(1, 12) && plays(2, 11));
      press(0);
      // Sequence: 12 takes channel 1 and 19 the free channel 2; 11 ranks between them and replaces
      // 19; 13 ranks below 12 and is refused; 10 ranks with 12 and takes channel 1.
      assertTrue("as high as the first: replaces it", Game.waitFor(() -> plays(1, 10)));
   }

   @Test
   public void soundFifteenWaitsForTheChannelTimer() throws Exception {
      press(5);
      assertTrue(Game.waitFor(() -> plays(1, 15)));
      canvas.keyReleased(Canvas.KEY_NUM5);
      // 70 passes of about 50 ms outlast the 300 ms wait, so sound 15 must not start.
      SoundEffects.channelTimer = 70;
      press(5);
      Thread.sleep(300L);
      assertFalse(SoundManager.isChannelPlaying(1));
      SoundEffects.channelTimer = 3;
      // A count of 3 reaches 0 in a few passes, after which the same key plays.
      assertTrue(Game.waitFor(() -> SoundEffects.channelTimer == 0));
      press(5);
      assertTrue(Game.waitFor(() -> plays(1, 15)));
   }

   @Test
   public void withEffectsOffChannelOneStaysSilent() throws Exception {
      GameCanvas.effectsOn = false;
      press(1);
      Thread.sleep(300L);
      assertFalse(SoundManager.isChannelPlaying(1));
   }

   @Test
   public void musicStartsAfterSixSkippedRequestsAndPauseSilencesEveryChannel() throws Exception {
      GloftDRV5.instance.pauseApp();
      Thread.sleep(200L);
      GameCanvas.skipCount = 0;
      GameCanvas.replayGuard = 0;
      GloftDRV5.instance.startApp();
      int skipped = 0;

      // Polls every 5 ms, for up to 2 s, until replayGuard turns nonzero, keeping the highest
      // skipCount seen meanwhile.
      for(long end = System.currentTimeMillis() + 2000L; GameCanvas.replayGuard == 0 && System.currentTimeMillis() < end; Thread.sleep(5L)) {
         boolean playing = SoundManager.isChannelPlaying(0);
         // Rechecked after reading the channel, so a sample taken just as the music begins is not
         // counted.
         if (GameCanvas.replayGuard == 0) {
            assertFalse("no music before its request", playing);
            skipped = Math.max(skipped, GameCanvas.skipCount);
         }
      }

      assertEquals(6, skipped);
      assertTrue(Game.waitFor(() -> plays(0, 0)));
      press(1);
      assertTrue(Game.waitFor(() -> plays(1, 11)));
      press(2);
      assertTrue(Game.waitFor(() -> plays(2, 12)));
      GloftDRV5.instance.pauseApp();
      assertTrue(Game.waitFor(() -> !SoundManager.isChannelPlaying(0) && !SoundManager.isChannelPlaying(1) && !SoundManager.isChannelPlaying(2)));
      // Resumes the game for the tests that follow.
      GloftDRV5.instance.startApp();
   }
}
