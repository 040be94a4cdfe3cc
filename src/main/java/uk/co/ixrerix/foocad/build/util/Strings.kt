package uk.co.ixrerix.foocad.build.util

import java.util.Locale

/**
 * The command line, as it could be typed into a shell (for the log).
 */
fun ProcessBuilder.commandString(): String = command().joinToString(" ") { escapeCommandArg(it) }

/**
 * Quotes [arg] for a shell, unless it is made only of characters which need no quotes.
 */
fun escapeCommandArg(arg: String): String {
    if (arg.isNotEmpty() && arg.all { it.isLetterOrDigit() || it in "-_./=:,+%@" }) return arg
    return "'" + arg.replace("'", "'\\''") + "'"
}

/**
 * A size for people to read, counting 1000 bytes to a KB, e.g. "532 bytes", "12.3 KB", "4.5 MB".
 */
fun Long.humanBytes(): String = when {
    this < 1000L -> "$this bytes"
    this < 1_000_000L -> String.format(Locale.ROOT, "%.1f KB", this / 1000.0)
    this < 1_000_000_000L -> String.format(Locale.ROOT, "%.1f MB", this / 1_000_000.0)
    else -> String.format(Locale.ROOT, "%.1f GB", this / 1_000_000_000.0)
}
