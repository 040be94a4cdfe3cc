// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): dialogs.
// A dialog shows its content above a bar of buttons, in a stage of its own; pressing a button (the text driver's
// `click`) sets the reply, runs the handler, and closes the stage.
package uk.co.ixrerix.glok.dialog

import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Stage

open class Dialog {

    private val pane = DialogPane()

    var title = ""
        set(value) {
            field = value
            if (this::stage.isInitialized) stage.title = value
        }

    var content: Node? = null
        set(value) {
            pane.remove(field)
            field = value
            pane.add(value)
        }

    val buttonBar: Node = HBox()

    var reply: ButtonType? = null

    /**
     * When false, pressing a button leaves the stage open (the handler closes it when it's done).
     */
    var closeOnReply = true

    lateinit var stage: Stage
        private set

    private var replyHandler: (ButtonType?) -> Unit = {}
    private val buttons = mutableMapOf<ButtonType, Button>()

    init {
        pane.add(buttonBar)
    }

    fun buttonTypes(vararg types: ButtonType, handler: (ButtonType?) -> Unit = {}) {
        replyHandler = handler
        val bar = buttonBar as HBox
        bar.children.clear()
        buttons.clear()
        for (type in types) {
            val button = Button(type.name.lowercase().replaceFirstChar { it.uppercase() })
            button.onAction { press(type) }
            buttons[type] = button
            bar.children.add(button)
        }
    }

    fun buttonTypes(types: Array<ButtonType>) = buttonTypes(*types) {}

    /**
     * The button of a type given to buttonTypes.
     */
    fun button(type: ButtonType): Button? = buttons[type]

    fun press(type: ButtonType) {
        reply = type
        replyHandler(type)
        if (closeOnReply) stage.close()
    }

    fun createStage(fromStage: Stage, block: Stage.() -> Unit = {}): Stage {
        stage = Stage().apply {
            title = this@Dialog.title
            owner = fromStage
            scene = Scene(pane)
        }
        return stage.apply(block)
    }

    private inner class DialogPane : Node() {
        private val nodes = mutableListOf<Node>()

        fun add(node: Node?) {
            if (node != null) {
                nodes.add(if (node === buttonBar) nodes.size else 0, node)
                adopt(node)
            }
        }

        fun remove(node: Node?) {
            nodes.remove(node)
            release(node)
        }

        override val childNodes: List<Node> get() = nodes
    }
}

fun dialog(block: Dialog.() -> Unit) = Dialog().apply(block)
