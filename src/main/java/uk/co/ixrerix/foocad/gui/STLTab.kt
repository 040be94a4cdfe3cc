/*
 * Editor tab for STL files: a text STL opens as editable text, while a binary one opens as a
 * read-only placeholder. Tabs are made only through create, since the constructor is private. Save
 * and Save As do nothing while the text is read-only, so the placeholder can never be written over
 * the binary file. Building uses the shared DummyModel.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.build.DummyModel
import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.compounds.STLParser
import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog

class STLTab : TextTab, BuildableTab {

    override fun createModel(): Model = DummyModel

    private constructor(file: File?) : super(file) {
        // The tab title is the file name, or a fallback when there is no file.
        text = file?.name ?: "New STL file"
    }

    override fun save() {
        if (!textArea.readOnly) {
            super.save()
        }
    }

    override fun saveAs(post: (() -> Unit)?) {
        if (!textArea.readOnly) {
            FileDialog().apply {
                title = "Save STL File"
                extensions.addAll(
                    ExtensionFilter("STL File", "*.stl"),
                    ExtensionFilter("Text Files", "*.txt"),
                    ExtensionFilter("All Files", "*")
                )
            }.showSaveDialog(scene!!.stage!!) { file: File? ->
                if (file != null) {
                    // The file is set before save runs, so the save writes to the chosen path; the
                    // title, recent-files list and callback are updated only after that.
                    this@STLTab.file = file
                    save()
                    text = file.name
                    FooCADApp.recentFiles.remember(file)
                    post?.invoke()
                }
            }
        }
    }

    companion object {
        fun create(file: File): STLTab {
            // STLParser decides whether the file is text or binary.
            if (STLParser().isTextFormat(file)) {
                return STLTab(file)
            } else {
                // Binary STL files cannot be edited, so show a read-only placeholder.
                return STLTab(null).apply {
                    textArea.text = "<Binary File>"
                    textArea.readOnly = true
                    // Clearing the history and then marking it saved means the placeholder text is
                    // neither undoable nor seen as an unsaved change.
                    textArea.document.history.clear()
                    textArea.document.history.saved()
                    // The file is attached only after setup, because the constructor was given
                    // null.
                    this.file = file
                }
            }
        }
    }
}
