// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): nodes, scenes and stages.
// Nothing is drawn; nodes hold their state, and the text driver (application/TextDriver.kt) shows and works them.
package uk.co.ixrerix.glok.scene

import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.BooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.FloatProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt
import uk.co.ixrerix.glok.property.boilerplate.SimpleBooleanProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleFloatProperty

open class Node {

    /**
     * Set by the container that holds this node.
     */
    var parent: Node? = null
        internal set

    internal var sceneOf: Scene? = null

    /**
     * The scene of the root of this node's tree.
     */
    open val scene: Scene?
        get() = sceneOf ?: parent?.scene

    val visibleProperty: BooleanProperty = SimpleBooleanProperty(true)
    var visible by visibleProperty
    var isVisible: Boolean
        @JvmName("isVisibleToo") get() = visible
        @JvmName("setVisibleToo") set(value) {
            visible = value
        }

    val disabledProperty: BooleanProperty = SimpleBooleanProperty(false)
    var disabled by disabledProperty

    // Appearance, only stored.
    var tooltip: Tooltip? = null
    var graphic: Node? = null
    val growPriorityProperty: FloatProperty = SimpleFloatProperty(0f)
    var growPriority by growPriorityProperty
    val alignmentProperty: Property<Alignment> = SimpleProperty(Alignment.CENTER_LEFT)
    var alignment by alignmentProperty
    var padding = Edges(0f)
    var spacing = 0f
    var background: Color? = null
    val styles = mutableListOf<String>()

    /**
     * This node, or the nearest of its ancestors, that matches.
     */
    fun firstToRoot(predicate: (Node) -> Boolean): Node? {
        var node: Node? = this
        while (node != null) {
            if (predicate(node)) return node
            node = node.parent
        }
        return null
    }

    fun requestFocus() {
        scene?.focusOwner = this
    }

    /**
     * The nodes shown inside this one, for the text driver.
     */
    open val childNodes: List<Node> get() = emptyList()

    /**
     * The text or value the text driver shows for this node.
     */
    open fun describe() = ""

    /**
     * Disabled itself, or inside a disabled node.
     */
    internal val isDisabledInTree: Boolean get() = firstToRoot { it.disabled } != null

    /**
     * A list of child nodes: adding sets their parent, removing clears it.
     */
    internal fun <N : Node> nodeList(): MutableObservableList<N> {
        val list = mutableListOf<N>().asMutableObservableList()
        list.addListChangeListener { added, removed ->
            for (node in removed) if (node.parent === this) node.parent = null
            for (node in added) adopt(node)
        }
        return list
    }

    internal fun adopt(child: Node?) {
        child?.parent = this
    }

    internal fun release(child: Node?) {
        if (child?.parent === this) child.parent = null
    }
}

class Scene(root: Node) {

    var root: Node = root
        set(value) {
            field.sceneOf = null
            field = value
            value.sceneOf = this
        }

    var stage: Stage? = null
        internal set

    var focusOwner: Node? = null

    init {
        root.sceneOf = this
    }
}

class Stage {

    var title = ""

    var scene: Scene? = null
        set(value) {
            field = value
            value?.stage = this
        }

    /**
     * The stage this one was opened from (dialogs).
     */
    var owner: Stage? = null

    /**
     * Popup menus showing on this stage.
     */
    internal val popups = mutableListOf<PopupMenu>()

    private val closedHandlers = mutableListOf<() -> Unit>()
    private val closeRequestedHandlers = mutableListOf<(ActionEvent) -> Unit>()

    val isShowing get() = showing.contains(this)

    fun onClosed(handler: () -> Unit) {
        closedHandlers.add(handler)
    }

    fun onCloseRequested(handler: (ActionEvent) -> Unit) {
        closeRequestedHandlers.add(handler)
    }

    /**
     * As the window's close button: the handlers run, and unless one consumes the event, the stage closes.
     */
    fun requestClose() {
        val event = ActionEvent()
        for (handler in closeRequestedHandlers.toList()) handler(event)
        if (!event.isConsumed) close()
    }

    /**
     * Showing a stage that shows already does nothing.
     */
    fun show() {
        if (!isShowing) showing.add(this)
    }

    /**
     * The onClosed handlers run once, when a showing stage is closed.
     */
    fun close() {
        if (showing.remove(this)) {
            popups.clear()
            for (handler in closedHandlers.toList()) handler()
        }
    }

    companion object {
        /**
         * The stages that show, in the order they were shown.
         */
        val showing = mutableListOf<Stage>()
    }
}

open class Tooltip

open class TextTooltip(val text: String) : Tooltip()

class Image(val name: String, val size: Int = 16)

open class ImageView(val image: Image?) : Node()

/**
 * A named set of icons. Nothing is drawn, so an icon is only its name.
 */
open class Icons(val name: String = "icons") {
    operator fun get(iconName: String) = Image(iconName)
    fun getResizable(iconName: String) = Image(iconName)
    fun resizableImage(iconName: String, size: ObservableInt): Image? =
        Image(iconName, size.value)
}

class Color(val red: Float, val green: Float, val blue: Float, val opacity: Float = 1f) {

    /**
     * Hue (degrees), saturation and lightness (0..1).
     */
    fun toHSL(): FloatArray {
        val max = maxOf(red, green, blue)
        val min = minOf(red, green, blue)
        val lightness = (max + min) / 2
        if (max == min) return floatArrayOf(0f, 0f, lightness)
        val d = max - min
        val saturation = if (lightness > 0.5f) d / (2 - max - min) else d / (max + min)
        val hue = when (max) {
            red -> (green - blue) / d + (if (green < blue) 6 else 0)
            green -> (blue - red) / d + 2
            else -> (red - green) / d + 4
        } * 60
        return floatArrayOf(hue, saturation, lightness)
    }

    fun toHashRGB() = "#%02x%02x%02x".format((red * 255).toInt(), (green * 255).toInt(), (blue * 255).toInt())

    override fun equals(other: Any?) = other is Color &&
        other.red == red && other.green == green && other.blue == blue && other.opacity == opacity

    override fun hashCode() = listOf(red, green, blue, opacity).hashCode()

    override fun toString() = toHashRGB()

    companion object {
        val WHITE = Color(1f, 1f, 1f)
        val BLACK = Color(0f, 0f, 0f)

        /**
         * From "#rrggbb", "#rrggbbaa" or "#rgb".
         */
        fun get(hashRGB: String): Color {
            val hex = hashRGB.removePrefix("#").let {
                if (it.length == 3) it.map { c -> "$c$c" }.joinToString("") else it
            }
            fun part(i: Int) = hex.substring(i * 2, i * 2 + 2).toInt(16) / 255f
            return Color(part(0), part(1), part(2), if (hex.length >= 8) part(3) else 1f)
        }
    }
}

class Edges(val top: Float, val right: Float, val bottom: Float, val left: Float) {
    constructor(all: Float) : this(all, all, all, all)
}

enum class Alignment { TOP_CENTER, CENTER_LEFT, CENTER_CENTER }

enum class Orientation { HORIZONTAL, VERTICAL }

enum class Side { TOP, RIGHT, BOTTOM, LEFT }
