/*
 * Binds each main-window action to a handler and runs long work as a chain of job threads. Build,
 * print and the view or open actions all go through build(), which saves the tab, reads its piece
 * and custom name on the GUI thread, and queues a job through runJob. Each job joins the one
 * started before it, so jobs run one at a time in start order. Results, failures and stops are
 * posted back with Platform.runLater to report() and to an optional callback that opens the
 * output. stopJob is called on the GUI thread and reads the volatile fields that a job sets while
 * it runs.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.DummyModel
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.build.SlicerSettings
import uk.co.ixrerix.foocad.build.UploadPrinter
import uk.co.ixrerix.foocad.build.task.ModelAction
import uk.co.ixrerix.foocad.build.task.ModelTask
import uk.co.ixrerix.foocad.build.task.PartsListTask
import uk.co.ixrerix.foocad.build.task.PartsTask
import uk.co.ixrerix.foocad.build.task.PrintTask
import uk.co.ixrerix.foocad.build.task.STLTask
import uk.co.ixrerix.foocad.build.task.ScadTask
import uk.co.ixrerix.foocad.build.task.SlicerTask
import uk.co.ixrerix.foocad.build.task.TaskException
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.foocad.util.cleanIntermediateFiles
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.dialog.dialog
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.DefaultIndirectObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * The handlers of the main window's actions. Builds and compiles run one after another as jobs,
 * off the GUI thread; their results come back through Platform.runLater, and go to the Log and
 * the status bar.
 */
class FooCADCommands(
    private val stage: Stage,
    private val tabPane: TabPane,
    private val state: State
) : Commands(FooCADApp.icons) {

    /**
     * The files of closed tabs, the last closed at the end.
     */
    private val closedFiles = mutableListOf<File>()

    /**
     * Set to true when a job is queued, and back to false only when the jobs list becomes empty;
     * it disables JOB_STOP while no job is queued or running.
     */
    val jobRunningProperty by booleanProperty(false)
    /**
     * The most recently started job, which the next job joins; it is read and written only by
     * runJob on the calling thread.
     */
    private var lastJob: Thread? = null

    /**
     * The jobs that have not ended, in the order they run (named as runJob names them).
     */
    val jobs = mutableListOf<Thread>().asMutableObservableList()

    /**
     * The action that build is planning or running, or null; stopJob aborts it.
     */
    @Volatile
    private var runningAction: ModelAction? = null

    /**
     * The thread whose work is running now (not one still waiting in join), or null; stopJob
     * interrupts it.
     */
    @Volatile
    private var runningJob: Thread? = null

    /**
     * Set by JOB_STOP, so that the running job's failure is told as its stop.
     */
    @Volatile
    private var stopped = false

    init {
        // A removed tab is recorded only if it is a text tab with a file, so unsaved new scripts
        // cannot be reopened; closing two tabs of one file records it twice.
        tabPane.tabs.addListChangeListener { _, removed ->
            removed.forEach { tab -> (tab as? TextTab)?.file?.let { closedFiles.add(it) } }
        }

        // True when there is no current text tab or its text has never been saved to a file; it
        // disables the actions that work on the file itself.
        val noFile = !BooleanUnaryFunction(state.currentTextTabProperty) { it?.file != null }

        with(FoocadActions) {
            // A tab with no file is not compiled until it is first saved.
            invoke(FILE_NEW) { addTab(FooCADTab(null, this@FooCADCommands)) }
            invoke(FILE_NEW_SCAD) { addTab(ScadTab(null)) }
            invoke(FILE_OPEN) { chooseFile() }
            invoke(FILE_SAVE) { state.currentTextTab?.save() }.disable(state.currentTabIsNotTextTab)
            invoke(FILE_SAVE_AS) { state.currentTextTab?.saveAs() }.disable(state.currentTabIsNotTextTab)

            invoke(TAB_CLOSE) { state.currentTab?.requestClose() }.disable(state.noTabsProperty)
            invoke(TAB_DUPLICATE) { duplicateTab() }.disable(state.currentTabIsNotTextTab)
            // Does nothing once the list is empty; a file that is already open only has its tab
            // selected.
            invoke(TAB_REOPEN) { closedFiles.removeLastOrNull()?.let { openFile(it) } }

            invoke(FILE_RENAME) { currentFile()?.let { RenameFile(it, this@FooCADCommands).createStage(stage).show() } }.disable(noFile)
            invoke(FILE_COPY) { currentFile()?.let { CopyFile(it, this@FooCADCommands).createStage(stage).show() } }.disable(noFile)
            invoke(FILE_DELETE) { currentFile()?.let { DeleteFile(it, this@FooCADCommands).createStage(stage).show() } }.disable(noFile)
            // The parent of the absolute file is used, so a relative file name still yields a
            // folder.
            invoke(FILE_BROWSE) { currentFile()?.let { browse(it.absoluteFile.parentFile) } }.disable(noFile)
            invoke(FILE_TERMINAL) { currentFile()?.let { terminal(it.absoluteFile.parentFile) } }.disable(noFile)

            // The flag selects upload in place of print; see print().
            invoke(FILE_UPLOAD) { print(true) }.disable(state.currentTabIsNotBuildableTab)
            invoke(FILE_PRINT) { print(false) }.disable(state.currentTabIsNotBuildableTab)

            invoke(EDIT_UNDO) { state.textArea?.document?.history?.undo() }.disable(!state.canUndoProperty)
            invoke(EDIT_REDO) { state.textArea?.document?.history?.redo() }.disable(!state.canRedoProperty)
            // The text area's own find and replace bar.
            invoke(EDIT_FIND) { state.textArea?.commands?.fire(EDIT_FIND) }.disable(state.currentTabIsNotTextTab)
            invoke(EDIT_REPLACE) { state.textArea?.commands?.fire(EDIT_REPLACE) }.disable(state.currentTabIsNotTextTab)
            invoke(EDIT_GOTO) { goToLine() }.disable(state.currentTabIsNotTextTab)
            invoke(JUMP_TO_ERROR) {
                val position = state.errorPosition
                // The position is read once, so the caret goes where the error was when the action
                // fired.
                state.textArea?.let { if (position != null) moveCaret(it, position) }
            }.disable(state.errorPositionProperty.isNull())

            // The check items show the current tab's split state.
            invoke(VIEW_TOGGLE_SPLIT_HORIZONTAL) { state.currentTextTab?.let { it.splitHorizontal = !it.splitHorizontal } }
                .disable(state.currentTabIsNotTextTab)
                .selectedProperty.bindTo(DefaultIndirectObservableBoolean(state.currentTextTabProperty, false) { it.splitHorizontalProperty })
            // Bound through the current tab property, so the check follows tab switches and shows
            // false when no text tab is current.
            invoke(VIEW_TOGGLE_SPLIT_VERTICAL) { state.currentTextTab?.let { it.splitVertical = !it.splitVertical } }
                .disable(state.currentTabIsNotTextTab)
                .selectedProperty.bindTo(DefaultIndirectObservableBoolean(state.currentTextTabProperty, false) { it.splitVerticalProperty })

            // The output opens in a tab once the build ends, even when it was already up to date.
            invoke(VIEW_GENERATED_SCAD) { build(ScadTask) { openFile(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(VIEW_GENERATED_STL) { build(STLTask) { openFile(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(VIEW_GENERATED_GCODE) { build(SlicerTask) { openFile(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(VIEW_SLICER_PROPERTIES) { viewSlicerProperties() }.disable(state.currentTabIsNotFooCADTab)
            // PartsTask and PartsListTask are built anew on every run, while the other tasks are
            // passed as single objects.
            invoke(VIEW_PARTS_LIST) { build(PartsTask()) { openFile(it) } }.disable(state.currentTabIsNotFooCADTab)
            invoke(VIEW_BOM) { build(PartsListTask()) { openFile(it) } }.disable(state.currentTabIsNotFooCADTab)

            // Without a callback the build is only reported.
            invoke(BUILD_SCAD) { build(ScadTask) }.disable(state.currentTabIsNotBuildableTab)
            invoke(BUILD_STL) { build(STLTask) }.disable(state.currentTabIsNotBuildableTab)
            invoke(BUILD_GCODE) { build(SlicerTask) }.disable(state.currentTabIsNotBuildableTab)
            invoke(BUILD_BOM) { build(PartsListTask()) }.disable(state.currentTabIsNotFooCADTab)
            invoke(BUILD_PARTS) { build(PartsTask()) }.disable(state.currentTabIsNotFooCADTab)

            // These hand the output to xdg-open in place of a tab.
            invoke(OPEN_GENERATED_SCAD) { build(ScadTask) { openInPreferredApplication(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(OPEN_GENERATED_STL) { build(STLTask) { openInPreferredApplication(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(OPEN_GENERATED_GCODE) { build(SlicerTask) { openInPreferredApplication(it) } }.disable(state.currentTabIsNotBuildableTab)
            invoke(OPEN_PARTS) { build(PartsTask()) { openInPreferredApplication(it) } }.disable(state.currentTabIsNotFooCADTab)

            // Runs on the GUI thread at once, not as a queued job, so it can run while a build of
            // the same file is in progress.
            invoke(FILE_CLEAN) {
                currentFile()?.let {
                    it.cleanIntermediateFiles()
                    report("Cleaned the intermediate files of ${it.name}")
                }
            }.disable(state.currentTabIsNotFooCADTab)

            invoke(SETTINGS_GENERAL) { GeneralSettingsDialog.show(stage) }
            invoke(SETTINGS_SLICER) { SlicerSettingsDialog().createStage(stage).show() }
            toggle(VIEW_CUSTOMISER_TOOLBAR, FooCADSettings.showCustomiserToolBarProperty)
            invoke(EXTENSIONS_RELOAD) { Extensions.reload() }
            invoke(JOB_STOP) { stopJob() }.disable(!jobRunningProperty)
        }
    }

    private fun currentFile(): File? = state.currentTextTab?.file

    /**
     * Called on the GUI thread; job code wraps its calls in Platform.runLater.
     */
    private fun report(message: String) {
        Log.println(message)
        state.status = message
    }

    private fun addTab(tab: Tab) {
        tabPane.tabs.add(tab)
        tabPane.selection.selectedItem = tab
    }

    /**
     * The dialog starts in the current file's folder when there is one; a cancelled dialog gives
     * null and opens nothing.
     */
    private fun chooseFile() {
        FileDialog().apply {
            title = "Open"
            currentFile()?.let { initialDirectory = it.absoluteFile.parentFile }
            extensions.addAll(
                ExtensionFilter("FooCAD Script", "*.foocad"),
                ExtensionFilter("Feather Script", "*.feather"),
                ExtensionFilter("OpenSCAD File", "*.scad"),
                ExtensionFilter("STL File", "*.stl"),
                ExtensionFilter("All Files", "*")
            )
        }.showOpenDialog(stage) { file -> if (file != null) openFile(file) }
    }

    /**
     * The match is case-sensitive: "part.STL" or a name with no extension opens as plain text.
     */
    private fun createTab(file: File): Tab = when (file.extension) {
        "foocad" -> FooCADTab(file, this)
        "feather" -> FeatherScriptTab(file)
        "scad" -> ScadTab(file)
        "stl" -> STLTab.create(file)
        else -> PlainTextTab(file)
    }

    /**
     * The tab that shows the file, if any.
     */
    fun tabOf(file: File) = tabPane.tabs.firstOrNull { (it as? TextTab)?.file?.absoluteFile == file.absoluteFile } as? TextTab

    /**
     * Opens the file in a tab of the kind its extension names, or goes to the tab that shows it
     * already.
     */
    fun openFile(file: File, select: Boolean = true, remember: Boolean = true) {
        // tabOf compares absolute paths, so a relative and an absolute name for one file find the
        // same tab.
        val tab = tabOf(file)
            ?: try {
                // Creating the tab may read the file, so a failure is caught here and reported.
                createTab(file).also { tabPane.tabs.add(it) }
            } catch (e: Exception) {
                report("Cannot open $file : $e")
                // On failure the tab is neither selected nor added to the recent files.
                return
            }
        if (select) tabPane.selection.selectedItem = tab
        // The recent list is updated even when an existing tab was reused.
        if (remember) FooCADApp.recentFiles.remember(file)
    }

    /**
     * An example is opened as a new script, so that saving it makes a copy.
     */
    fun openExample(file: File) {
        // The file's text goes into a tab with no file, so the first save asks for a new name.
        addTab(FooCADTab(null, this).apply { textArea.text = file.readText() })
    }

    fun openDiagram(file: File) {
        openFile(file)
        // The action builds the current buildable tab, so it relies on openFile having selected
        // the diagram's tab first.
        fire(FoocadActions.OPEN_GENERATED_SCAD)
    }

    /**
     * Inserts the import lines at the top of the current script, after its package line.
     */
    fun addImports(imports: String) {
        // Nothing happens unless the current tab is a Feather script.
        val textArea = state.currentFeatherTab?.textArea ?: return
        // For "package a\nimport b" the text goes in at row 1, column 0, before "import b";
        // otherwise at the very start.
        val position = TextPosition(if (textArea.text.trimStart().startsWith("package ")) 1 else 0, 0)
        textArea.document.replace(position, position, imports)
    }

    /**
     * Replaces the current text tab's selection with the text.
     */
    fun paste(text: String) {
        val textArea = state.textArea ?: return
        textArea.document.replace(textArea.selectionStart, textArea.selectionEnd, text)
    }

    /**
     * FooCAD and Feather duplicates share the original's document, so an edit shows in both; other
     * kinds reload from the file, and a tab with no file is not duplicated.
     */
    private fun duplicateTab() {
        val tab = state.currentTextTab ?: return
        addTab(
            when (tab) {
                is FooCADTab -> FooCADTab(tab.file, this, tab.textArea.document)
                is FeatherScriptTab -> FeatherScriptTab(tab.file, tab.textArea.document)
                else -> createTab(tab.file ?: return)
            }
        )
    }

    private fun moveCaret(textArea: StyledTextArea, position: TextPosition) {
        textArea.caretPosition = position
        // Caret and anchor at the same place leave no selection.
        textArea.anchorPosition = position
        textArea.requestFocus()
    }

    private fun goToLine() {
        val textArea = state.textArea ?: return
        val lineField = textField("")
        dialog {
            title = "Go to Line"
            content = vBox {
                +label("Line")
                +lineField
            }
            buttonTypes(ButtonType.OK, ButtonType.CANCEL) { reply ->
                val line = lineField.text.trim().toIntOrNull()
                if (reply == ButtonType.OK && line != null) {
                    // The entered line is 1-based and clamped: "0" or "-5" goes to row 0, and
                    // "999" in a 40-line document goes to row 39; text that is not a number does
                    // nothing.
                    moveCaret(textArea, TextPosition((line - 1).coerceIn(0, textArea.document.lines.size - 1), 0))
                }
            }
        }.createStage(stage).show()
    }

    private fun viewSlicerProperties() {
        val tab = state.currentFooCADTab ?: return
        val text = StringBuilder()
        // Lists every profile path, then the global overrides, then the model's own overrides for
        // the selected piece.
        for (file in SlicerSettings.configFiles) text.append("# Profile : ${file.path}\n")
        text.append("\n# Overrides (Slicer Settings)\n")
        for ((key, value) in SlicerSettings.overrideValues.asMap()) text.append("$key = $value\n")
        // With piece "base" the header reads "# Overrides of the model (piece base)"; with no
        // model the section stays empty.
        text.append("\n# Overrides of the model${tab.pieceName?.let { " (piece $it)" } ?: ""}\n")
        tab.model?.slicerOverrides(tab.pieceName)?.asMap()?.forEach { (key, value) -> text.append("$key = $value\n") }
        // The text goes into a tab with no file, so nothing is written to disk.
        addTab(PlainTextTab(text.toString()))
    }

    private fun openInPreferredApplication(file: File) {
        try {
            // start() does not wait for the process, so only a failure to launch it is caught; its
            // exit status is not checked.
            ProcessBuilder("xdg-open", file.absolutePath).start()
            Log.println("Opening ${file.name} with the preferred application")
        } catch (e: Exception) {
            report("Cannot open ${file.name} with the preferred application (${e.message})")
        }
    }

    /**
     * Prints (or uploads) the current model's gcode with the default printer.
     */
    private fun print(upload: Boolean) {
        // The default printer's profiles are those the gcode is sliced with.
        val printer = FooCADSettings.defaultPrinter
        if (printer == null) {
            report("No printer. Add one in Settings → General Settings → Printers")
            // Printing stops here, before any job is queued.
            return
        }
        // An upload leaves the print to the user, where the printer can do so.
        val target: Printer = if (upload && printer is UploadPrinter) {
            // Delegates every member to the printer but routes print to upload, so PrintTask
            // uploads without knowing it; a printer that cannot upload just prints.
            object : UploadPrinter by printer {
                override fun print(gCode: File) = upload(gCode)
            }
        } else {
            printer
        }
        build(PrintTask(target))
    }

    /**
     * Runs work on a new thread, after the jobs started before it have ended.
     */
    fun runJob(name: String, work: () -> Unit) {
        // Captured before lastJob is replaced, so the new thread joins the job started just before
        // it.
        val previous = lastJob
        jobRunningProperty.value = true
        val thread = Thread({
            try {
                // Waits for the previous job even if it failed; an interrupt during this wait ends
                // this job as stopped without running its work.
                previous?.join()
                // Cleared only when this job starts, so a stop aimed at an earlier job does not
                // mark this one.
                stopped = false
                runningJob = Thread.currentThread()
                // Only InterruptedException is caught here; build and compile catch their own
                // exceptions.
                work()
            } catch (e: InterruptedException) {
                Log.println("$name stopped")
            } finally {
                runningJob = null
                val job = Thread.currentThread()
                // The jobs list and the running flag are changed only on the GUI thread.
                Platform.runLater {
                    jobs.remove(job)
                    jobRunningProperty.value = jobs.isNotEmpty()
                }
            }
        }, name)
        // lastJob and the jobs list are updated before start(), so a job queued right after this
        // one waits for it.
        lastJob = thread
        jobs.add(thread)
        thread.start()
    }

    /**
     * Waits for the jobs started so far to end.
     */
    fun awaitJobs() {
        // Each job joins its predecessor, so once the last one has ended every earlier one has
        // too; the caller blocks meanwhile.
        lastJob?.join()
    }

    private fun stopJob() {
        // Set first, so the failure that abort or the interrupt causes is reported as a stop.
        stopped = true
        runningAction?.abort()
        runningJob?.interrupt()
        // Only the running job is stopped; queued jobs still run afterwards.
        report("Job stopped")
    }

    /**
     * Builds the tab's file with the task: the model is made, the task's action planned, and run
     * if its output is out of date. Unsaved changes are saved first. then gets the output file.
     */
    fun build(task: ModelTask, tab: BuildableTab? = state.currentBuildableTab, then: ((File) -> Unit)? = null) {
        // A buildable tab that is not a text tab is ignored.
        val textTab = tab as? TextTab ?: return
        // Saving a FooCAD tab also recompiles it, and that compile job is queued ahead of this
        // build.
        if (!textTab.isSaved() || textTab.file == null) textTab.save()
        // A new script is saved through Save As, which has not been answered yet.
        val file = textTab.file ?: return
        val fooCADTab = tab as? FooCADTab
        val pieceName = fooCADTab?.pieceName
        // These are read on the GUI thread before the job starts; an empty custom name becomes
        // null.
        val customName = fooCADTab?.customName?.ifEmpty { null }
        runJob("Build ${file.name}") {
            // Records whether the action ran, to choose between "Built" and "is up to date".
            var dirty = false
            val action = try {
                // Runs on the job thread; a FooCAD tab reuses its cached model while the file and
                // enabled extensions are unchanged.
                val model = tab.createModel()
                // Customiser values are applied before every build, so edits take effect without a
                // recompile.
                fooCADTab?.customise(model)
                // The enabled post-processing extensions are part of the output's name.
                val extensions = if (model is DummyModel) emptyList() else
                    Extensions.postProcessingExtensions().filter { it.enabled }.map { it.extension }
                if (task.checkPrintable) {
                    // Fails the build with the first enabled extension that is not printable.
                    extensions.firstOrNull { !it.printable() }?.let { throw TaskException("The extension ${it.name} is not printable") }
                }
                // Suffixes "brim" and "vase" give "brim-vase"; when no extension has a suffix the
                // result is null.
                val extras = extensions.mapNotNull { it.suffix() }.joinToString("-").ifEmpty { null }
                val action = task.action(file, model, model.build(pieceName), pieceName, customName, extras)
                // Published before run(), so JOB_STOP can abort a long action.
                runningAction = action
                dirty = action.isDirty()
                if (dirty) action.run()
                action
            } catch (e: Exception) {
                // Read on the job thread before posting, so the message matches the state at the
                // failure.
                val stopped = stopped
                val cause = e.cause?.let { " ($it)" } ?: ""
                Platform.runLater { report(if (stopped) "Build of ${file.name} stopped" else "Build of ${file.name} failed : $e$cause") }
                // Skips the success report and the callback.
                return@runJob
            } finally {
                // Cleared on every path, so a later stop cannot abort a finished action.
                runningAction = null
            }
            Platform.runLater {
                val output = action.outputFile
                // An action with no output file reports "name : done"; otherwise "Built x" when it
                // ran, or "x is up to date" when it was skipped.
                report(if (output == null) "${action.name} : done" else if (dirty) "Built ${output.name}" else "${output.name} is up to date")
                // The callback runs only when there is an output file, and runs on the GUI thread.
                if (output != null) then?.invoke(output)
            }
        }
    }
}
