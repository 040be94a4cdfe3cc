// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): file dialogs.
// Nothing is shown: the text driver prints that a dialog waits, and its `choose <path>` command answers it
// (an empty path cancels). The callback runs before show*Dialog returns.
package uk.co.ixrerix.glok.control

import java.io.File
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage

class ExtensionFilter(val description: String, vararg val patterns: String)

class ExtensionFilters : ArrayList<ExtensionFilter>() {
    fun addAll(vararg filters: ExtensionFilter) = addAll(filters.asList())
}

class FileDialog {
    var title = ""
    var initialDirectory: File? = null
    val extensions = ExtensionFilters()

    /**
     * What the dialog asks for: "open", "save" or "folder".
     */
    var kind = ""
        private set

    private fun show(kind: String, stage: Stage, callback: (File?) -> Unit) {
        this.kind = kind
        callback(chooser(this))
    }

    fun showOpenDialog(stage: Stage, callback: (File?) -> Unit) = show("open", stage, callback)

    fun showSaveDialog(stage: Stage, callback: (File?) -> Unit) = show("save", stage, callback)

    fun showFolderDialog(stage: Stage, callback: (File?) -> Unit) = show("folder", stage, callback)

    companion object {
        /**
         * Answers a dialog: the chosen file, or null when cancelled. Set by the text driver.
         */
        internal var chooser: (FileDialog) -> File? = { null }
    }
}

/**
 * The field, with a button beside it that chooses a folder and writes its path into the field.
 */
fun TextField.withFolderButton(title: String): Node {
    val field = this
    return HBox().apply {
        +field
        +Button("…").apply {
            onAction {
                FileDialog().apply {
                    this.title = title
                    initialDirectory = File(field.text)
                }.showFolderDialog(scene?.stage ?: Stage()) { folder ->
                    if (folder != null) field.text = folder.path
                }
            }
        }
    }
}
