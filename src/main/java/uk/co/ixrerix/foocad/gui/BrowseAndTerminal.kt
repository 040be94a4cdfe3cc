package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.scene.dsl.menuItem

/**
 * Adds "Browse" and "Terminal" items for directory to menu.
 */
fun browseAndTerminal(menu: PopupMenu, directory: File) {
    with(menu) {
        +menuItem("Browse") { onAction { browse(directory) } }
        +menuItem("Terminal") { onAction { terminal(directory) } }
    }
}

/**
 * Opens directory in the desktop's file browser.
 */
fun browse(directory: File) = startProgram(directory, "xdg-open", directory.absolutePath)

/**
 * Opens a terminal whose working directory is directory.
 */
fun terminal(directory: File) = startProgram(directory, "x-terminal-emulator")

// These programs are optional, so their absence is only logged.
private fun startProgram(directory: File, vararg command: String) {
    try {
        ProcessBuilder(*command).directory(directory).start()
    } catch (e: Exception) {
        Log.println("Cannot run ${command.first()} (${e.message})")
    }
}
