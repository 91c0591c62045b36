/*
 * Stand-in for the phone's Mobile Media API (JSR-135), for running under MicroEmulator, whose own
 * players have no VolumeControl and no real states. createPlayer gives a Player that plays WAV data
 * through a javax.sound.sampled.Clip. It is built as a test source, so it stays out of the MIDlet jar.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

public final class Manager {
   public static Player createPlayer(InputStream stream, String type) {
      return new ClipPlayer(stream, type);
   }
}

final class ClipPlayer implements Player, VolumeControl, LineListener {
   private InputStream stream;
   private String type;
   private Clip clip;
   private int state = UNREALIZED;
   private int loopCount = 1;
   private int level = 100;

   ClipPlayer(InputStream stream, String type) {
      this.stream = stream;
      this.type = type;
   }

   public void realize() {
      if (state == UNREALIZED) {
         state = REALIZED;
      }
   }

   public void prefetch() throws MediaException {
      realize();
      if (state == REALIZED) {
         try {
            clip = AudioSystem.getClip();
            clip.addLineListener(this);
            clip.open(AudioSystem.getAudioInputStream(new BufferedInputStream(stream)));
         } catch (Exception e) {
            throw new MediaException(e.toString());
         }
         state = PREFETCHED;
      }
   }

   public void start() throws MediaException {
      prefetch();
      if (state == PREFETCHED) {
         state = STARTED;
         clip.loop(loopCount == -1 ? Clip.LOOP_CONTINUOUSLY : loopCount - 1);
      }
   }

   // The clip has played to its end: the player is no longer started
   public void update(LineEvent event) {
      if (event.getType() == LineEvent.Type.STOP && state == STARTED && !clip.isRunning()) {
         state = PREFETCHED;
      }
   }

   public void stop() {
      if (state == STARTED) {
         state = PREFETCHED;
         clip.stop();
      }
   }

   public void close() {
      if (clip != null) {
         clip.close();
      }
      state = CLOSED;
   }

   public long setMediaTime(long now) {
      clip.setMicrosecondPosition(now);
      return clip.getMicrosecondPosition();
   }

   public void setLoopCount(int count) {
      loopCount = count;
   }

   public int getState() {
      return state;
   }

   public Control getControl(String name) {
      return name.endsWith("VolumeControl") ? this : null;
   }

   // Level 0 to 100 sets the clip's gain, 0 as low as the line goes
   public int setLevel(int level) {
      this.level = Math.max(0, Math.min(100, level));
      FloatControl gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
      gain.setValue(Math.max(gain.getMinimum(), (float) (20 * Math.log10(this.level / 100.0))));
      return this.level;
   }

   public int getLevel() { return level; }
   public long getDuration() { return clip.getMicrosecondLength(); }
   public long getMediaTime() { return clip.getMicrosecondPosition(); }
   public String getContentType() { return type; }
   public Control[] getControls() { return new Control[] {this}; }
   /**
    * This does nothing in this stub; a real Player's deallocate releases prefetched resources and
    * returns to REALIZED.
    */
   public void deallocate() {}
   /**
    * Listeners are dropped in this stub, so no events such as END_OF_MEDIA arrive, unlike with a
    * real Player.
    */
   public void addPlayerListener(PlayerListener listener) {}
   public void removePlayerListener(PlayerListener listener) {}
   public void setMute(boolean mute) {}
   public boolean isMuted() { return false; }
}
