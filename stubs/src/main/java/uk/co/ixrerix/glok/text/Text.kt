// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): text documents with an undo
// history, fonts, and the find/replace actions.
package uk.co.ixrerix.glok.text

import uk.co.ixrerix.glok.action.Actions
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty

/**
 * A text, shared by the text areas that show it. Every change goes through [replace], and is recorded in
 * [history].
 */
class StyledTextDocument(text: String = "") {

    /**
     * Read-only for callers: change the text with [replace].
     */
    val textProperty: StringProperty = SimpleStringProperty(text)
    val text: String get() = textProperty.value

    val lines: List<String> get() = text.split("\n")

    val history = History(this)

    val endPosition: TextPosition get() = positionOf(text.length)

    fun indexOf(position: TextPosition): Int {
        val lines = lines
        val row = position.row.coerceIn(0, lines.size - 1)
        var index = 0
        for (i in 0 until row) index += lines[i].length + 1
        return index + position.column.coerceIn(0, lines[row].length)
    }

    fun positionOf(index: Int): TextPosition {
        val before = text.substring(0, index.coerceIn(0, text.length))
        val row = before.count { it == '\n' }
        return TextPosition(row, before.length - (before.lastIndexOf('\n') + 1))
    }

    fun replace(start: TextPosition, end: TextPosition, text: String) {
        val from = indexOf(start)
        val to = indexOf(end)
        history.record(History.Step(from, this.text.substring(from, to), text))
    }

    internal fun apply(from: Int, removedLength: Int, inserted: String) {
        textProperty.value = text.substring(0, from) + inserted + text.substring(from + removedLength)
    }
}

/**
 * The undo history of a document, with its saved point.
 */
class History(private val document: StyledTextDocument) {

    internal class Step(val from: Int, val removed: String, val inserted: String)

    private val undoSteps = ArrayDeque<Step>()
    private val redoSteps = ArrayDeque<Step>()

    /**
     * The last step done when the document was saved; NEVER when that state can't be reached any more.
     */
    private var savedAt: Any? = null

    val undoableProperty: BooleanProperty = SimpleBooleanProperty(false)
    val redoableProperty: BooleanProperty = SimpleBooleanProperty(false)
    private val isSavedProperty: BooleanProperty = SimpleBooleanProperty(true)

    fun isSavedProperty(): ObservableBoolean = isSavedProperty

    internal fun record(step: Step) {
        if (redoSteps.any { it === savedAt }) savedAt = NEVER
        redoSteps.clear()
        undoSteps.addLast(step)
        document.apply(step.from, step.removed.length, step.inserted)
        update()
    }

    fun undo() {
        val step = undoSteps.removeLastOrNull() ?: return
        redoSteps.addLast(step)
        document.apply(step.from, step.inserted.length, step.removed)
        update()
    }

    fun redo() {
        val step = redoSteps.removeLastOrNull() ?: return
        undoSteps.addLast(step)
        document.apply(step.from, step.removed.length, step.inserted)
        update()
    }

    /**
     * Marks the current state as the saved one.
     */
    fun saved() {
        savedAt = undoSteps.lastOrNull()
        update()
    }

    /**
     * Forgets every step; the document stays saved if it was.
     */
    fun clear() {
        val wasSaved = isSavedProperty.value
        undoSteps.clear()
        redoSteps.clear()
        savedAt = if (wasSaved) null else NEVER
        update()
    }

    private fun update() {
        undoableProperty.value = undoSteps.isNotEmpty()
        redoableProperty.value = redoSteps.isNotEmpty()
        isSavedProperty.value = undoSteps.lastOrNull() === savedAt
    }

    private companion object {
        val NEVER = Any()
    }
}

enum class FontStyle { PLAIN, BOLD, ITALIC, BOLD_ITALIC }

class Font(val family: String, val size: Float, val style: FontStyle) {
    companion object {
        /**
         * Nothing is drawn, so only Java's logical font families are offered.
         */
        fun allFontFamilies() = listOf("Monospaced", "SansSerif", "Serif")

        fun create(family: String, size: Float, style: FontStyle) = Font(family, size, style)
    }
}

object FindAndReplaceActions : Actions() {
    val SHOW_FIND = define("show_find", "Find")
    val SHOW_REPLACE = define("show_replace", "Replace")
}
