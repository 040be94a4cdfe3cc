// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): tree views and their items.
// The text driver lists the items of expanded items; a cell gives an item's text and its mouse handlers.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.scene.Node

/**
 * The items of a tree of mixed item types: each item makes its own cell.
 */
abstract class MixedTreeItem<T : MixedTreeItem<T>> {

    /**
     * Set when this item is added to another's children, cleared when it is removed.
     */
    var parent: T? = null
        internal set

    @Suppress("UNCHECKED_CAST")
    val children: MutableObservableList<T> = mutableListOf<T>().asMutableObservableList().also { list ->
        list.addListChangeListener { added, removed ->
            for (item in removed) if (item.parent === this) item.parent = null
            for (item in added) item.parent = this as T
        }
    }

    val expandedProperty: BooleanProperty = SimpleBooleanProperty(false)
    var expanded by expandedProperty

    var isLeaf = false

    internal var cell: MixedTreeCell<T>? = null

    abstract fun createCell(treeView: MixedTreeView<T>): MixedTreeCell<T>
}

open class MixedTreeView<T : MixedTreeItem<T>> : Node() {
    var root: T? = null
    var showRoot = true

    internal fun cellOf(item: T): MixedTreeCell<T> =
        item.cell ?: item.createCell(this).also {
            item.cell = it
            adopt(it)
        }

    // For the text driver: the items shown (those of expanded items) with their depth, and what they do.

    internal fun shownItems(): List<Pair<Int, Any>> {
        val shown = mutableListOf<Pair<Int, Any>>()
        fun add(item: T, depth: Int) {
            shown.add(depth to item)
            if (item.expanded) for (child in item.children) add(child, depth + 1)
        }
        root?.let { root -> if (showRoot) add(root, 0) else for (child in root.children) add(child, 0) }
        return shown
    }

    @Suppress("UNCHECKED_CAST")
    internal fun describeItem(item: Any) = (item as T).let { expansionMark(it.isLeaf, it.expanded) + cellOf(it).describe() }

    /**
     * A double click; it also expands or collapses a branch.
     */
    @Suppress("UNCHECKED_CAST")
    internal fun clickItem(item: Any) {
        item as T
        if (!item.isLeaf) item.expanded = !item.expanded
        for (handler in cellOf(item).mouseClickedHandlers.toList()) handler(MouseEvent(clickCount = 2))
    }

    @Suppress("UNCHECKED_CAST")
    internal fun popupItem(item: Any): Boolean {
        val handlers = cellOf(item as T).popupTriggerHandlers.toList()
        for (handler in handlers) handler(MouseEvent())
        return handlers.isNotEmpty()
    }
}

internal fun expansionMark(isLeaf: Boolean, expanded: Boolean) = if (isLeaf) "" else if (expanded) "- " else "+ "

open class MixedTreeCell<T : MixedTreeItem<T>>(val treeView: MixedTreeView<T>, val item: T) : Node() {
    internal val popupTriggerHandlers = mutableListOf<(MouseEvent) -> Unit>()
    internal val mouseClickedHandlers = mutableListOf<(MouseEvent) -> Unit>()

    fun onPopupTrigger(handler: (MouseEvent) -> Unit) {
        popupTriggerHandlers.add(handler)
    }

    fun onMouseClicked(handler: (MouseEvent) -> Unit) {
        mouseClickedHandlers.add(handler)
    }
}

open class TextMixedTreeCell<T : MixedTreeItem<T>>(treeView: MixedTreeView<T>, item: T, val text: String) :
    MixedTreeCell<T>(treeView, item) {
    override fun describe() = quote(text)
}

/**
 * An item of a tree of values.
 */
open class TreeItem<T>(var value: T) {

    var parent: TreeItem<T>? = null
        internal set

    val children: MutableObservableList<TreeItem<T>> = mutableListOf<TreeItem<T>>().asMutableObservableList().also { list ->
        list.addListChangeListener { added, removed ->
            for (item in removed) if (item.parent === this) item.parent = null
            for (item in added) item.parent = this
        }
    }

    val expandedProperty: BooleanProperty = SimpleBooleanProperty(false)
    var expanded by expandedProperty

    var isLeaf = false

    internal var cell: TreeCell<T>? = null
}

open class TreeView<T> : Node() {
    var root: TreeItem<T>? = null
    var showRoot = true
    var selectedItem: TreeItem<T>? = null

    /**
     * Setting it makes every item get a new cell.
     */
    var cellFactory: (TreeView<T>, TreeItem<T>) -> TreeCell<T> = { treeView, item -> TreeCell(treeView, item, item.value.toString()) }
        set(value) {
            field = value
            root?.let { forgetCells(it) }
        }

    private fun forgetCells(item: TreeItem<T>) {
        item.cell = null
        item.children.forEach { forgetCells(it) }
    }

    /**
     * What clicking an item does (the text driver's `click`), and the popup menu of an item (`popup`).
     */
    internal var itemClicked: (TreeItem<T>) -> Unit = { it.expanded = !it.expanded }
    internal var itemPopupMenu: (TreeItem<T>) -> PopupMenu? = { null }

    internal fun cellOf(item: TreeItem<T>): TreeCell<T> =
        item.cell ?: cellFactory(this, item).also {
            item.cell = it
            adopt(it)
        }

    // For the text driver, as in MixedTreeView.

    internal fun shownItems(): List<Pair<Int, Any>> {
        val shown = mutableListOf<Pair<Int, Any>>()
        fun add(item: TreeItem<T>, depth: Int) {
            shown.add(depth to item)
            if (item.expanded) for (child in item.children) add(child, depth + 1)
        }
        root?.let { root -> if (showRoot) add(root, 0) else for (child in root.children) add(child, 0) }
        return shown
    }

    @Suppress("UNCHECKED_CAST")
    internal fun describeItem(item: Any) = (item as TreeItem<T>).let {
        expansionMark(it.isLeaf, it.expanded) + cellOf(it).describe() + if (it === selectedItem) " [selected]" else ""
    }

    @Suppress("UNCHECKED_CAST")
    internal fun clickItem(item: Any) = itemClicked(item as TreeItem<T>)

    @Suppress("UNCHECKED_CAST")
    internal fun selectItem(index: Int): Boolean {
        selectedItem = (shownItems().getOrNull(index)?.second ?: return false) as TreeItem<T>
        return true
    }

    @Suppress("UNCHECKED_CAST")
    internal fun popupItem(item: Any): Boolean {
        val menu = itemPopupMenu(item as TreeItem<T>) ?: return false
        menu.show(0f, 0f, scene?.stage ?: return false)
        return true
    }
}

open class TreeCell<T>(val treeView: TreeView<T>, val item: TreeItem<T>, var text: String = "") : Node() {
    override fun describe() = quote(text)
}
