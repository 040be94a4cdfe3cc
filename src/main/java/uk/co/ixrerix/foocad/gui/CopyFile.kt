/*
 * Dialog that copies a file through the shared CopyOrRename flow, adding an "Open the copy"
 * checkbox. That checkbox is bound to a flag that starts true. After a successful copy, the flag
 * decides whether the new file is opened.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.row

class CopyFile(file: File, commands: FooCADCommands) : CopyOrRename("Copy", file, commands) {

    private val openCopyProperty by booleanProperty(true)
    private var openCopy by openCopyProperty

    init {
        title = "Copy File"
        // buildContent runs after title is set and after openCopyProperty is initialised, so the
        // overridden top can bind to that property.
        content = buildContent()
    }

    override fun top(grid: FormGrid) {
        super.top(grid)
        with(grid) {
            +row("Open the copy") {
                right = checkBox {
                    selectedProperty.bidirectionalBind(openCopyProperty)
                }
            }
        }
    }

    /**
     * The comparison is exact and case-sensitive: notes.md matches, but notes.MD does not.
     */
    override fun processByDefault(associatedFile: File) = associatedFile.extension == "md"

    override fun fileOperation(sourceFile: File, destFile: File) {
        sourceFile.copyTo(destFile)
    }

    override fun run(): Boolean {
        // If the base operation fails, the method returns early, so nothing is opened.
        if (!super.run()) return false

        if (openCopy) {
            commands.openFile(newFile)
        }

        return true
    }
}
