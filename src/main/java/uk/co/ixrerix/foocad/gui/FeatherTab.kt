package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * A tab holding a script (a .foocad or .feather file). The status tells of the last compile, and
 * errorPosition is where its error is (null when there is none).
 */
abstract class FeatherTab(
    file: File?,
    textDocument: StyledTextDocument?,
    private val fileDescription: String,
    private val fileExtension: String
) : TextTab(file, textDocument) {

    val errorPositionProperty: Property<TextPosition?> = SimpleProperty(null)
    var errorPosition by errorPositionProperty

    override fun saveAs(post: (() -> Unit)?) {
        FileDialog().apply {
            title = "Save $fileDescription"
            file?.let { initialDirectory = it.parentFile }
            extensions.addAll(
                ExtensionFilter(fileDescription, "*.$fileExtension"),
                ExtensionFilter("All Files", "*")
            )
        }.showSaveDialog(scene!!.stage!!) { file: File? ->
            if (file != null) {
                this.file = file
                save()
                FooCADApp.recentFiles.remember(file)
                post?.invoke()
            }
        }
    }
}
