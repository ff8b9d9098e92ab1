package unnamed;

/**
 * Thread helpers.
 */
public class ThreadUtils {

    /** Sleeps for ms milliseconds; an interrupt ends the sleep early and keeps the interrupt flag. */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
