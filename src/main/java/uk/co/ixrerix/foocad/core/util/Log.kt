package uk.co.ixrerix.foocad.core.util

/**
 * The application's log. Lines go to standard output until the GUI sets [logListener] (e.g. to
 * append to its log dock). [status] is a transient one line message (such as upload progress),
 * which replaces the previous one; it goes to [statusListener].
 *
 * Safe to call from any thread; the listeners are called on the caller's thread.
 */
object Log {

    @Volatile
    var logListener: (String) -> Unit = { kotlin.io.println(it) }

    @Volatile
    var statusListener: (String) -> Unit = { kotlin.io.println(it) }

    @JvmStatic
    fun println(message: String) {
        synchronized(this) { logListener(message) }
    }

    @JvmStatic
    fun status(message: String) {
        synchronized(this) { statusListener(message) }
    }
}
