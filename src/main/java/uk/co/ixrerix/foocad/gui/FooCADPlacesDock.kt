/*
 * Shows a dock of script folders: the extension places from BuildSettings, then the user's home
 * folder, listing only .foocad and .feather files. It opens chosen files through FooCADCommands
 * and adds folder menu actions for new scripts, script checks and cleaning. Script checks run on a
 * daemon thread that walks folders with checkDirectory and compiles each .foocad file with
 * FooCAD.findModel. Status text, log lines and opening failed files are posted back through
 * Platform.runLater. Cleaning runs on the thread that fires the menu action. The places list is
 * rebuilt whenever extensionPlaces changes.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.FooCAD
import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.util.cleanIntermediateFiles
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.dock.places.FileDialogFactory
import uk.co.ixrerix.glok.dock.places.PlacesDock
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.theme.Tantalum

/**
 * The commands object handles opening files and the file dialogs, and state supplies the current
 * text tab and receives status messages.
 */
class FooCADPlacesDock(
    harbour: Harbour,
    private val commands: FooCADCommands,
    private val state: State
) : PlacesDock(harbour) {

    init {
        title = "Places"
        icons = FooCADApp.icons
        iconName = "folder_tinted"
        fileFilter = { file -> file.extension == "foocad" || file.extension == "feather" }
        // Removing the top and bottom sides leaves the dock free to sit only on the other sides
        // that allowedSides still holds.
        allowedSides.remove(Side.TOP)
        allowedSides.remove(Side.BOTTOM)
        titleButtons.add(button("Select Open File") {
            style(".tinted")
            graphic = ImageView(
                Tantalum.icons.resizableImage("sync_once", Tantalum.iconSizeProperty)!!
            )
            onAction {
                // If there is no current text tab, or the tab has no file, the button does
                // nothing.
                state.currentTextTab?.file?.let { file ->
                    selectFile(file)
                }
            }
        })

        // The places are the extension places, which the settings dialog edits, and the user's home folder.
        showPlaces()
        // The listener rebuilds the whole list, so folders edited in the settings dialog appear at
        // once.
        BuildSettings.extensionPlaces.addListener { showPlaces() }

        // The copy, rename and delete dialogs are given commands so they can act on files through
        // it.
        fileDialogFactory = object : FileDialogFactory {
            override fun copyDialog(file: File) = CopyFile(file, commands)
            override fun renameDialog(file: File) = RenameFile(file, commands)
            override fun deleteDialog(file: File) = DeleteFile(file, commands)
        }

        // Add a tooltip for all files.
        val oldCellFactory = treeView.cellFactory
        // The old factory is captured before this assignment, so each cell keeps its default
        // rendering and only gains a tooltip; calling treeView.cellFactory inside the lambda
        // instead would call itself.
        treeView.cellFactory = { parent, node ->
            val cell = oldCellFactory(parent, node)
            cell.tooltip = FoocadTooltip(node.value)
            cell
        }
    }

    private fun showPlaces() {
        // Clearing first keeps repeated calls from the listener from adding duplicate entries.
        places.clear()
        places.addAll(BuildSettings.extensionPlaces)
        // The home folder is added after the extension places, so it is always the last entry.
        places.add(Place(File(System.getProperty("user.home"))))
    }

    override fun openFile(file: File) {
        commands.openFile(file)
    }

    override fun editPlaces() {
        // Both non-null assertions throw if the dock is not yet attached to a scene and stage.
        val scene = this.scene!!
        val stage = scene.stage!!
        GeneralSettingsDialog.show(stage, SettingsTab.PLACES)
    }

    override fun createFolderPopupMenu(item: TreeItem<File>): PopupMenu {
        // The default folder menu is kept, and FooCAD entries are appended after a separator.
        val menu = super.createFolderPopupMenu(item)

        with(menu) {
            + Separator()

            + menuItem("New FooCAD Script …") {
                graphic = ImageView(FooCADApp.icons.getResizable("foocad"))
                onAction {
                    newFooCADScript(item.value, commands, "", treeView.scene!!)
                }
            }

            + menuItem("New Feather Script …") {
                graphic = ImageView(FooCADApp.icons.getResizable("feather"))
                onAction {
                    newFeatherScript(item.value, commands, "", treeView.scene!!)
                }
            }

            + Separator()
            + menuItem("Check Scripts") {
                onAction {
                    // The false flag checks only the clicked folder, not its subfolders.
                    checkScriptsDirectoryInNewThread(item.value, false)
                }
            }

            + menuItem("Check Scripts Recursively") {
                onAction {
                    checkScriptsDirectoryInNewThread(item.value, true)
                }
            }

            + menuItem("Check Scripts in all Places") {
                onAction {
                    checkAllScripts()
                }
            }

            + Separator()
            + menuItem("Clean Intermediate Files") {

                onAction {
                    cleanIntermediateFiles(item.value, false)
                }
            }

            + menuItem("Clean Intermediate Files Recursively") {
                onAction {
                    cleanIntermediateFiles(item.value, true)
                }
            }

            + menuItem("Clean Intermediate Files in all Places") {
                onAction {
                    // Each place is cleaned recursively on the thread that handles the menu
                    // action.
                    for (place in places) {
                        cleanIntermediateFiles(place.file, true)
                    }
                }
            }
        }
        return menu
    }

    private fun checkScriptsDirectoryInNewThread(dir: File, recurse: Boolean) {


        // The thread keeps compiling scripts away from the thread that runs the menu action.
        val thread = Thread {

            val results = checkDirectory(dir, recurse)
            val scriptCount = results.first
            val errorCount = results.second

            // The summary is posted back to the platform thread. For example, 12 scripts with 2
            // failures gives "12 files checked. 2 errors."
            Platform.runLater {
                val message = "$scriptCount files checked. $errorCount errors."
                Log.println(message)
                state.status = message
            }

        }
        thread.name = "CheckScripts"
        // As a daemon, the thread does not keep the JVM running after the application exits.
        thread.isDaemon = true
        thread.start()
    }

    private fun checkAllScripts() {

        val thread = Thread {

            var scriptCount = 0
            var errorCount = 0
            // Totals are summed across places. For example, a place with 3 scripts and 1 failure
            // plus a home folder with 5 clean scripts gives "8 files checked. 1 errors."
            for (place in places) {

                val results = checkDirectory(place.file, true)
                scriptCount += results.first
                errorCount += results.second
            }
            Platform.runLater {
                val message = "$scriptCount files checked. $errorCount errors."
                Log.println(message)
                state.status = message
            }
        }
        thread.name = "CheckAllScripts"
        thread.isDaemon = true
        thread.start()
    }

    /**
     * listFiles returns null when dir is not a readable folder, so that case yields an empty list.
     * Sorting orders the files by path.
     */
    private fun listFoocadFiles(dir: File) = (dir.listFiles() ?: arrayOf()).filter { it.isFile && it.extension == "foocad" }.sorted()

    private fun listDirectories(dir: File) = (dir.listFiles() ?: arrayOf()).filter { it.isDirectory }.sorted()

    /**
     * @return A pair of (number of files checked, number of files that failed)
     */
    private fun checkDirectory(dir: File, recurse: Boolean): Pair<Int, Int> {
        var scriptCount = 0
        var errorCount = 0

        val foocadFiles = listFoocadFiles(dir)

        // A status line is posted only for folders that contain scripts, so folders without
        // scripts leave the previous status in place.
        if (foocadFiles.isNotEmpty()) {
            Platform.runLater {
                val message = "Checking directory ${dir} (${foocadFiles.size} files)"
                Log.println(message)
                state.status = message
            }
            for (foocadFile in foocadFiles.sorted()) {
                // Each listed script adds one to the count, whether or not it compiles.
                scriptCount ++
                if (foocadFile.extension == "foocad") {
                    // Each failing script is logged and opened in the editor through runLater,
                    // since this runs on the checking thread.
                    if (!scriptCompiles(foocadFile)) {
                        errorCount ++
                        Platform.runLater {
                            Log.println("Failed to compile : $foocadFile")
                            commands.openFile(foocadFile, false, false)
                        }
                    }
                }
            }
        }

        if (recurse) {
            // Subfolders are visited depth-first in sorted order, and their totals are added to
            // this folder's totals.
            for (subDir in listDirectories(dir)) {
                val pair = checkDirectory(subDir, true)
                scriptCount += pair.first
                errorCount += pair.second
            }
        }

        return Pair(scriptCount, errorCount)
    }

    private fun cleanIntermediateFiles(dir: File, recurse: Boolean) {

        val foocadFiles = listFoocadFiles(dir)

        // Only folders that contain .foocad files log a message, but recursion still reaches their
        // subfolders.
        if (foocadFiles.isNotEmpty()) {
            Log.println("Cleaning intermediate files in $dir")
            for (foocadFile in foocadFiles) {
                foocadFile.cleanIntermediateFiles()
            }
        }
        if (recurse) {
            for (subDir in listDirectories(dir)) {
                cleanIntermediateFiles(subDir, true)
            }
        }
    }

    /**
     * A script counts as compiling when findModel returns without throwing; any Exception it
     * throws counts as a failure.
     */
    private fun scriptCompiles(scriptFile: File): Boolean {
        try {
            FooCAD.findModel(scriptFile)
            return true
        } catch (e: Exception) {
            return false
        }
    }

}
