/*
 * Deletes a file after confirmation: the base dialog lists its associated files with check boxes,
 * top names the file, and run does the deletion.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row

class DeleteFile(file: File, commands: FooCADCommands) : FileOperationDialog("Delete", file, commands) {

    init {
        title = "Delete File"
        content = buildContent()
    }

    override fun top(grid: FormGrid) {
        with(grid) {
            +row("File") {
                right = label(originalFile.path)
            }
        }
    }

    override fun run(): Boolean {
        // delete reports failure by returning false; the message appears in the dialog, and
        // returning false keeps it open.
        if (!originalFile.delete()) {
            message = "Delete failed : $originalFile"
            Log.println(message)
            return false
        }
        Log.println("$operation : $originalFile")
        // Closes the deleted file's tab, if one is open.
        commands.tabOf(originalFile)?.let { tab -> (tab.parent as? TabPane)?.tabs?.remove(tab) }
        for ((foundFile, selected) in processAssociatedFiles) {
            if (selected) {
                // Failures here are only logged; the dialog still closes.
                Log.println(if (foundFile.delete()) "$operation : $foundFile" else "Failed to $operation $foundFile")
            }
        }
        stage.close()
        return true
    }
}
