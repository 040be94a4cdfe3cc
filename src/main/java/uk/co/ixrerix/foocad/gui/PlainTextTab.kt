/*
 * Implements an editor tab for plain text, built on the split pane and text area from TextTab. It
 * can start from a file or from a supplied string. Saving under a new name runs a file dialog that
 * sets the tab's file, saves, retitles the tab and then runs an optional callback. The popup
 * trigger opens a custom editing menu. That menu leaves out changing commands when the area is
 * read-only and, when text is selected, offers to wrap it in tag markers.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.util.substring
import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.TextAreaActions
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu

class PlainTextTab(file: File?) : TextTab(file) {

    /**
     * With no file, clearing the history and then marking it saved makes the supplied text the
     * unmodified starting state.
     */
    constructor(text: String) : this(null) {
        textArea.text = text
        textArea.document.history.clear()
        textArea.document.history.saved()
    }

    init {
        content = splitPane
        // REPLACE installs this handler in place of any earlier popup handler, so only this menu
        // appears.
        textArea.onPopupTrigger(HandlerCombination.REPLACE) { onPopupTrigger(it) }
    }

    override fun saveAs(post: (() -> Unit)?) {
        val dialog = FileDialog()
        dialog.title = "Save Text Script"
        file?.let { dialog.initialDirectory = it.parentFile }
        dialog.extensions.addAll(
            ExtensionFilter("Text File", "*.txt"),
            ExtensionFilter("All Files", "*")
        )
        // Everything below runs only when a file is chosen, so cancelling leaves the file, title
        // and callback untouched.
        dialog.showSaveDialog(scene!!.stage!!) { file ->
            if (file != null) {
                // The file is set before save() so that the save uses the chosen file.
                this.file = file
                save()
                text = file.name
                post?.invoke()
            }
        }
    }

    private fun onPopupTrigger(event: MouseEvent) {

        val canChange = !textArea.readOnly

        val menu = popupMenu {
            textArea.commands.build {
                with(TextAreaActions) {
                    if (canChange) {
                        +menuItem(UNDO)
                        +menuItem(REDO)
                        +Separator()
                        +menuItem(CUT)
                    }
                    +menuItem(COPY)
                    if (canChange) {
                        +menuItem(PASTE)
                        +menuItem(DUPLICATE)
                    }
                    +menuItem(SELECT_ALL)
                    +menuItem(SELECT_NONE)
                }
            }

            // Caret and anchor differ only when some text is selected.
            if (textArea.caretPosition != textArea.anchorPosition) {
                +Separator()
                +menuItem("Add Bold Tags") { onAction { addTags( "#", "#") } }
                +menuItem("Add Italics Tags") { onAction { addTags( "`", "`") } }
                +menuItem("Add Underline Tags") { onAction { addTags( "_", "_") } }
                +menuItem("Add Name Tags") { onAction { addTags( "[", "]") } }
            }
        }

        menu.show(
            event.sceneX, event.sceneY,
            scene!!.stage!!
        )
        event.consume()
    }

    /**
     * Selecting "abc" and choosing Bold gives "#abc#". An empty selection leaves the document
     * unchanged.
     */
    private fun addTags(prefix: String, suffix: String) {
        val start = textArea.selectionStart
        val end = textArea.selectionEnd
        val text = textArea.document.substring(start, end)
        if (text != "") {
            textArea.document.replace(
                start, end,
                prefix + text + suffix
            )
        }
    }
}
