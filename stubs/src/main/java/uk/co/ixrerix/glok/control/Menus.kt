// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): menus and menu items.
// A menu shows its items (in the text driver's dump) once it has been opened; opening runs its onShowing handlers.
package uk.co.ixrerix.glok.control

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage

/**
 * Whether a menu is open, and what runs when it opens.
 */
class MenuShowing {
    internal var isOpen = false
    internal val handlers = mutableListOf<() -> Unit>()

    internal fun open() {
        isOpen = true
        for (handler in handlers.toList()) handler()
    }
}

/**
 * Something holding menu items: menus, sub-menus, popup menus and menu buttons.
 */
interface HasMenuItems {
    val items: MutableObservableList<Node>
    val menuShowing: MenuShowing

    fun onShowing(handler: () -> Unit) {
        menuShowing.handlers.add(handler)
    }

    operator fun Node.unaryPlus() {
        items.add(this)
    }
}

open class MenuItem(text: String = "") : Labelled(text) {
    private val actionHandlers = mutableListOf<() -> Unit>()

    fun onAction(handler: () -> Unit) {
        actionHandlers.add(handler)
    }

    /**
     * Runs the action handlers, unless the item is disabled.
     */
    open fun fire() {
        if (!isDisabledInTree) for (handler in actionHandlers.toList()) handler()
    }
}

open class CheckMenuItem(text: String = "") : MenuItem(text) {
    val selectedProperty: BooleanProperty = SimpleBooleanProperty(false)
    var selected by selectedProperty

    override fun describe() = checkMark(selected) + " " + super.describe()
}

open class SubMenu(text: String = "") : MenuItem(text), HasMenuItems {
    override val items: MutableObservableList<Node> = nodeList()
    override val menuShowing = MenuShowing()
    override val childNodes: List<Node> get() = if (menuShowing.isOpen) items else emptyList()
}

open class Menu(text: String = "") : Labelled(text), HasMenuItems {
    override val items: MutableObservableList<Node> = nodeList()
    override val menuShowing = MenuShowing()
    override val childNodes: List<Node> get() = if (menuShowing.isOpen) items else emptyList()
}

open class MenuBar : Node() {
    val menus: MutableObservableList<Menu> = nodeList()

    operator fun Menu.unaryPlus() {
        menus.add(this)
    }

    override val childNodes: List<Node> get() = menus
}

open class MenuButton(text: String = "") : Labelled(text), HasMenuItems {
    override val items: MutableObservableList<Node> = nodeList()
    override val menuShowing = MenuShowing()
    override val childNodes: List<Node> get() = if (menuShowing.isOpen) items else emptyList()
}

/**
 * A button (clicking runs its action) with a menu beside it.
 */
open class SplitMenuButton(text: String = "") : Button(text), HasMenuItems {
    override val items: MutableObservableList<Node> = nodeList()
    override val menuShowing = MenuShowing()
    override val childNodes: List<Node> get() = if (menuShowing.isOpen) items else emptyList()
}

open class PopupMenu : Node(), HasMenuItems {
    override val items: MutableObservableList<Node> = nodeList()
    override val menuShowing = MenuShowing()

    var ownerStage: Stage? = null
        private set

    /**
     * A popup menu belongs to the scene of the stage it is shown on.
     */
    override val scene: Scene? get() = ownerStage?.scene

    fun show(x: Float, y: Float, stage: Stage) {
        ownerStage = stage
        if (!stage.popups.contains(this)) stage.popups.add(this)
        menuShowing.open()
    }

    fun hide() {
        ownerStage?.popups?.remove(this)
    }

    override val childNodes: List<Node> get() = items
}

/**
 * Closes every open menu, and hides every popup menu, below these nodes.
 */
internal fun closeMenus(nodes: List<Node>) {
    for (node in nodes) {
        if (node is HasMenuItems) node.menuShowing.isOpen = false
        closeMenus(if (node is HasMenuItems) node.items else node.childNodes)
    }
}

internal fun closeAllMenus() {
    for (stage in Stage.showing.toList()) {
        stage.scene?.let { closeMenus(listOf(it.root)) }
        stage.popups.clear()
    }
}
