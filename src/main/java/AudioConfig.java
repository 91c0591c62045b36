/**
 * Holds a single global sound switch, public, mutable and initially true.
 */
final class AudioConfig {
   public static boolean soundEnabled = true;
}
