/**
 * Game-side sound front end. playEffect checks each request against the music and effect switches,
 * a cooldown for sound 15 and a replay guard. It may move an effect from channel 1 to channel 2 by
 * priority, then queues it on SoundManager. Little-endian byte readers over GameCanvas's stream
 * and an integer arctangent on a 256-step circle sit alongside. initAudio has to run first, since
 * SoundManager drops requests until it is initialised.
 */
final class SoundEffects {
   /**
    * Priority per sound id, 29 entries for ids 0 to 28. SoundManager lets a new sound replace a
    * playing one only when the playing value is greater than or equal to the new one, so smaller
    * numbers win.
    */
   private static int[] priorityTable = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 2, 3, 2, 3, 3, 3, 2, 2, 3, 4, 4, 3, 2, 3, 3, 3, 2, 2, 4};
   /**
    * Cooldown for sound 15: set to 70 each time that sound plays, and further plays are blocked
    * while it is positive. It is only ever set here.
    */
   static int channelTimer;

   static int readUnsignedByte() {
      return GameCanvas.readByte() & 255;
   }

   /**
    * Little-endian: the first byte read is the low byte, so 0x34 then 0x12 gives 0x1234.
    */
   static int readUnsignedShort() {
      int low = GameCanvas.readByte() & 255;
      int high = GameCanvas.readByte() & 255;
      return low | high << 8;
   }

   /**
    * Multiplies by 16 with a 4-bit shift, e.g. 3 gives 48.
    */
   static int scaleUp(int value, int factor) {
      return value << 4;
   }

   // Rational approximation of the arctangent of a ratio given in 1/256 units
   private static int interpolate(int low, int high, int ratio) {
      // At or below 45 degrees (ratio at most 256) a series in ratio is added to low. Ratio 256
      // gives 65536 / (1536 + 432) = 33, and ratio 0 gives low itself.
      if (ratio <= 256) {
         return low + ratio * 256 / (1536 + ratio * 432 * ratio / 65536);
      }

      // ratio * ratio * 6 / 256 in 64 bits (3 / 128, unsigned): a steep direction overflows an int
      return high - (int)(((long)ratio << 8) / (432 + ((long)ratio * ratio * 3 >>> 7)));
   }

   /**
    * Returns a direction on a 256-step circle with 64 steps per quarter turn and positive dy at
    * 64. Each quadrant hands interpolate a positive ratio of |dy| * 256 / |dx| and mirrors the
    * result into place. A zero vector gives 0.
    */
   static int arctan2(int dx, int dy) {
      int angle;
      if (dx > 0) {
         if (dy > 0) {
            angle = interpolate(0, 64, (dy << 8) / dx);
         } else if (dy == 0) {
            angle = 0;
         } else {
            angle = 256 - interpolate(0, 64, -(dy << 8) / dx);
         }
      } else if (dx == 0) {
         if (dy > 0) {
            angle = 64;
         } else if (dy == 0) {
            angle = 0;
         } else {
            angle = 192;
         }
      } else if (dy > 0) {
         angle = 128 - interpolate(0, 64, -(dy << 8) / dx);
      } else if (dy == 0) {
         angle = 128;
      } else {
         // With both components negative the ratio is already positive, and interpolate works
         // upward from 128 toward 192.
         angle = interpolate(128, 192, (dy << 8) / dx);
      }

      return angle;
   }

   /**
    * Sets up 29 sound slots at full volume. Any exception is swallowed, so a failed setup is not
    * reported to the caller.
    */
   static void initAudio() {
      try {
         SoundManager.init(29);
         SoundManager.setVolume(100);
      } catch (Exception e) {
      }

   }

   /**
    * A loopCount above 0 is a finite count; 0 or less is passed on as 0, which SoundManager plays
    * without end. Negative ids are ignored.
    */
   static void playEffect(int id, int channel, int loopCount) {
      if (id >= 0) {
         if (!GameCanvas.effectsOn && channel == 1) {
            return;
         }

         // Channel 0 requests are dropped entirely while music is off.
         if (GameCanvas.musicOn || channel != 0) {
            // On channel 0 an endless request (loopCount 0 or less) is refused and counted in
            // skipCount until that count reaches 6. An endless request that then plays resets the
            // count to 0, so the following ones are refused again.
            if (channel != 0 || loopCount > 0 || GameCanvas.skipCount >= 6) {
               if (GameCanvas.screenState == 46 || GameCanvas.effectsOn || channel != 1) {
                  if (id != 15 || channelTimer <= 0) {
                     if (id == 15) {
                        channelTimer = 70;
                     }

                     // Replay guard: after guardedSound plays on channel 0, the next 12 requests
                     // for it on channel 0 only count replayGuard down instead of playing.
                     if (channel != 0 || id != GameCanvas.guardedSound || GameCanvas.replayGuard <= 0) {
                        try {
                           // A busy channel 1 spills to channel 2 whenever channel 2 is idle. If
                           // channel 2 is busy, it spills only when the new priority lies strictly
                           // between the two playing ones, so it would not displace channel 1 but
                           // would displace channel 2. Example: priorities 1 and 4 playing, sound
                           // 11 with 3 goes to channel 2.
                           if (channel == 1 && SoundManager.isChannelPlaying(1)) {
                              int firstSound = SoundManager.getChannelSound(1);
                              new StringBuffer().append("Channel effect_1 is playing id [").append(firstSound).append("], priority is [").append(priorityTable[firstSound]).append("]");
                              // A second sound 18 is dropped while channel 1 is already playing
                              // it.
                              if (firstSound == 18 && id == 18) {
                                 return;
                              }

                              if (SoundManager.isChannelPlaying(2)) {
                                 int secondSound = SoundManager.getChannelSound(2);
                                 new StringBuffer().append("Channel effect_2 is playing id [").append(secondSound).append("], priority is [").append(priorityTable[secondSound]).append("]");
                                 if (firstSound > -1 && secondSound > -1 && priorityTable[firstSound] < priorityTable[id] && priorityTable[secondSound] > priorityTable[id]) {
                                    channel = 2;
                                 }
                              } else {
                                 channel = 2;
                              }
                           }
                        } catch (Exception e) {
                        }

                        // Negative loop counts are folded to 0, the endless value SoundManager
                        // expects.
                        if (loopCount < 0) {
                           loopCount = 0;
                        }

                        try {
                           // The priority comes from priorityTable, so an id outside 0 to 28
                           // throws on the lookup and the handler below absorbs it.
                           SoundManager.playSound(channel, id, loopCount, 100, priorityTable[id]);
                           new StringBuffer().append("Channel [").append(channel).append("] play id [").append(id).append("] with priority [").append(priorityTable[id]).append("]");
                           if (channel == 0) {
                              if (id == GameCanvas.guardedSound) {
                                 GameCanvas.replayGuard = 12;
                              }

                              if (loopCount <= 0) {
                                 GameCanvas.skipCount = 0;
                              }
                           }
                        } catch (Exception e) {
                        }

                     } else {
                        --GameCanvas.replayGuard;
                     }
                  }
               }
            } else {
               ++GameCanvas.skipCount;
            }
         }
      }
   }

   /**
    * Stopping channel 1 also stops channel 2, because playEffect may have moved channel 1 effects
    * there.
    */
   static void stopEffect(int channel) {
      SoundManager.stopChannel(channel);
      if (channel == 1) {
         SoundManager.stopChannel(2);
      }

   }

   static void stopAll() {
      SoundManager.stopAllChannels();
   }
}
