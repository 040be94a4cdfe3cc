package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * A dialog that acts on a file, and on the files named after it (such as box-lid.stl beside
 * box.foocad), each with a check box. Subclasses call buildContent from their own init.
 */
abstract class FileOperationDialog(
    val operation: String,
    file: File,
    val commands: FooCADCommands
) : Dialog() {

    val originalFile: File = file.absoluteFile

    init {
        // The dialog has its own buttons (see buildContent), because a failed run keeps it open.
        buttonBar.isVisible = false
    }

    /**
     * While true, the OK button is disabled.
     */
    open val okDisabledProperty: ObservableBoolean by booleanProperty(false)

    private val messageProperty by stringProperty("")
    var message by messageProperty

    // Only a script has associated files: its generated files and notes (other scripts, such as
    // box-lid.foocad beside box.foocad, are not among them).
    private val associatedFiles = if (originalFile.extension != "foocad") emptyMap() else
        (originalFile.parentFile?.listFiles() ?: arrayOf()).filter {
            it.extension != "foocad" && it.isFile && (it.nameWithoutExtension == originalFile.nameWithoutExtension ||
                it.name.startsWith(originalFile.nameWithoutExtension + "-"))
        }.sorted().associateWith { SimpleBooleanProperty(processByDefault(it)) }

    val processAssociatedFiles: List<Pair<File, Boolean>>
        get() = associatedFiles.map { (file, selected) -> file to selected.value }

    open fun top(grid: FormGrid) {}

    open fun processByDefault(associatedFile: File) = true

    /**
     * Returns false when the operation failed, and the dialog then stays open.
     */
    abstract fun run(): Boolean

    fun buildContent(): Node = vBox {
        +formGrid {
            padding(10)
            top(this)
            for ((associatedFile, selected) in associatedFiles) {
                +row(associatedFile.name) {
                    right = checkBox { selectedProperty.bidirectionalBind(selected) }
                }
            }
        }
        +label("").apply { textProperty.bindTo(messageProperty) }
        +hBox {
            +button(operation) {
                disabledProperty.bindTo(okDisabledProperty)
                onAction { run() }
            }
            +button("Cancel") {
                onAction { stage.close() }
            }
        }
    }
}
