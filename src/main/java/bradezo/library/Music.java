/*
 * Holds one global sound flag that any code can read directly or set through turnSoundOnOff.
 */
package bradezo.library;

public class Music {

    public static boolean isSoundOn = true;

    /** Keeps the sound setting that the game read from its settings. */
    public static void turnSoundOnOff(boolean soundOn) {
        isSoundOn = soundOn;
    }
}
