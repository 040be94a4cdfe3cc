/*
 * Renames a file with a CopyOrRename dialog, supplying the rename as fileOperation. Once the base
 * run succeeds, any tab showing the original file is switched to the new one.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import java.io.IOException

class RenameFile(file: File, commands: FooCADCommands) : CopyOrRename("Rename", file, commands) {

    init {
        title = "Rename File"
        content = buildContent()
    }

    override fun run(): Boolean {
        if (!super.run()) return false
        // The file's tab shows, and saves, the renamed file.
        commands.tabOf(originalFile)?.file = newFile
        return true
    }

    override fun fileOperation(sourceFile: File, destFile: File) {
        if (destFile.exists()) throw FileAlreadyExistsException(destFile, reason = "$destFile already exists")
        if (!sourceFile.renameTo(destFile)) throw IOException("Rename failed : $sourceFile to $destFile")
    }
}
