/*
 * A text-editing tab that holds a styled document, optionally loaded from a file, and shows it in
 * a split pane alongside a second view of the same document. The tab title is derived from the
 * file property and the document history's saved flag: it reads "New" when there is no file and
 * carries a "* " prefix while there are unsaved changes. Listeners keep the two split flags
 * mutually exclusive and set the second view's visibility and the pane orientation. Closing goes
 * through SaveTabsDialog, and saving without a file is handed to the subclass's saveAs.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.OptionalFileProperty
import uk.co.ixrerix.glok.property.boilerplate.StringBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.optionalFileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.dsl.splitPane
import uk.co.ixrerix.glok.scene.dsl.styledTextArea
import uk.co.ixrerix.glok.text.StyledTextDocument

abstract class TextTab(file: File?, textDocument: StyledTextDocument? = null)
    : Tab(""), Savable {

    val fileProperty: OptionalFileProperty by optionalFileProperty(file)
    var file by fileProperty

    /**
     * When a document is passed in, the text area uses it as is, and the init block does not read
     * the file into it.
     */
    val textArea = (if (textDocument == null) StyledTextArea("") else StyledTextArea(textDocument)).apply {
        showLineNumbers = true
    }

    val statusProperty: StringProperty by stringProperty("")
    var status by statusProperty

    // The second text area shares the document, and is only visible when the view is split.
    protected val splitPane: SplitPane = splitPane {
        +textArea
        +styledTextArea(textArea.document) {
            visible = false
            // Every view of a read-only tab is read-only.
            readOnlyProperty.bindTo(textArea.readOnlyProperty)
        }
    }

    val splitHorizontalProperty: BooleanProperty by booleanProperty(false)
    var splitHorizontal by splitHorizontalProperty
    val splitVerticalProperty: BooleanProperty by booleanProperty(false)
    var splitVertical by splitVerticalProperty

    /**
     * This comes from the document's history, so edits and calls to saved() change it, and both
     * isSaved() and the tab title follow it.
     */
    private val isSavedProperty: ObservableBoolean = textArea.document.history.isSavedProperty()
    private val starPrefixProperty: ObservableString =
        StringUnaryFunction(textArea.document.history.isSavedProperty()) { if (it) "" else "* " }
    private val starPrefix by starPrefixProperty

    /**
     * For example, file "a.scad" with unsaved edits gives "* a.scad", while a null file always
     * gives "New" whatever the saved state.
     */
    private val tabTitleProperty: ObservableString =
        StringBinaryFunction(fileProperty, starPrefixProperty) { file, star ->
            if (file == null) "New" else "$star${file.name}"
        }

    init {
        textProperty.bindTo(tabTitleProperty)
        content = splitPane

        if (file != null && textDocument == null) {
            textArea.text = file.readText()
            // Only the first view is set here; the second view follows through its binding to this
            // property.
            if (!file.canWrite()) {
                textArea.readOnly = true
            }
            // Loading is not an undoable step, and the text just loaded counts as saved.
            textArea.document.history.clear()
            textArea.document.history.saved()
        }

        // Setting splitHorizontal to true clears splitVertical, which fires the other listener.
        // That listener still leaves the second view visible because splitHorizontal remains true.
        splitHorizontalProperty.addListener {
            splitPane.items[1].visible = splitHorizontal || splitVertical
            if (splitHorizontal) {
                splitVertical = false
                splitPane.orientation = Orientation.HORIZONTAL
            }
        }

        splitVerticalProperty.addListener {
            splitPane.items[1].visible = splitHorizontal || splitVertical
            if (splitVertical) {
                splitHorizontal = false
                splitPane.orientation = Orientation.VERTICAL
            }
        }

        // When the tab has unsaved changes, the prompt consumes the close event, so the dialog's
        // Cancel keeps the tab open.
        onCloseRequested { event ->
            SaveTabsDialog(this).promptIfNeeded(event)
        }
    }

    fun isSavedProperty() : ObservableBoolean = isSavedProperty
    override fun isSaved() = isSavedProperty.value

    fun focus() {
        textArea.requestFocus()
    }

    override fun save() {
        save(null)
    }

    /**
     * With no file, both the save and the post callback are passed to saveAs. Otherwise post runs
     * only after the text is written and the history is marked saved.
     */
    fun save(post: (() -> Unit)? = null) {
        val file = file
        if (file == null) {
            this.saveAs(post)
        } else {
            file.writeText(textArea.text)
            textArea.document.history.saved()
            post?.invoke()
        }
    }

    abstract fun saveAs(post: (() -> Unit)? = null)
}
