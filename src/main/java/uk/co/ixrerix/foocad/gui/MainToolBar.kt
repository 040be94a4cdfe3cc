/*
 * Builds the main window's toolbar from command buttons, a printer menu and a piece chooser,
 * grouped by separators, with a spacer pushing the view and settings buttons to the far end. The
 * whole bar is shown or hidden by a settings property. The open button's drop-down lists recently
 * used files, and the piece choice box keeps its selection in two-way sync with the piece name
 * held in the state.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.util.printerMenu
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.toolBar

fun mainToolBar(state: State, commands: FooCADCommands): ToolBar {
    return toolBar {
        // Hiding the toolbar is driven entirely by the settings property, so it changes as soon as
        // that setting changes.
        visibleProperty.bindTo(FooCADSettings.showToolBarProperty)
        +commands.button(FoocadActions.FILE_NEW)

        val fileOpenButton = commands.splitMenuButton(FoocadActions.FILE_OPEN) {
            // Rebuild the list of recent files each time the menu is shown.
            onShowing {
                items.clear()
                // At most 15 entries are listed, in the order the recent-files list gives them;
                // choosing one opens that file through the commands.
                FooCADApp.recentFiles.allItems.take(15).forEach { file ->
                    +menuItem(file.name) {
                        onAction {
                            commands.openFile(file)
                        }
                    }
                }
            }
        }
        +fileOpenButton

        +commands.button(FoocadActions.FILE_SAVE)

        +Separator()

        +printerMenu()
        +commands.button(FoocadActions.FILE_PRINT)
        +commands.button(FoocadActions.FILE_UPLOAD)

        +Separator()

        +commands.button(FoocadActions.BUILD_SCAD)
        +commands.button(FoocadActions.BUILD_STL)
        +commands.button(FoocadActions.BUILD_GCODE)

        +Separator()
        val pieceChoiceBox = choiceBox<String?> {
            // The box is hidden whenever the state has no piece names, even though the null entry
            // would still be there.
            visibleProperty.bindTo(BooleanUnaryFunction(state.pieceNamesProperty) { it.isNotEmpty() })
            // The null item is the whole model.
            converter = { name -> name ?: "<Default>" }
            // Filled at once and rebuilt on every change, with "<Default>" always the first entry.
            // Clearing the items clears the selection, so the current piece is selected again.
            fun fill() {
                // The name is read before the items are cleared, because clearing also clears the
                // selection.
                val pieceName = state.pieceName
                items.clear()
                items.add(null)
                items.addAll(state.pieceNames)
                selection.selectedItemProperty.value = pieceName
            }
            fill()
            state.pieceNamesProperty.addListener { fill() }
            // The bind comes after the first fill, so the box starts on the state's piece; from
            // then on, choosing an entry updates the state and the reverse.
            selection.selectedItemProperty.bidirectionalBind( state.pieceNameProperty )
        }
        +pieceChoiceBox

        +spacer()
        +commands.toggleButton(FoocadActions.VIEW_CUSTOMISER_TOOLBAR)
        +commands.button(FoocadActions.SETTINGS_SLICER)
        +commands.button(FoocadActions.SETTINGS_GENERAL)
    }
}
