// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): actions and commands.
// An Action is what the user can do (name, label, keys); a Commands object gives actions their handlers, and
// builds the menu items and buttons that fire them. The text driver fires an action by its name.
package uk.co.ixrerix.glok.action

import java.lang.ref.WeakReference
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.CheckMenuItem
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.ToggleButton
import uk.co.ixrerix.glok.event.KeyCombination
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.IntProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleIntProperty
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip

class Action(val name: String, val label: String, val keyCombination: KeyCombination? = null) {
    val additionalKeyCombinations = mutableListOf<KeyCombination>()
    var iconName: String? = null
    var tinted = false
    var tooltip: String? = null

    override fun toString() = name
}

open class Actions {
    fun define(name: String, label: String, keyCombination: KeyCombination? = null, block: Action.() -> Unit = {}): Action =
        Action(name, label, keyCombination).apply(block)
}

/**
 * An action's handler within one Commands object.
 */
class Command(val action: Action) {

    var handler: (() -> Unit)? = null
        internal set(value) {
            field = value
            update()
        }

    private val conditions = mutableListOf<ObservableBoolean>()

    /**
     * True while there is no handler, or while one of the disable conditions holds.
     */
    val disabledProperty: BooleanProperty = SimpleBooleanProperty(true)
    val disabled by disabledProperty

    /**
     * The state of a toggle, shown by the check menu items and toggle buttons built from the action.
     */
    val selectedProperty: BooleanProperty = SimpleBooleanProperty(false)

    fun disable(condition: ObservableBoolean): Command {
        conditions.add(condition)
        condition.addListener { update() }
        update()
        return this
    }

    private fun update() {
        disabledProperty.value = handler == null || conditions.any { it.value }
    }

    /**
     * Runs the handler, unless the command is disabled.
     */
    fun fire() {
        if (!disabled) handler?.invoke()
    }
}

open class Commands(val icons: Icons? = null) {

    val iconSizeProperty: IntProperty = SimpleIntProperty(16)

    private val commands = LinkedHashMap<Action, Command>()

    init {
        synchronized(all) { all.add(WeakReference(this)) }
    }

    fun command(action: Action): Command = commands.getOrPut(action) { Command(action) }

    operator fun invoke(action: Action, handler: () -> Unit): Command = command(action).also { it.handler = handler }

    /**
     * Makes the action a toggle of property: firing it flips the property, which its check items and toggle
     * buttons show.
     */
    fun toggle(action: Action, property: BooleanProperty): Command = command(action).also {
        it.selectedProperty.bidirectionalBind(property)
        it.handler = { property.value = !property.value }
    }

    fun fire(action: Action) = command(action).fire()

    /**
     * The icon size is appearance, and is not used.
     */
    @Suppress("UNUSED_PARAMETER")
    fun build(iconSize: ObservableInt, block: Commands.() -> Unit) {
        block()
    }

    fun build(block: Commands.() -> Unit) {
        block()
    }

    private fun <N : Node> tie(node: N, action: Action): N {
        node.disabledProperty.bindTo(command(action).disabledProperty)
        action.tooltip?.let { node.tooltip = TextTooltip(it) }
        action.iconName?.let { node.graphic = ImageView(icons?.get(it)) }
        return node
    }

    fun menu(action: Action, block: Menu.() -> Unit = {}) = Menu(action.label).apply(block)

    fun subMenu(action: Action, block: SubMenu.() -> Unit = {}) = SubMenu(action.label).apply(block)

    fun menuItem(action: Action) = tie(MenuItem(action.label), action).apply { onAction { fire(action) } }

    fun checkMenuItem(action: Action) = tie(CheckMenuItem(action.label), action).apply {
        selectedProperty.bindTo(command(action).selectedProperty)
        onAction { fire(action) }
    }

    fun button(action: Action, block: Button.() -> Unit = {}) =
        tie(Button(action.label), action).apply { onAction { fire(action) } }.apply(block)

    fun toggleButton(action: Action, block: ToggleButton.() -> Unit = {}) =
        tie(ToggleButton(action.label), action).apply {
            selectedProperty.bindTo(command(action).selectedProperty)
            onAction { fire(action) }
        }.apply(block)

    fun splitMenuButton(action: Action, block: SplitMenuButton.() -> Unit = {}) =
        tie(SplitMenuButton(action.label), action).apply { onAction { fire(action) } }.apply(block)

    internal fun commandsNamed(name: String) = commands.values.filter { it.action.name == name }

    companion object {
        private val all = mutableListOf<WeakReference<Commands>>()

        /**
         * The commands of the actions with this name, in every Commands object still in use, the newest first.
         */
        internal fun named(name: String): List<Command> =
            synchronized(all) { all.mapNotNull { it.get() } }.asReversed().flatMap { it.commandsNamed(name) }

        /**
         * Takes commands out of [named] (a text area's own commands are fired through its menus).
         */
        internal fun forget(commands: Commands) {
            synchronized(all) { all.removeAll { it.get() === commands || it.get() == null } }
        }
    }
}
