/*
 * Shows a canvas that loads every sound of /sound.pak, builds a frame player over /sprite.pak and
 * starts a thread. About every 50 ms while not paused, that thread calls playEffect(0, 0, 0),
 * counts the channel timer down, advances the player by the elapsed milliseconds and repaints.
 * Once stopLoop clears the flag, it shuts the sound worker down and unloads each sound. Static
 * helpers hold one pack in memory with a shared read position, cut entries out of it, and read and
 * write little-endian shorts and ints.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class GameCanvas extends Canvas implements Runnable {
   static boolean effectsOn = AudioConfig.soundEnabled;
   static boolean musicOn = AudioConfig.soundEnabled;
   static boolean paused;
   static int skipCount;
   static int screenState;
   static int guardedSound;
   static int replayGuard;
   static int entryMimeType;
   static Graphics screenGraphics;
   /**
    * Volatile, so the loop thread sees stopLoop's write from another thread.
    */
   private static volatile boolean running;
   private static byte[] archive;
   private static String archiveName;
   private static int archivePos;
   private static String[] strings = new String[]{"audio/x-wav", "image/png", "application/octet-stream"};
   private Display display;
   private SoundManager animation;
   private int soundCount;

   GameCanvas(GloftDRV5 midlet, Display display) {
      this.display = display;
   }

   final void start() {
      SoundEffects.initAudio();
      loadArchive("/sound.pak");
      // The pack's first unsigned short, read just after loadArchive set the position to 0, is its
      // sound count.
      this.soundCount = SoundEffects.readUnsignedShort();

      for(int id = 0; id < this.soundCount; ++id) {
         try {
            // A sound that fails to load is skipped and the rest still load.
            SoundManager.loadSound("/sound.pak", id);
         } catch (Exception e) {
         }
      }

      // Sprite calls loadArchive("/sprite.pak"), which replaces the held /sound.pak.
      this.animation = new SoundManager(new Sprite("/sprite.pak"), 0, 100);
      this.animation.setTrackIndex(0, 0);
      this.display.setCurrent(this);
      // Set before the thread starts, or run would find it false and end at once.
      running = true;
      new Thread(this).start();
   }

   final void resume() {
      paused = false;
      SoundManager.resumeWorker();
   }

   final void pause() {
      paused = true;
      SoundEffects.stopAll();
   }

   static void stopLoop() {
      running = false;
   }

   public final void run() {
      long last = System.currentTimeMillis();

      while(running) {
         long now = System.currentTimeMillis();
         if (!paused) {
            SoundEffects.playEffect(0, 0, 0);
            if (SoundEffects.channelTimer > 0) {
               --SoundEffects.channelTimer;
            }

            this.animation.advance((int)(now - last));
            this.repaint();
         }

         // Updated on paused passes too, so the time spent paused is not passed to advance on
         // resume.
         last = now;

         try {
            Thread.sleep(50L);
         } catch (Exception e) {
         }
      }

      SoundManager.shutdown();

      for(int id = 0; id < this.soundCount; ++id) {
         SoundManager.unloadSound(id);
      }

   }

   protected final void paint(Graphics g) {
      screenGraphics = g;
      g.setColor(0);
      g.fillRect(0, 0, this.getWidth(), this.getHeight());
      this.animation.draw();
   }

   protected final void keyPressed(int key) {
      if (key >= KEY_NUM0 && key <= KEY_NUM9) {
         // Keys 0 to 9 start effects 10 to 19, so KEY_NUM3 plays 13.
         SoundEffects.playEffect(10 + key - KEY_NUM0, 1, 0);
      }

   }

   protected final void keyReleased(int key) {
      if (key >= KEY_NUM0 && key <= KEY_NUM9) {
         SoundEffects.stopEffect(1);
      }

   }

   // The pack that is open already is not read again: loadSound opens it for each of its sounds
   static void loadArchive(String name) {
      if (!name.equals(archiveName)) {
         try {
            InputStream in = GameCanvas.class.getResourceAsStream(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            for(int read; (read = in.read(buffer)) > 0; out.write(buffer, 0, read)) {
            }

            in.close();
            archive = out.toByteArray();
            archiveName = name;
         } catch (Exception e) {
         }
      }

      // Reset even when the named pack is already held.
      archivePos = 0;
   }

   static int readByte() {
      return archive[archivePos++];
   }

   // A pack: an unsigned short count, then count entries of a text id byte and a 4-byte size, then the entries' bytes
   static byte[] readEntry(int index) {
      archivePos = 0;
      int count = SoundEffects.readUnsignedShort();
      int offset = 2 + count * 5;
      int size = 0;

      for(int entry = 0; entry <= index; ++entry) {
         offset += size;
         entryMimeType = SoundEffects.readUnsignedByte();
         // Trace: a count of 3 puts entry 0's bytes at 2 + 15 = 17 and entry 1's at 17 plus entry
         // 0's size; each size is a low then a high unsigned short.
         size = SoundEffects.readUnsignedShort() | SoundEffects.readUnsignedShort() << 16;
      }

      byte[] data = new byte[size];
      System.arraycopy(archive, offset, data, 0, size);
      return data;
   }

   static String getString(int id) {
      return strings[id];
   }

   static int readShort(byte[] data, int pos) {
      // Bytes 0x34, 0x12 give 0x1234; 0xFF, 0xFF give -1, as the cast keeps the sign.
      return (short)(data[pos] & 255 | data[pos + 1] << 8);
   }

   static int readInt(byte[] data, int pos) {
      return data[pos] & 255 | (data[pos + 1] & 255) << 8 | (data[pos + 2] & 255) << 16 | data[pos + 3] << 24;
   }

   static void writeShort(byte[] data, int pos, short value) {
      data[pos] = (byte)value;
      data[pos + 1] = (byte)(value >> 8);
   }

   static void writeInt(byte[] data, int pos, int value) {
      writeShort(data, pos, (short)value);
      writeShort(data, pos + 2, (short)(value >> 16));
   }

   static void collectGarbage() {
      System.gc();
   }

   static int toFixed(int value) {
      return value << 12;
   }

   static int fromFixed(int value) {
      // Inverse of toFixed, with 12 fraction bits: 6144 gives 1, and the arithmetic shift makes -1
      // give -1.
      return value >> 12;
   }
}
