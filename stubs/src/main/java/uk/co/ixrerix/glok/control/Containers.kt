// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): containers, tabs and forms.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Orientation
import uk.co.ixrerix.glok.scene.Side

/**
 * A container whose children are added with `+node` (or, for HBox, `unaryPlus(node)`).
 */
abstract class Box : Node() {
    val children: MutableObservableList<Node> = nodeList()
    var fillWidth = false
    var fillHeight = false

    operator fun Node.unaryPlus() {
        children.add(this)
    }

    override val childNodes: List<Node> get() = children
}

open class HBox : Box() {
    @JvmName("add")
    fun unaryPlus(node: Node) {
        children.add(node)
    }
}

open class VBox : Box()

open class ToolBar : Box()

open class SplitPane : Node() {
    val items: MutableObservableList<Node> = nodeList()
    var orientation = Orientation.HORIZONTAL

    operator fun Node.unaryPlus() {
        items.add(this)
    }

    override val childNodes: List<Node> get() = items
}

open class SingleContainer : Node() {
    val contentProperty: Property<Node?> = SimpleProperty(null)
    var content by contentProperty
    var fillWidth = false
    var fillHeight = false
    var overridePrefWidth = 0f
    var overridePrefHeight = 0f

    init {
        contentProperty.addChangeListener { _, old, new ->
            release(old)
            adopt(new)
        }
    }

    override val childNodes: List<Node> get() = listOfNotNull(content)
}

/**
 * A node that shows another node.
 */
open class WrappedNode<N : Node>(val inner: N) : Node() {
    init {
        adopt(inner)
    }

    override val childNodes: List<Node> get() = listOf(inner)
}

/**
 * Rows of a label and a control ([right]), with an optional node [below] it.
 */
open class FormGrid : Node() {
    val rows: MutableObservableList<FormRow> = nodeList()

    /**
     * A row that is already in the grid is not added again.
     */
    operator fun FormRow.unaryPlus() {
        if (!rows.contains(this)) rows.add(this)
    }

    /**
     * Adds a new row to this grid.
     */
    fun row(label: String, block: FormRow.() -> Unit): FormRow = FormRow(label).apply(block).also { +it }

    /**
     * Adds a new row without a label.
     */
    fun row(block: FormRow.() -> Unit): FormRow = FormRow(null).apply(block).also { +it }

    override val childNodes: List<Node> get() = rows
}

open class FormRow(val label: String?) : Node() {
    var right: Node? = null
        set(value) {
            release(field)
            field = value
            adopt(value)
        }
    var below: Node? = null
        set(value) {
            release(field)
            field = value
            adopt(value)
        }

    override fun describe() = quote(label ?: "")
    override val childNodes: List<Node> get() = listOfNotNull(right, below)
}

open class Tab(text: String) : Labelled(text) {
    var content: Node? = null
        set(value) {
            release(field)
            field = value
            adopt(value)
        }

    val fillProperty: BooleanProperty = SimpleBooleanProperty(false)

    private val closeRequestedHandlers = mutableListOf<(ActionEvent) -> Unit>()

    fun onCloseRequested(handler: (ActionEvent) -> Unit) {
        closeRequestedHandlers.add(handler)
    }

    /**
     * Asks this tab to close: the handlers run, and unless one consumes the event, the tab leaves its tab pane.
     * @return true if the tab was closed.
     */
    fun requestClose(): Boolean {
        val event = ActionEvent()
        for (handler in closeRequestedHandlers.toList()) handler(event)
        if (event.isConsumed) return false
        (parent as? TabPane)?.tabs?.remove(this)
        return true
    }

    /**
     * Only the selected tab shows its content.
     */
    override val childNodes: List<Node>
        get() = if ((parent as? TabPane)?.selection?.selectedItem.let { it == null || it === this }) listOfNotNull(content) else emptyList()
}

open class TabPane : Node() {
    val tabs: MutableObservableList<Tab> = nodeList()
    val selection = SingleSelection(tabs, autoSelect = true)
    val sideProperty: Property<Side> = SimpleProperty(Side.TOP)
    var side by sideProperty

    operator fun Tab.unaryPlus() {
        tabs.add(this)
    }

    override fun describe() = tabs.joinToString(", ", "[", "]") {
        if (it === selection.selectedItem) "*" + quote(it.text) else quote(it.text)
    }

    override val childNodes: List<Node> get() = tabs
}
