// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): docks and the harbour that
// holds them around its content. A dock joins its harbour when it is made; hiding it (visible = false) closes it.
package uk.co.ixrerix.glok.dock

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side

open class Harbour : Node() {
    val docks: MutableObservableList<Dock> = nodeList()

    /**
     * What the docks are placed around.
     */
    var content: Node? = null
        set(value) {
            release(field)
            field = value
            adopt(value)
        }

    /**
     * Places dock on side (a dock joins its harbour when it is made).
     */
    fun add(dock: Dock, side: Side) {
        dock.side = side
        if (!docks.contains(dock)) docks.add(dock)
    }

    override val childNodes: List<Node> get() = docks + listOfNotNull(content)
}

open class Dock(val id: String, val harbour: Harbour) : Node() {
    var title = ""
    var side = Side.LEFT
    val allowedSides: MutableSet<Side> = Side.values().toMutableSet()
    val titleButtons: MutableObservableList<Node> = nodeList()

    var content: Node? = null
        set(value) {
            release(field)
            field = value
            adopt(value)
        }

    init {
        harbour.docks.add(this)
    }

    override fun describe() = "\"$title\""
    override val childNodes: List<Node> get() = titleButtons + listOfNotNull(content)
}
