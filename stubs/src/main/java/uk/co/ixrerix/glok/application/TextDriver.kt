// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the event loop. Nothing is
// drawn: it reads one command a line, and runs the work queued with Platform.runLater between commands.
//   dump                  every showing stage (title) and its nodes, numbered, with their text or value
//   <action name>         fires that action (e.g. file_new)
//   click N               fires node N: button, menu item, check box, tab, tree item (a menu opens)
//   popup N               opens node N's popup menu (text area, tree item, menu)
//   text N <value>        sets the text of text field / text area / spinner N ("\n" is a new line)
//   select N <k>          selects item k (from 0) of choice box / list / tab pane / tree N
//   choose <path>         answers the waiting file dialog (no path cancels)
//   close                 asks the stage shown last to close, as its window's close button would
//   wait                  runs queued work until none is left and the threads started meanwhile are done
//   quit, or end of input closes the stages and ends
package uk.co.ixrerix.glok.application

import java.io.BufferedReader
import java.io.File
import java.io.PrintStream
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.HasMenuItems
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.SplitMenuButton
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.control.closeAllMenus
import uk.co.ixrerix.glok.event.MouseEvent
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage

/**
 * [threadsBefore]: the threads that `wait` doesn't wait for.
 */
class TextDriver(
    private val input: BufferedReader,
    private val output: PrintStream,
    private val threadsBefore: Set<Thread> = liveThreads()
) {

    /**
     * A numbered line of the dump: a node, or an item of the tree view [tree].
     */
    private class Entry(val depth: Int, val target: Any, val tree: Node? = null)

    private var quitting = false

    fun run() {
        val previousChooser = FileDialog.chooser
        FileDialog.chooser = { waitForChoice(it) }
        try {
            loop(null)
        } finally {
            FileDialog.chooser = previousChooser
            for (stage in Stage.showing.toList()) stage.close()
            Platform.runQueued()
        }
    }

    /**
     * Runs commands until `quit` or the end of input; while [dialog] waits, until `choose` answers it.
     */
    private fun loop(dialog: FileDialog?): File? {
        while (!quitting) {
            attempt { Platform.runQueued() }
            val line = input.readLine()?.trim()
            if (line == null) {
                quitting = true
                break
            }
            if (line == "choose" || line.startsWith("choose ")) {
                if (dialog != null) return line.removePrefix("choose").trim().ifEmpty { null }?.let { File(it) }
                say("no file dialog is open")
            } else {
                attempt { command(line) }
            }
        }
        return null
    }

    private fun waitForChoice(dialog: FileDialog): File? {
        say("file dialog (${dialog.kind}) \"${dialog.title}\" waits: choose <path>")
        return loop(dialog)
    }

    private fun attempt(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            say("error: $e")
            e.printStackTrace()
        }
    }

    private fun say(text: String) = output.println(text)

    private fun command(line: String) {
        val words = line.split(Regex("\\s+"), limit = 3)
        val name = words[0]
        when (name) {
            "" -> {}
            "quit" -> quitting = true
            "dump" -> dump()
            "wait" -> waitForWork()
            "close" -> Stage.showing.lastOrNull()?.requestClose()
            "click", "popup", "text", "select" -> {
                val number = words.getOrNull(1)?.toIntOrNull()
                val entry = number?.let { entries().filter { it.target !is Stage }.getOrNull(it - 1) }
                if (entry == null) {
                    say("no node ${words.getOrNull(1) ?: ""}")
                } else if ((entry.target as? Node)?.isDisabledInTree == true) {
                    say("node $number is disabled")
                } else {
                    val argument = words.getOrNull(2) ?: ""
                    val done = when (name) {
                        "click" -> click(entry)
                        "popup" -> popup(entry)
                        "text" -> text(entry.target, argument)
                        else -> select(entry, argument.toIntOrNull() ?: -1)
                    }
                    if (!done) say("can't $name node $number")
                }
            }
            else -> {
                val commands = Commands.named(name)
                when {
                    commands.isEmpty() -> say("unknown command: $line")
                    else -> commands.firstOrNull { !it.disabled }?.fire() ?: say("$name is disabled")
                }
            }
        }
    }

    /**
     * Until, for a while, nothing is queued, no thread started meanwhile is alive, and no daemon thread started
     * meanwhile is working (idle pool threads and watchers wait).
     */
    private fun waitForWork() {
        val end = System.currentTimeMillis() + 600_000
        var quiet = 0
        while (quiet < 10) {
            if (System.currentTimeMillis() > end) return say("wait timed out")
            Platform.runQueued()
            val busy = Thread.getAllStackTraces().keys.any {
                it !== Thread.currentThread() && it.isAlive && it !in threadsBefore && it.name !in idleThreads &&
                    (!it.isDaemon || it.state == Thread.State.RUNNABLE || it.state == Thread.State.BLOCKED)
            }
            quiet = if (busy || !Platform.isIdle) 0 else quiet + 1
            Thread.sleep(20)
        }
    }

    private fun entries(): List<Entry> {
        val entries = mutableListOf<Entry>()
        fun walk(node: Node, depth: Int) {
            entries.add(Entry(depth, node))
            if (!node.visible) return
            val items = when (node) {
                is MixedTreeView<*> -> node.shownItems()
                is TreeView<*> -> node.shownItems()
                else -> {
                    for (child in node.childNodes) walk(child, depth + 1)
                    emptyList()
                }
            }
            for ((itemDepth, item) in items) entries.add(Entry(depth + 1 + itemDepth, item, node))
        }
        for (stage in Stage.showing.toList()) {
            entries.add(Entry(0, stage))
            stage.scene?.let { walk(it.root, 1) }
            for (popup in stage.popups.toList()) walk(popup, 1)
        }
        return entries
    }

    private fun dump() {
        var number = 0
        for (entry in entries()) {
            val target = entry.target
            if (target is Stage) {
                say("stage \"${target.title}\"")
                continue
            }
            val type = target.javaClass.let { it.simpleName.ifEmpty { it.superclass.simpleName } }
            val text = when (val tree = entry.tree) {
                is MixedTreeView<*> -> tree.describeItem(target)
                is TreeView<*> -> tree.describeItem(target)
                else -> (target as Node).describe()
            }
            val flags = (target as? Node)?.let {
                (if (it.disabled) " [disabled]" else "") + (if (!it.visible) " [hidden]" else "")
            } ?: ""
            say("${"  ".repeat(entry.depth)}${++number} $type${if (text.isEmpty()) "" else " $text"}$flags")
        }
    }

    private fun click(entry: Entry): Boolean {
        when (val target = entry.target) {
            is SplitMenuButton -> target.fire()
            is SubMenu -> target.menuShowing.open()
            is MenuItem -> {
                closeAllMenus()
                target.fire()
            }
            is HasMenuItems -> if (target is PopupMenu) return false else target.menuShowing.open()
            is Button -> target.fire()
            is CheckBox -> target.fire()
            is Tab -> (target.parent as? TabPane)?.selection?.selectedItem = target
            else -> when (val tree = entry.tree) {
                is MixedTreeView<*> -> tree.clickItem(target)
                is TreeView<*> -> tree.clickItem(target)
                else -> return false
            }
        }
        return true
    }

    private fun popup(entry: Entry): Boolean {
        val target = entry.target
        return when {
            target is StyledTextArea -> target.popupTriggerHandlers.toList().onEach { it(MouseEvent()) }.isNotEmpty()
            target is HasMenuItems && target !is PopupMenu -> true.also { target.menuShowing.open() }
            else -> when (val tree = entry.tree) {
                is MixedTreeView<*> -> tree.popupItem(target)
                is TreeView<*> -> tree.popupItem(target)
                else -> false
            }
        }
    }

    private fun text(target: Any, value: String): Boolean {
        when (target) {
            is TextField -> target.text = value
            is StyledTextArea -> if (target.readOnly) return false else target.text = value.replace("\\n", "\n")
            is IntSpinner -> target.value = value.toInt()
            is FloatSpinner -> target.value = value.toFloat()
            else -> return false
        }
        return true
    }

    private fun select(entry: Entry, index: Int): Boolean {
        when (val target = entry.target) {
            is ChoiceBox<*> -> if (index in target.items.indices) target.selection.selectedIndex = index else return false
            is ListView<*> -> if (index in target.items.indices) target.selection.selectedIndex = index else return false
            is TabPane -> if (index in target.tabs.indices) target.selection.selectedIndex = index else return false
            is TreeView<*> -> target.selectItem(index) || return false
            else -> return false
        }
        return true
    }
}

internal fun liveThreads(): Set<Thread> = Thread.getAllStackTraces().keys

/**
 * Threads of the JVM that only wait for events, though they seem to run.
 */
private val idleThreads = setOf("FileSystemWatchService", "Attach Listener")
