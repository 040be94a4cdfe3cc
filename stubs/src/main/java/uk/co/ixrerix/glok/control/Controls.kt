// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): simple controls.
// Nothing is drawn; each control holds its state, and the text driver shows and works it.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.ObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.ColorProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleColorProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleFloatProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Edges
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.text.Font

enum class ButtonType { OK, CANCEL, SAVE, DISCARD }

enum class ContentDisplay { LEFT, GRAPHIC_ONLY }

/**
 * A node with a text.
 */
open class Labelled(text: String) : Node() {
    val textProperty: StringProperty = SimpleStringProperty(text)
    var text by textProperty

    // Appearance, only stored.
    var font: Font? = null
    var textColor: Color? = null
    var contentDisplay = ContentDisplay.LEFT
    var graphicTextGap = 4f
    var labelPadding = Edges(0f)

    override fun describe() = quote(text)
}

internal fun quote(text: String?, max: Int = 200): String {
    if (text == null) return "null"
    val escaped = text.replace("\\", "\\\\").replace("\n", "\\n").replace("\"", "\\\"")
    return "\"" + (if (escaped.length > max) escaped.take(max) + "…" else escaped) + "\""
}

internal fun checkMark(selected: Boolean) = if (selected) "[x]" else "[ ]"

open class Label(text: String = "") : Labelled(text)

open class Button(text: String = "") : Labelled(text) {
    private val actionHandlers = mutableListOf<() -> Unit>()

    fun onAction(handler: () -> Unit) {
        actionHandlers.add(handler)
    }

    /**
     * Runs the action handlers, unless the button is disabled.
     */
    open fun fire() {
        if (!isDisabledInTree) for (handler in actionHandlers.toList()) handler()
    }
}

open class ToggleButton(text: String = "") : Button(text) {
    val selectedProperty: BooleanProperty = SimpleBooleanProperty(false)
    var selected by selectedProperty

    override fun describe() = checkMark(selected) + " " + super.describe()
}

open class CheckBox(text: String = "") : Labelled(text) {
    val selectedProperty: BooleanProperty = SimpleBooleanProperty(false)
    var selected by selectedProperty

    fun fire() {
        if (!isDisabledInTree) selected = !selected
    }

    override fun describe() = checkMark(selected) + (if (text.isEmpty()) "" else " " + super.describe())
}

open class TextField(text: String = "") : Node() {
    val textProperty: StringProperty = SimpleStringProperty(text)
    var text by textProperty
    var caretIndex = text.length
    var anchorIndex = text.length
    var prefColumnCount = 12

    override fun describe() = quote(text)
}

class Separator : Node()

class Spacer : Node()

open class ColorButton : Node() {
    var title = ""
    val colorProperty: ColorProperty = SimpleColorProperty(Color.WHITE)
    var color by colorProperty

    override fun describe() = color.toHashRGB()
}

open class IntSpinner : Node() {
    val editor = TextField()
    val valueProperty: IntProperty = SimpleIntProperty(0)
    var value by valueProperty

    override fun describe() = value.toString()
}

open class FloatSpinner : Node() {
    val editor = TextField()
    val valueProperty: FloatProperty = SimpleFloatProperty(0f)
    var value by valueProperty

    override fun describe() = value.toString()
}

/**
 * The one selected item of a list of items.
 * [keepValue]: when the selected item leaves the list, it stays selected (index -1), as a choice box keeps its value.
 * [autoSelect]: when the selected item leaves the list, its neighbour is selected; an item added while nothing is
 * selected is selected (tab panes). Otherwise the selection is cleared.
 */
class SingleSelection<T> internal constructor(
    private val items: ObservableList<T>,
    private val keepValue: Boolean = false,
    private val autoSelect: Boolean = false
) {
    val selectedIndexProperty: IntProperty = SimpleIntProperty(-1)
    var selectedIndex by selectedIndexProperty

    val selectedItemProperty: Property<T?> = SimpleProperty(null)
    var selectedItem by selectedItemProperty

    private var updating = false

    private fun sync(block: () -> Unit) {
        if (!updating) {
            updating = true
            try {
                block()
            } finally {
                updating = false
            }
        }
    }

    private fun select(index: Int) {
        sync {
            selectedIndex = index
            selectedItem = items.getOrNull(index)
        }
    }

    init {
        selectedIndexProperty.addChangeListener { _, _, index -> sync { selectedItem = items.getOrNull(index) } }
        selectedItemProperty.addChangeListener { _, _, item -> sync { selectedIndex = items.indexOf(item) } }
        items.addListChangeListener { added, _ ->
            val item = selectedItem
            val index = items.indexOf(item)
            when {
                item != null && index >= 0 -> sync { selectedIndex = index }
                item == null && autoSelect && added.isNotEmpty() -> select(items.indexOf(added.last()))
                item == null -> {}
                keepValue -> sync { selectedIndex = -1 }
                autoSelect -> select(minOf(selectedIndex, items.size - 1))
                else -> select(-1)
            }
        }
    }
}

open class ChoiceBox<T> : Node() {
    val items: MutableObservableList<T> = mutableListOf<T>().asMutableObservableList()
    val selection = SingleSelection(items, keepValue = true)
    var converter: (T?) -> String = { it?.toString() ?: "" }

    override fun describe() = quote(converter(selection.selectedItem)) + " of " +
        items.joinToString(", ", "[", "]") { quote(converter(it)) }
}

open class ListView<T> : Node() {
    val items: MutableObservableList<T> = mutableListOf<T>().asMutableObservableList()
    val selection = SingleSelection(items)

    override fun describe() = quote(selection.selectedItem?.toString()) + " of " +
        items.joinToString(", ", "[", "]") { quote(it.toString()) }
}
