package uk.co.ixrerix.foocad.util

import java.io.IOException

import uk.co.ixrerix.foocad.core.util.Log

/**
 * The path of a class's page within its package's Dokka pages: each upper-case letter becomes "-" and
 * its lower-case form, so "ExtrusionBuilder" gives "-extrusion-builder/index.html".
 */
fun dokkaName(className: String): String =
    className.replace(Regex("[A-Z]")) { "-" + it.value.lowercase() } + "/index.html"

/**
 * Opens the URL in the desktop's preferred application. Failures are logged, never thrown.
 */
fun openURLInExternalApp(url: String) {
    try {
        ProcessBuilder("xdg-open", url)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD)
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
    } catch (e: IOException) {
        Log.println("Failed to open $url : $e")
    }
}
