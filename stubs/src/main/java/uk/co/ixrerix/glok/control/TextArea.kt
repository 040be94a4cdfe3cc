// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the text area, which shows a
// document (shared with other areas) and has its own commands for the editing actions.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.event.HandlerCombination
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.text.FindAndReplaceActions
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * A row and a column, both counted from 0.
 */
data class TextPosition(val row: Int, val column: Int) : Comparable<TextPosition> {
    override fun compareTo(other: TextPosition) = compareValuesBy(this, other, { it.row }, { it.column })
}

object TextAreaActions : Actions() {
    val UNDO = define("undo", "Undo")
    val REDO = define("redo", "Redo")
    val CUT = define("cut", "Cut")
    val COPY = define("copy", "Copy")
    val PASTE = define("paste", "Paste")
    val DUPLICATE = define("duplicate", "Duplicate")
    val SELECT_ALL = define("select_all", "Select All")
    val SELECT_NONE = define("select_none", "Select None")
}

open class StyledTextArea(val document: StyledTextDocument) : Node() {

    constructor(text: String) : this(StyledTextDocument(text))

    /**
     * Setting the text replaces the whole document, as one undoable step.
     */
    var text: String
        get() = document.text
        set(value) {
            document.replace(TextPosition(0, 0), document.endPosition, value)
            caretPosition = TextPosition(0, 0)
            anchorPosition = caretPosition
        }

    val readOnlyProperty: BooleanProperty = SimpleBooleanProperty(false)
    var readOnly by readOnlyProperty
    var showLineNumbers = false

    var caretPosition = TextPosition(0, 0)
    var anchorPosition = TextPosition(0, 0)
    val selectionStart get() = minOf(caretPosition, anchorPosition)
    val selectionEnd get() = maxOf(caretPosition, anchorPosition)

    internal val popupTriggerHandlers = mutableListOf<(MouseEvent) -> Unit>()

    fun onPopupTrigger(combination: HandlerCombination, handler: (MouseEvent) -> Unit) {
        when (combination) {
            HandlerCombination.REPLACE -> popupTriggerHandlers.clear()
            HandlerCombination.AFTER -> {}
        }
        popupTriggerHandlers.add(handler)
    }

    private var findBar: FindBar? = null

    private fun showFindBar(replacing: Boolean) {
        val bar = findBar ?: FindBar(this).also {
            findBar = it
            adopt(it)
        }
        bar.replacing = replacing
        bar.visible = true
    }

    internal fun replaceSelection(replacement: String) {
        val start = selectionStart
        document.replace(start, selectionEnd, replacement)
        caretPosition = document.positionOf(document.indexOf(start) + replacement.length)
        anchorPosition = caretPosition
    }

    val commands = Commands().apply {
        val history = document.history
        invoke(TextAreaActions.UNDO) { history.undo() }.disable(readOnlyProperty or !history.undoableProperty)
        invoke(TextAreaActions.REDO) { history.redo() }.disable(readOnlyProperty or !history.redoableProperty)
        invoke(TextAreaActions.CUT) {
            clipboard = document.substring(selectionStart, selectionEnd)
            replaceSelection("")
        }.disable(readOnlyProperty)
        invoke(TextAreaActions.COPY) { clipboard = document.substring(selectionStart, selectionEnd) }
        invoke(TextAreaActions.PASTE) { replaceSelection(clipboard) }.disable(readOnlyProperty)
        invoke(TextAreaActions.DUPLICATE) {
            // The selection, or else the caret's line, is repeated after itself.
            if (caretPosition == anchorPosition) {
                val lineEnd = TextPosition(caretPosition.row, Int.MAX_VALUE)
                val line = document.substring(TextPosition(caretPosition.row, 0), lineEnd)
                document.replace(lineEnd, lineEnd, "\n" + line)
            } else {
                val end = selectionEnd
                document.replace(end, end, document.substring(selectionStart, end))
            }
        }.disable(readOnlyProperty)
        invoke(TextAreaActions.SELECT_ALL) {
            anchorPosition = TextPosition(0, 0)
            caretPosition = document.endPosition
        }
        invoke(TextAreaActions.SELECT_NONE) { anchorPosition = caretPosition }
        invoke(FindAndReplaceActions.SHOW_FIND) { showFindBar(false) }
        invoke(FindAndReplaceActions.SHOW_REPLACE) { showFindBar(true) }.disable(readOnlyProperty)
        Commands.forget(this)
    }

    override fun describe() = quote(text) + " caret ${caretPosition.row}:${caretPosition.column}" +
        if (anchorPosition == caretPosition) "" else " anchor ${anchorPosition.row}:${anchorPosition.column}"

    override val childNodes: List<Node> get() = listOfNotNull(findBar?.takeIf { it.visible })

    companion object {
        private var clipboard = ""
    }
}

/**
 * The bar a text area shows to find (and replace) text; Next searches on from the selection, and wraps.
 */
class FindBar internal constructor(private val area: StyledTextArea) : HBox() {
    val findField = TextField()
    val replaceField = TextField()
    private val replaceButtons = listOf(
        Button("Replace").apply { onAction { replace() } },
        Button("Replace All").apply { onAction { replaceAll() } }
    )

    var replacing = false
        set(value) {
            field = value
            replaceField.visible = value
            replaceButtons.forEach { it.visible = value }
        }

    init {
        children.addAll(listOf(findField, Button("Next").apply { onAction { next() } }, replaceField))
        children.addAll(replaceButtons)
        children.add(Button("Close").apply { onAction { this@FindBar.visible = false } })
        replacing = false
    }

    fun next(): Boolean {
        val find = findField.text
        val text = area.text
        if (find.isEmpty()) return false
        val found = text.indexOf(find, area.document.indexOf(area.selectionEnd)).takeIf { it >= 0 } ?: text.indexOf(find)
        if (found < 0) return false
        area.anchorPosition = area.document.positionOf(found)
        area.caretPosition = area.document.positionOf(found + find.length)
        return true
    }

    fun replace() {
        if (findField.text.isNotEmpty() && area.document.substring(area.selectionStart, area.selectionEnd) == findField.text) {
            area.replaceSelection(replaceField.text)
        }
        next()
    }

    /**
     * One undoable step.
     */
    fun replaceAll() {
        val text = area.text
        if (findField.text.isNotEmpty() && text.contains(findField.text)) {
            area.document.replace(TextPosition(0, 0), area.document.endPosition, text.replace(findField.text, replaceField.text))
        }
    }
}

private fun StyledTextDocument.substring(start: TextPosition, end: TextPosition) = text.substring(indexOf(start), indexOf(end))
