package uk.co.ixrerix.foocad.build

import java.io.File

import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.fileProperty

/**
 * "Prints" by copying the gcode into a folder, such as an SD card, or a folder that a printer's
 * software watches. With [useSubFolders], the file goes into a sub-folder named after the gcode's
 * own folder.
 */
class FolderPrinter(
    name: String = "",
    printerProfileID: String = "",
    filamentProfileID: String = "",
    folder: File = File(System.getProperty("user.home")),
    useSubFolders: Boolean = false

) : AbstractPrinter(name, printerProfileID, filamentProfileID) {

    val folderProperty by fileProperty(folder)
    var folder by folderProperty

    val useSubFoldersProperty by booleanProperty(useSubFolders)
    var useSubFolders by useSubFoldersProperty

    override fun print(gCode: File) {
        val destFolder = if (useSubFolders) File(folder, gCode.absoluteFile.parentFile.name) else folder
        destFolder.mkdirs()
        val dest = File(destFolder, gCode.name)
        gCode.copyTo(dest, overwrite = true)
        Log.println("Copied ${gCode.name} to $destFolder")
    }

    override fun toString() = "$name : Folder ($folder)"
}
