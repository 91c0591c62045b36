/*
 * Runs a three-channel audio engine on javax.microedition.media Players and, per instance, steps a
 * Sprite track through its timed segments. Play and stop requests are only queued. Each channel
 * has a ring of 7 five-int entries, filled by enqueue and drained by processQueue, which the
 * worker thread started in init calls about every 66 ms. loadSound turns archive entries into
 * prefetched Players, first rewriting WAV data whose format tag is not 1 as 8-bit PCM. startPlayer
 * attaches those shared Players to channels. init must run first: until it sets initialized,
 * queueing, loading and the queries do nothing or return defaults.
 */
import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

final class SoundManager implements Runnable {
   /**
    * Screen position passed to the track's draw call.
    */
   private int x;
   private int y;
   private int pan;
   private Sprite track;
   /**
    * Animation id within track; noTrack (-1) when none. Any negative value makes advance, draw and
    * getTickLength idle.
    */
   private int trackIndex;
   private int segmentIndex;
   /**
    * Time collected toward the current segment's length and consumed in advance.
    */
   private int tickAccumulator;
   /**
    * Passes still to play after the current one. 0 stops at the last segment; a negative value
    * loops forever.
    */
   private int loopsLeft;

   /**
    * Leaves the instance idle: stopped with no track, so isFinished reports true.
    */
   private void reset() {
      this.x = 0;
      this.y = 0;
      this.trackIndex = noTrack;
      this.segmentIndex = 0;
      this.track = null;
      this.tickCounter = 0;
      this.tickAccumulator = 0;
      this.loopsLeft = 1;
      this.modeOverride = -1;
      this.stopped = true;
   }

   SoundManager() {
      this.reset();
   }

   /**
    * Places the instance at x 120 and the given y, then attaches the track.
    */
   SoundManager(Sprite track, int mode, int y) {
      this.reset();
      this.x = 120;
      this.y = y;
      this.setTrack(track);
   }

   final void setPosition(int x, int y) {
      this.x = x;
      this.y = y;
   }

   final Sprite getTrack() {
      return this.track;
   }

   /**
    * A non-null track selects noTrack with an endless repeat, so nothing advances or draws until
    * setTrackIndex picks an animation.
    */
   final void setTrack(Sprite track) {
      this.track = track;
      if (track != null) {
         this.setTrackIndex(noTrack, -1);
      } else {
         this.trackIndex = noTrack;
      }

   }

   /**
    * Restarts only when stopped or when a different id is asked for, so repeating the current id
    * keeps its position. The count loop leaves segment at 0 for any non-negative count.
    * repeatCount n gives n passes: 3 sets loopsLeft to 2. 0 or below gives a negative value, which
    * loops without end.
    */
   final void setTrackIndex(int trackId, int repeatCount) {
      if (this.stopped || trackId != this.trackIndex) {
         this.trackIndex = trackId;
         int segment = 0;
         if (this.trackIndex >= 0) {
            for(int count = this.trackIndex >= 0 ? this.track.segmentCount(this.trackIndex) : -1; segment > count; segment -= count) {
            }

            this.segmentIndex = segment;
            this.tickAccumulator = 0;
         }

         this.loopsLeft = repeatCount - 1;
         this.stopped = false;
      }

   }

   final int getTrackIndex() {
      return this.trackIndex;
   }

   /**
    * Frame of the current segment, or -1 without a track or animation.
    */
   final int getFrame() {
      return this.track != null && this.trackIndex != noTrack ? this.track.frame(this.trackIndex, this.segmentIndex) : -1;
   }

   /**
    * Segment duration in accumulator units: segmentLength times ticksPerUnit, so a length of 3
    * lasts 120. Returns 0 with no animation.
    */
   private int getTickLength() {
      return this.trackIndex >= 0 ? this.track.segmentLength(this.trackIndex, this.segmentIndex) * ticksPerUnit : 0;
   }

   /**
    * A negative trackIndex counts as finished. Endless loops never report finished, even once
    * stopped.
    */
   final boolean isFinished() {
      if (this.trackIndex < 0) {
         return true;
      } else if (this.loopsLeft < 0) {
         return false;
      } else {
         return this.stopped;
      }
   }

   final void draw() {
      if (this.trackIndex >= 0) {
         if (!this.stopped) {
            // modeOverride applies only for this draw; the track's own mode is restored
            // afterwards.
            if (this.modeOverride != -1) {
               int savedMode = this.track.getMode();
               this.track.setMode(this.modeOverride);
               this.track.draw(GameCanvas.screenGraphics, this.trackIndex, this.segmentIndex, this.x, this.y, 0, 0, 0);
               this.track.setMode(savedMode);
            } else {
               this.track.draw(GameCanvas.screenGraphics, this.trackIndex, this.segmentIndex, this.x, this.y, 0, 0, 0);
            }

         }
      }
   }

   /**
    * Consumes whole segment lengths from tickAccumulator first and only then adds tick, so time
    * passed in now moves the animation on the next call. Example: length 120 with 130 pending
    * moves one segment and leaves 10 plus tick.
    */
   final void advance(int tick) {
      if (!this.stopped && this.trackIndex >= 0) {
         int length = this.getTickLength();
         // A zero-length segment would keep the loop below from ever consuming time, so the call
         // returns.
         if (length == 0) {
            return;
         }

         while (this.tickAccumulator >= length) {
            this.tickAccumulator -= length;
            if (this.segmentIndex < this.track.segmentCount(this.trackIndex) - 1) {
               ++this.segmentIndex;
            } else {
               // At the last segment with no passes left, the animation stops there and keeps the
               // leftover time. Otherwise it wraps to segment 0, counting down only a positive
               // loopsLeft.
               if (this.loopsLeft == 0) {
                  this.stopped = true;
                  break;
               }

               if (this.loopsLeft > 0) {
                  --this.loopsLeft;
               }

               this.segmentIndex = 0;
            }

            // The new segment may have another length; a zero length ends the catch-up.
            if ((length = this.getTickLength()) == 0) {
               break;
            }
         }

         this.tickAccumulator += tick;
      }

   }

   /**
    * Reduces a value into 0 to 6, the ring size, by repeated subtraction or addition: 9 gives 2,
    * -1 gives 6.
    */
   private static final int wrapIndex(int value) {
      for(; value >= 7; value -= 7) {
      }

      while(value < 0) {
         value += 7;
      }

      return value;
   }

   /**
    * Flat index of a queue slot with 7 slots of 5 ints per channel, so channel 2, slot 3 starts at
    * 70 + 15 = 85.
    */
   private static final int entryOffset(int channel, int pos) {
      return channel * 7 * 5 + pos * 5;
   }

   /**
    * Appends a command at the ring tail; a full ring first drops its oldest entry. Earlier entries
    * with the same command are cancelled by setting their command to 0, which processQueue has no
    * case for. For commands 1 and 3 only entries with a priority value at least the new one are
    * cancelled: a queued play of priority 3 yields to a new priority 2, but a queued priority 1
    * stays.
    */
   private static synchronized void enqueue(int channel, int command, int soundId, int priority, int volume, int loops) {
      if (initialized) {
         int head = queueHead[channel];
         int size = queueSize[channel];
         int tail = wrapIndex(head + size);
         int index = 0;
         if (size == 7) {
            queueHead[channel] = wrapIndex(head + 1);
            --queueSize[channel];
         }

         while(true) {
            for(; index < size; ++index) {
               int offset = entryOffset(channel, wrapIndex(tail - index - 1));
               if (queueEntries[offset] == command && (command != 3 && command != 1 || queueEntries[offset + 2] >= priority)) {
                  queueEntries[offset] = 0;
               }
            }

            int offset = entryOffset(channel, tail);
            // Slot layout: command, sound id, priority, volume, loops.
            queueEntries[offset] = command;
            queueEntries[offset + 1] = soundId;
            queueEntries[offset + 2] = priority;
            queueEntries[offset + 3] = volume;
            queueEntries[offset + 4] = loops;
            ++queueSize[channel];
            return;
         }
      }
   }

   private static void enqueueCommand(int channel, int command, int soundId, int priority, int volume, int loops) {
      enqueue(channel, command, soundId, priority, volume, loops);
   }

   /**
    * Copies the head entry into entry[0..4] and stores the ring size before removal in entry[5].
    * entry[5] above 0 therefore means entry[0..4] hold a real command; on an empty ring they keep
    * stale data.
    */
   private static synchronized void dequeue(int channel, int[] entry) {
      entry[5] = queueSize[channel];
      if (queueSize[channel] > 0) {
         int offset = entryOffset(channel, queueHead[channel]);
         System.arraycopy(queueEntries, offset, entry, 0, 5);
         queueHead[channel] = wrapIndex(queueHead[channel] + 1);
         --queueSize[channel];
      }

   }

   /**
    * Allocates state for 3 channels and 29 sound slots, marks every channel empty with sound -1,
    * and starts the worker. initialized is set before the thread starts, so the worker's first
    * pass already processes.
    */
   static void init(int sound) {
      channelPlayers = new Player[CHANNEL_COUNT];
      loadedPlayers = new Player[29];
      channelSound = new int[CHANNEL_COUNT];
      channelPriority = new int[CHANNEL_COUNT];
      channelState = new int[CHANNEL_COUNT];
      channelVolume = new int[CHANNEL_COUNT];
      channelLoops = new int[CHANNEL_COUNT];
      queueEntries = new int[CHANNEL_COUNT * 7 * 5];
      queueHead = new int[CHANNEL_COUNT];
      queueSize = new int[CHANNEL_COUNT];
      commandBuffer = new int[6];

      for(int channel = 0; channel < CHANNEL_COUNT; ++channel) {
         channelSound[channel] = -1;
         queueHead[channel] = 0;
         queueSize[channel] = 0;
      }

      soundCount = 29;
      soundData = new byte[soundCount][];
      soundMimeTypes = new int[soundCount];
      globalVolume = 100;
      initialized = true;
      instance = new SoundManager();
      worker = new Thread(instance);
      worker.start();
   }

   /**
    * Reads entry index from archive name through GameCanvas and builds a realized, prefetched
    * Player for slot index. Empty data leaves the slot unchanged. If Player creation throws, the
    * exception reaches the caller and the raw bytes stay in soundData, where startPlayer can still
    * build a per-channel Player from them.
    */
   final static void loadSound(String name, int index) throws Exception {
      if (initialized && index >= 0) {
         GameCanvas.loadArchive(name);
         byte[] data = GameCanvas.readEntry(index);
         int mimeType = GameCanvas.entryMimeType;
         if (initialized) {
            if (data == null || data.length <= 0) {
               return;
            }

            soundData[index] = data;
            soundMimeTypes[index] = mimeType;
            // IMA ADPCM wave data is decoded to 8-bit mono PCM before a player is created
            if (GameCanvas.getString(soundMimeTypes[index]).compareTo("audio/x-wav") == 0 && GameCanvas.readShort(soundData[index], 20) != 1) {
               byte[] source = soundData[index];
               int bytesPerSample = 1;
               // One chunk between fmt and data is skipped. chunkPos points at that chunk's size
               // field and dataPos at the data payload, so dataPos - 4 holds the data size. With a
               // 20-byte fmt chunk followed by a 4-byte chunk, chunkPos is 44 and dataPos is 60.
               int chunkPos = 16 + (GameCanvas.readInt(source, 16) + 8);
               int dataPos = chunkPos + (GameCanvas.readInt(source, chunkPos) + 12);
               // Blocks are 256 bytes: a 4-byte header with the starting sample and step index,
               // then 252 bytes holding 504 four-bit codes, giving 505 output samples. A 2560-byte
               // data chunk is 10 blocks and 5050 PCM bytes.
               int blockCount = GameCanvas.readInt(source, dataPos - 4) >> 8;
               int pcmSize = blockCount * 505;
               byte[] pcm = new byte[pcmSize + 44];
               // A 44-byte WAV header follows. It holds the total size minus 8 and a 16-byte fmt
               // chunk: format 1, one channel, 8000 samples and 8000 bytes per second, block align
               // 1, 8 bits. The data size comes last.
               GameCanvas.writeInt(pcm, 0, 1179011410);
               GameCanvas.writeInt(pcm, 4, pcmSize + 44 - 8);
               GameCanvas.writeInt(pcm, 8, 1163280727);
               GameCanvas.writeInt(pcm, 12, 544501094);
               GameCanvas.writeInt(pcm, 16, 16);
               GameCanvas.writeShort(pcm, 20, (short)1);
               GameCanvas.writeShort(pcm, 22, (short)1);
               GameCanvas.writeInt(pcm, 24, 8000);
               GameCanvas.writeInt(pcm, 28, 8000);
               GameCanvas.writeShort(pcm, 32, (short)1);
               GameCanvas.writeShort(pcm, 34, (short)8);
               GameCanvas.writeInt(pcm, 36, 1635017060);
               GameCanvas.writeInt(pcm, 40, pcmSize);
               int blockOut = 44;

               for(int block = 0; block < blockCount; ++block) {
                  int outPos = blockOut;
                  int inPos = dataPos;
                  int sample = GameCanvas.readShort(source, inPos);
                  int stepIndex = source[inPos + 2];
                  if (bytesPerSample == 1) {
                     // 8-bit WAV samples are unsigned, so the high byte of the 16-bit sample has
                     // its top bit flipped; a sample of 0 is written as 128.
                     pcm[outPos] = (byte)(sample >> 8);
                     pcm[outPos] = (byte)(pcm[outPos] & 127 | ~pcm[outPos] & 128);
                     ++outPos;
                  }

                  if (bytesPerSample == 2) {
                     pcm[outPos++] = (byte)sample;
                     pcm[outPos++] = (byte)(sample >> 8);
                  }

                  inPos += 4;
                  int nibble = 0;
                  byte packed = 0;

                  for(int remaining = 504; remaining > 0; --remaining) {
                     int code;
                     // Low nibble first, then the high nibble of the same byte; nibble toggles
                     // between 0 and 1.
                     if (nibble == 0) {
                        code = (packed = source[inPos++]) & 15;
                     } else {
                        code = packed >> 4 & 15;
                     }

                     nibble = nibble + 1 & 1;
                     int sign = code & 8;
                     int magnitude = code & 7;
                     short step = stepTable[stepIndex];
                     // Delta is step/8 plus step, step/2 and step/4 for magnitude bits 4, 2 and 1.
                     // At stepIndex 0 (step 7), code 5 gives 0 + 7 + 1 = 8.
                     int delta = step >> 3;
                     if ((magnitude & 4) != 0) {
                        delta += step;
                     }

                     if ((magnitude & 2) != 0) {
                        delta += step >> 1;
                     }

                     if ((magnitude & 1) != 0) {
                        delta += step >> 2;
                     }

                     if (sign != 0) {
                        sample -= delta;
                     } else {
                        sample += delta;
                     }

                     // The running sample is clamped to the signed 16-bit range before the next
                     // code builds on it.
                     if (sample > 32767) {
                        sample = 32767;
                     } else if (sample < -32768) {
                        sample = -32768;
                     }

                     // stepIndex moves by indexTable[magnitude] and is held within 0 to 88, the 89
                     // entries of stepTable. Code 5 from index 0 moves it to 4.
                     if ((stepIndex += indexTable[magnitude]) < 0) {
                        stepIndex = 0;
                     }

                     if (stepIndex > 88) {
                        stepIndex = 88;
                     }

                     if (bytesPerSample == 1) {
                        pcm[outPos] = (byte)(sample >> 8);
                        pcm[outPos] = (byte)(pcm[outPos] & 127 | ~pcm[outPos] & 128);
                        ++outPos;
                     } else {
                        pcm[outPos++] = (byte)sample;
                        pcm[outPos++] = (byte)(sample >> 8);
                     }
                  }

                  // Input advances by a whole block and output by 505 samples, whatever positions
                  // inPos and outPos reached.
                  dataPos += 256;
                  blockOut += 505;
               }

               soundData[index] = pcm;
            }

            // The prefetched Player is kept in loadedPlayers and the byte copy is dropped, so only
            // the Player holds the sound.
            loadedPlayers[index] = Manager.createPlayer(new ByteArrayInputStream(soundData[index]), GameCanvas.getString(soundMimeTypes[index]));
            loadedPlayers[index].realize();
            loadedPlayers[index].prefetch();
            soundData[index] = null;
         }
      }

   }

   /**
    * Closes slot index's Player and detaches it from any channel still showing that sound. Such a
    * channel is set to state 0 without a further stop call.
    */
   static void unloadSound(int index) {
      if (initialized) {
         if (index >= 0) {
            soundData[index] = null;
            if (loadedPlayers != null && loadedPlayers[index] != null) {
               loadedPlayers[index].close();
            }

            loadedPlayers[index] = null;

            for(int channel = 0; channel < CHANNEL_COUNT; ++channel) {
               if (index == getChannelSound(channel)) {
                  channelState[channel] = 0;
                  channelPlayers[channel] = null;
               }
            }

            GameCanvas.collectGarbage();
         }
      }
   }

   /**
    * Queues a play (command 3) at volume 100, which the worker starts on its next pass.
    */
   static void playSound(int channel, int index, int loops, int volume, int priority) {
      if (index >= 0) {
         enqueueCommand(channel, 3, index, priority, 100, loops);
      }
   }

   /**
    * Queues command 4, which stops the channel's Player but leaves it attached in state 1.
    */
   final static void stopChannel(int channel) {
      enqueueCommand(channel, 4, -1, -1, -1, -1);
   }

   /**
    * Attaches sound unless the channel is playing (state 2) with a smaller priority value: a
    * playing 2 blocks a new 3 but yields to 2 or 1. The same sound in a non-zero state is left as
    * is. Otherwise the old Player is released and the shared Player from loadedPlayers is
    * attached, or one is built from raw bytes. State becomes 1, and the previous sound's shared
    * Player is stopped again if it still runs.
    */
   private static void startPlayer(int channel, int sound, int priority) throws Exception {
      if (channelState[channel] != 2 || channelPriority[channel] >= priority) {
         if (channelSound[channel] != sound || channelState[channel] == 0) {
            int previous = channelSound[channel];
            stopPlayer(channel);
            channelPlayers[channel] = loadedPlayers[sound];
            if (channelPlayers[channel] == null) {
               if (soundData[sound] == null) {
                  return;
               }

               channelPlayers[channel] = Manager.createPlayer(new ByteArrayInputStream(soundData[sound]), GameCanvas.getString(soundMimeTypes[sound]));
            }

            if (channelPlayers[channel] == null) {
               return;
            }

            channelState[channel] = 1;
            channelSound[channel] = sound;
            if (previous >= 0 && previous < soundCount) {
               int state = !initialized ? -1 : (previous >= 0 && previous < soundCount && loadedPlayers != null && loadedPlayers[previous] != null ? loadedPlayers[previous].getState() : -1);

               if (state == Player.STARTED) {
                  loadedPlayers[previous].stop();
               }
            }
         }
      }

   }

   /**
    * Sets globalVolume to 100 and reapplies each channel's stored volume as volume * 100 * 100 /
    * 10000, so volume 60 gives level 60. Failures per channel are swallowed.
    */
   static void setVolume(int levels) {
      if (initialized) {
         globalVolume = 100;

         try {
            for(int channel = 0; channel < CHANNEL_COUNT; ++channel) {
               int volume = channelVolume[channel];
               if (initialized && channelPlayers[channel] != null) {
                  try {
                     if (channelPlayers[channel] != null) {
                        ((VolumeControl)channelPlayers[channel].getControl("VolumeControl")).setLevel(volume * globalVolume * 100 / 10000);
                     }
                  } catch (Exception e) {
                  }
               }
            }
         } catch (Exception e) {
         }

      }
   }

   /**
    * Starts a new worker over the same Runnable if the old thread has ended. Does nothing before
    * init, while worker is null.
    */
   static void resumeWorker() {
      if (worker != null && !worker.isAlive()) {
         worker = new Thread(instance);
         worker.start();
      }

   }

   /**
    * Drains every channel's ring in channel order, running each command in turn. The processing
    * flag also blocks re-entry from the same thread.
    */
   private static synchronized void processQueue() {
      if (initialized) {
         if (!processing) {
            processing = true;

            for(int channel = 0; channel < CHANNEL_COUNT; ++channel) {
               dequeue(channel, commandBuffer);
               if (commandBuffer[5] > 0) {
                  // A channel marked playing whose Player has ended drops back to state 1, so
                  // startPlayer's priority check no longer blocks new sounds on it.
                  if (channelState[channel] == 2) {
                     boolean playing = false;

                     try {
                        playing = isChannelPlaying(channel);
                     } catch (Exception e) {
                     }

                     if (!playing) {
                        channelState[channel] = 1;
                     }
                  }

                  while(commandBuffer[5] > 0) {
                     try {
                        int sound;
                        int priority;
                        int loops;
                        int volume;
                        switch (commandBuffer[0]) {
                           case 1:
                              startPlayer(channel, commandBuffer[1], commandBuffer[2]);
                              break;
                           case 2:
                              stopPlayer(channel);
                              break;
                           case 3:
                              sound = commandBuffer[1];
                              priority = commandBuffer[2];
                              loops = commandBuffer[4];
                              volume = commandBuffer[3];
                              // Play commands that arrive while paused are dropped, not kept for
                              // later.
                              if (!GameCanvas.paused) {
                                 startPlayer(channel, sound, priority);
                                 if (!GameCanvas.paused && channelState[channel] == 1 && channelPlayers[channel] != null) {
                                    // Player.setLoopCount rejects 0, so loops 0 maps to -1,
                                    // endless play. A positive count is the number of plays.
                                    if (loops == 0) {
                                       channelPlayers[channel].setLoopCount(-1);
                                    } else {
                                       channelPlayers[channel].setLoopCount(loops);
                                    }

                                    ((VolumeControl)channelPlayers[channel].getControl("VolumeControl")).setLevel(volume * globalVolume * 100 / 10000);
                                    // Rewinds, so a Player that startPlayer kept for the same
                                    // sound restarts from the beginning.
                                    channelPlayers[channel].setMediaTime(0L);
                                    channelPlayers[channel].start();
                                    channelState[channel] = 2;
                                    channelVolume[channel] = volume;
                                    channelLoops[channel] = loops;
                                    channelPriority[channel] = priority;
                                    channelSound[channel] = sound;
                                 }
                              }
                              break;
                           case 4:
                              if (channelPlayers[channel] != null) {
                                 channelPlayers[channel].stop();
                                 channelState[channel] = 1;
                              }
                              break;
                           // Pause (5) acts only from state 2 and resume (6) only from state 3.
                           case 5:
                              if (channelState[channel] == 2 && channelPlayers[channel] != null) {
                                 channelPlayers[channel].stop();
                                 channelState[channel] = 3;
                              }
                              break;
                           case 6:
                              if (channelState[channel] == 3 && channelPlayers[channel] != null) {
                                 channelPlayers[channel].start();
                                 channelState[channel] = 2;
                              }
                        }
                     } catch (Exception e) {
                     }

                     // A command that throws is skipped, and the next one is still dequeued.
                     dequeue(channel, commandBuffer);
                  }
               }
            }

            processing = false;
         }
      }
   }

   /**
    * Worker loop: drains the queues, then sleeps 66 ms, about 15 passes a second.
    */
   public final void run() {
      while(worker != null) {
         processQueue();

         try {
            Thread.sleep(66L);
         } catch (Exception e) {
         }
      }

   }

   /**
    * True only when the channel's Player reports STARTED; channels 3 and above give false.
    */
   protected static boolean isChannelPlaying(int channel) {
      if (!initialized) {
         return false;
      } else if (channel < CHANNEL_COUNT && channelPlayers[channel] != null) {
         if (channelPlayers[channel].getState() != Player.STARTED) {
            return false;
         } else {
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Stops the channel's Player, and closes it only when it is not a shared Player from
    * loadedPlayers, since those are reused. State and sound are reset even when no Player was
    * attached.
    */
   private static void stopPlayer(int channel) throws Exception {
      if (initialized) {
         if (channelPlayers[channel] != null) {
            channelPlayers[channel].stop();
            int sound = channelSound[channel];
            if (sound < 0 || loadedPlayers[sound] == null) {
               channelPlayers[channel].close();
            }

            channelPlayers[channel] = null;
            GameCanvas.collectGarbage();
         }

         channelState[channel] = 0;
         channelSound[channel] = -1;
      }
   }

   /**
    * Queues a stop on every channel. While paused, the queues are drained at once on the calling
    * thread.
    */
   static void stopAllChannels() {
      for(int channel = 0; channel < CHANNEL_COUNT; ++channel) {
         stopChannel(channel);
      }

      if (GameCanvas.paused) {
         processQueue();
      }

   }

   static int getChannelSound(int channel) {
      if (!initialized) {
         return -1;
      } else {
         return channelSound != null ? channelSound[channel] : -1;
      }
   }

   /**
    * Stops everything like stopAllChannels, but swallows any exception.
    */
   static void shutdown() {
      try {
         stopAllChannels();
         if (GameCanvas.paused) {
            processQueue();
         }
      } catch (Exception e) {
      }

   }

   private static final int CHANNEL_COUNT = 3;
   private static int globalVolume;
   private static int soundCount;
   private static boolean initialized;
   private static byte[][] soundData;
   private static int[] soundMimeTypes;
   private static boolean busy;
   private static Player[] channelPlayers;
   private static Player[] loadedPlayers;
   /**
    * Sound id per channel, -1 when empty.
    */
   private static int[] channelSound;
   /**
    * Priority of the sound last started on each channel; a smaller value wins in startPlayer.
    */
   private static int[] channelPriority;
   /**
    * Channel state: 0 no player, 1 player attached and stopped, 2 playing, 3 paused.
    */
   private static int[] channelState;
   private static int[] channelVolume;
   private static int[] channelLoops;
   private static Thread worker;
   private static SoundManager instance;
   /**
    * Command rings: 3 channels times 7 slots of 5 ints.
    */
   private static int[] queueEntries;
   private static int[] queueHead;
   private static int[] queueSize;
   private static boolean processing;
   /**
    * Reused by processQueue for dequeue; entry 5 holds the ring size before removal.
    */
   private static int[] commandBuffer;
   private static short[] indexTable;
   private static short[] stepTable;
   private int tickCounter;
   /**
    * Accumulator units per unit of Sprite segment length.
    */
   private static int ticksPerUnit = 40;
   /**
    * Sprite mode used only while drawing; -1 keeps the track's own mode.
    */
   private int modeOverride;
   private static int noTrack = -1;
   private boolean stopped;

   static {
      busy = false;
      indexTable = new short[]{-1, -1, -1, -1, 2, 4, 6, 8, -1, -1, -1, -1, 2, 4, 6, 8};
      stepTable = new short[]{7, 8, 9, 10, 11, 12, 13, 14, 16, 17, 19, 21, 23, 25, 28, 31, 34, 37, 41, 45, 50, 55, 60, 66, 73, 80, 88, 97, 107, 118, 130, 143, 157, 173, 190, 209, 230, 253, 279, 307, 337, 371, 408, 449, 494, 544, 598, 658, 724, 796, 876, 963, 1060, 1166, 1282, 1411, 1552, 1707, 1878, 2066, 2272, 2499, 2749, 3024, 3327, 3660, 4026, 4428, 4871, 5358, 5894, 6484, 7132, 7845, 8630, 9493, 10442, 11487, 12635, 13899, 15289, 16818, 18500, 20350, 22385, 24623, 27086, 29794, 32767};
   }
}
