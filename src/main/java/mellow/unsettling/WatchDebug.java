/*
 * Flags the current thread during /unsettling debug commands through a ThreadLocal: push sets it,
 * pop removes it, and isUnsettlingDebug reports true only between the two.
 */
package mellow.unsettling;

/**
 * Marks the current thread as running /unsettling debug commands.
 */
public final class WatchDebug {
    private static final ThreadLocal<Boolean> UNSETTLING_DEBUG_COMMAND = new ThreadLocal<>();

    private WatchDebug() {
    }

    public static void pushUnsettlingDebug() {
        UNSETTLING_DEBUG_COMMAND.set(Boolean.TRUE);
    }

    public static void popUnsettlingDebug() {
        UNSETTLING_DEBUG_COMMAND.remove();
    }

    public static boolean isUnsettlingDebug() {
        return Boolean.TRUE.equals(UNSETTLING_DEBUG_COMMAND.get());
    }
}
