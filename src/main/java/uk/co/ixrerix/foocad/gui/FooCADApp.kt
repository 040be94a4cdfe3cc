/*
 * Starts the program and builds its main window. main stores the arguments and launches; start
 * creates the shared commands and state, the docks and their toggle actions, binds the status bar,
 * then reloads extensions and opens the argument files. After the GUI ends, main waits for running
 * builds and exits. RecentFiles mirrors its list into preferences keyed by position. LogDock takes
 * over Log's line output, and PostProcessingDock edits the order and enabled state of extensions
 * and saves each change.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import java.util.prefs.Preferences
import kotlin.system.exitProcess

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.foocad.extension.ModelExtension
import uk.co.ixrerix.glok.application.Application
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.application.launch
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.vBox
import uk.co.ixrerix.glok.theme.Tantalum

/**
 * The program's start. It builds the main window: the menu bar, the tool bar, the docks around
 * the tabs, and the status bar; then it loads the extensions, and opens the files named as
 * arguments.
 */
object FooCADApp : Application() {

    val icons = Icons("foocad")

    /**
     * Where the settings are kept. Callable without a GUI.
     */
    fun preferences(): Preferences = Preferences.userRoot().node("uk/co/ixrerix/foocad")

    /**
     * Lazy, so the preferences node is opened only when the recent files are first used.
     */
    val recentFiles by lazy { RecentFiles(preferences().node("recentFiles")) }

    /**
     * Filled by main before launch, because start reads it to open the files.
     */
    private val arguments = mutableListOf<String>()

    /**
     * Set by start; it stays null if start never ran, and main then skips waiting for jobs.
     */
    private var commands: FooCADCommands? = null

    @JvmStatic
    fun main(args: Array<String>) {
        arguments.addAll(args)
        launch(this)
        // Running builds end first; other threads (such as file watchers) do not keep the program.
        commands?.awaitJobs()
        exitProcess(0)
    }

    override fun start(primaryStage: Stage) {
        val tabPane = TabPane()
        val state = State(tabPane)
        val commands = FooCADCommands(primaryStage, tabPane, state)
        // Kept in the field so that main can wait for the jobs after the window has gone.
        this.commands = commands

        val harbour = Harbour()
        harbour.content = tabPane
        val placesDock = FooCADPlacesDock(harbour, commands, state).apply { side = Side.LEFT }
        val extensionsDock = ExtensionsDock(harbour, commands).apply { side = Side.LEFT }
        val logDock = LogDock(harbour)
        val postProcessingDock = PostProcessingDock(harbour)
        val piecesDock = PiecesDock(harbour, state)
        val jobQueueDock = JobQueueDock(harbour, commands)
        val nodeInspectorDock = NodeInspectorDock(harbour)
        val customiserDock = CustomiserDock(harbour, state)
        // Each toggle action shows or hides its dock through the dock's visible property.
        with(FoocadActions) {
            commands.toggle(DOCK_LOG_TOGGLE, logDock.visibleProperty)
            commands.toggle(DOCK_PLACES_TOGGLE, placesDock.visibleProperty)
            commands.toggle(DOCK_POST_PROCESSING_TOGGLE, postProcessingDock.visibleProperty)
            commands.toggle(DOCK_EXTENSIONS_TOGGLE, extensionsDock.visibleProperty)
            commands.toggle(DOCK_PIECES_TOGGLE, piecesDock.visibleProperty)
            commands.toggle(DOCK_JOB_QUEUE_TOGGLE, jobQueueDock.visibleProperty)
            commands.toggle(DOCK_NODE_INSPECTOR_TOGGLE, nodeInspectorDock.visibleProperty)
            commands.toggle(VIEW_CUSTOMISER_TOGGLE, customiserDock.visibleProperty)
        }

        // The theme's icon size follows the setting, so a change to it applies at once.
        Tantalum.iconSizeProperty.bindTo(FooCADSettings.iconSizeProperty)

        val statusBar = label("").apply {
            textProperty.bindTo(state.statusProperty)
            visibleProperty.bindTo(FooCADSettings.showStatusBarProperty)
        }
        // Log calls the status listener on the caller's thread, which may be a build thread, so
        // the state is updated through runLater.
        Log.statusListener = { message -> Platform.runLater { state.status = message } }

        primaryStage.title = "FooCAD"
        primaryStage.scene = Scene(vBox {
            +mainMenu(commands, state)
            +mainToolBar(state, commands)
            +customiserToolBar(state)
            +harbour
            +statusBar
        })
        // Unsaved tabs are saved or discarded first; Cancel keeps the window open.
        primaryStage.onCloseRequested { event -> SaveTabsDialog(tabPane.tabs.toList()).promptIfNeeded(event) { primaryStage.close() } }
        // Settings are saved only once the window has actually closed, after the save prompt.
        primaryStage.onClosed { FooCADSettings.save() }
        primaryStage.show()

        Extensions.reload(true)
        // Files open only after the extensions have been reloaded.
        for (argument in arguments) commands.openFile(File(argument))
    }
}

/**
 * The files opened most recently, the latest first.
 */
class RecentFiles(private val preferences: Preferences) {

    val allItems = mutableListOf<File>()

    init {
        // Keys are positions "0", "1", …, sorted as numbers so that "10" follows "9" rather than
        // "1"; keys that are not numbers sort first.
        preferences.keys().sortedBy { it.toIntOrNull() }.mapTo(allItems) { File(preferences.get(it, "")) }
    }

    fun remember(file: File) {
        // Removing first keeps each path once: remembering a file at position 5 moves it to 0 and
        // shifts the files at 0-4 down by one.
        allItems.remove(file.absoluteFile)
        allItems.add(0, file.absoluteFile)
        // At most 30 files are kept, dropping the oldest.
        while (allItems.size > 30) allItems.removeLast()
        // Cleared and rewritten so the keys match the new positions and no stale key beyond the
        // list survives.
        preferences.clear()
        allItems.forEachIndexed { index, item -> preferences.put(index.toString(), item.path) }
        // Writes the changes to the backing store now.
        preferences.flush()
    }
}

/**
 * Shows the lines of the Log.
 */
class LogDock(harbour: Harbour) : Dock("log", harbour) {

    private val textArea = StyledTextArea("").apply { readOnly = true }

    init {
        title = "Log"
        side = Side.BOTTOM
        content = textArea
        // Replaces the default listener, but still prints, so lines reach standard output as well
        // as the dock.
        Log.logListener = { line ->
            println(line)
            Platform.runLater {
                val end = textArea.document.endPosition
                textArea.document.replace(end, end, "$line\n")
            }
        }
    }
}

/**
 * The model and shape extensions: each can be enabled, and the order in which they are applied
 * changed. Changes are saved at once.
 */
class PostProcessingDock(harbour: Harbour) : Dock("postProcessing", harbour) {

    private val list = vBox {}

    init {
        title = "Model Extensions"
        side = Side.RIGHT
        content = list
        // Rebuilt whenever the list changes, including after a move made from this dock.
        Extensions.postProcessingExtensions().addListener { fill() }
        fill()
    }

    private fun fill() {
        list.children.clear()
        val extensions = Extensions.postProcessingExtensions()
        extensions.forEachIndexed { index, enabledExtension ->
            list.children.add(hBox {
                +checkBox {
                    selectedProperty.bidirectionalBind(enabledExtension.enabledProperty)
                    // Every check or uncheck is saved at once.
                    selectedProperty.addListener { Extensions.saveExtensionParameters() }
                }
                +label(enabledExtension.extension.name)
                // Model extensions always run before shape extensions, so each moves within its own kind.
                +button("Up") {
                    // For [M1, M2, S1], with M as model and S as shape extensions, Up is disabled
                    // for M1 (no item above) and for S1 (M2 is another kind), and Down for M2 and
                    // S1.
                    disabled = !sameKind(index, index - 1)
                    onAction { move(index, index - 1) }
                }
                +button("Down") {
                    disabled = !sameKind(index, index + 1)
                    onAction { move(index, index + 1) }
                }
            })
        }
    }

    private fun sameKind(index: Int, other: Int): Boolean {
        val extensions = Extensions.postProcessingExtensions()
        // The range check covers Up on the first item (index -1) and Down on the last.
        return other in extensions.indices &&
            (extensions[index].extension is ModelExtension) == (extensions[other].extension is ModelExtension)
    }

    private fun move(from: Int, to: Int) {
        val extensions = Extensions.postProcessingExtensions()
        // The move is always to a neighbour, so removing then inserting at the target index swaps
        // the two items in either direction; the list change then triggers fill.
        extensions.add(to, extensions.removeAt(from))
        Extensions.saveExtensionParameters()
    }
}
