package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.action.Actions

/**
 * The actions of the printers list in the settings dialog.
 */
object PrinterActions : Actions() {
    val ADD_OCTOPRINT = define("printer_add_octoprint", "Add OctoPrint")
    val ADD_FOLDER = define("printer_add_folder", "Add Folder")
    val REMOVE = define("printer_remove", "Remove")
}
