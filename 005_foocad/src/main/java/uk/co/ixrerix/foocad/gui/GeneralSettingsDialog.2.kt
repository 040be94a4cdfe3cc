package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.util.settingsForm
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.OptionalNodeUnaryFunction
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * Settings dialog with four tabs. At most one instance is open at a time, and settings are saved
 * only when it closes.
 */
class GeneralSettingsDialog : Dialog() {

    val tabPane = TabPane()

    init {
        title = "General Settings"

        // There are no OK/Cancel buttons, so edits are not confirmed here; FooCADSettings.save()
        // runs when the dialog closes.
        buttonBar.isVisible = false
        content = singleContainer {
            fillHeight = true
            fillWidth = true
            style("SettingsDialog")

            tabPane.sideProperty.value = Side.TOP
            this.overridePrefWidth = 850f
            this.overridePrefHeight = 600f
            with(tabPane) {
                +tab("Slicer Setup") {
                    content = settingsForm {
                        slicerApplication(this)
                    }
                }
                +tab("Scripts") {
                    content = settingsForm {
                        scriptsForm(this)
                    }
                }
                +tab("Look and Feel") {
                    content = settingsForm {
                        lookAndFeel(this)
                    }
                }
                +tab("Printers") {
                    fillProperty.value = true
                    content = printersForm()
                }
            }
            // The tabs are added first and the pane is placed last.
            content = tabPane
        }
    }

    internal fun lookAndFeel(formGrid: FormGrid) {
        formGrid.row("Indentation", indentationRow)
        formGrid.row("Auto-Generate", autoGenerateRow)
        formGrid.row("Font Size", fontSizeRow)
        formGrid.row("Icon Size", iconSizeRow)
        formGrid.row("Show Menu Bar", showMenuBarRow)
        formGrid.row("Show Toolbar", showToolbarRow)
        formGrid.row("Show Customiser Toolbar", showCustomiserToolbarRow)
        formGrid.row("Show Status Bar", showStatusBarRow)
        formGrid.row("Dark Theme", darkThemeRow)
        formGrid.row("Accent Color", accentColorRow)
        formGrid.row("Accent Color", accentColorRow2)
        formGrid.row("Dokka URL", dokkaUrlRow)
    }

    internal fun slicerApplication(formGrid: FormGrid) {
        formGrid.row("Slicer Application", slicerApplicationRow)
        formGrid.row("Slicer Profiles Directory", slicerProfilesDirectoryRow)
    }

    internal fun scriptsForm(formGrid: FormGrid) {
        formGrid.row("Scripts can alter GCode", scriptsAlterGCodeRow)
        formGrid.row("Scripts can override Slicer Settings", scriptsOverrideSlicerSettingsRow)
        formGrid.row(scriptsRow3)
    }

    internal fun printersForm(): VBox {
        val printerList: ListView<Printer> = listView(printersListViewSetup)
        val details = singleContainer {
            // The details pane follows the list selection and changes whenever a different printer
            // is picked.
            contentProperty.bindTo(detailsOf(printerList.selection.selectedItemProperty))
        }

        val commands = Commands(FooCADApp.foocadIcons).apply {
            // Bound, so toolbar icons resize as soon as the Icon Size setting changes.
            iconSizeProperty.bindTo(FooCADSettings.iconSizeProperty)

            invoke(PrinterActions.ADD_OCTOPRINT, addOctoprintAction(printerList))
            invoke(PrinterActions.ADD_FOLDER, addFolderAction(printerList))
            // Remove is disabled while no printer is selected.
            invoke(PrinterActions.REMOVE, removeAction(printerList))
                .disable(printerList.selection.selectedItemProperty.isNull())
        }

        return vBox(printersLayout(commands, printerList, details))
    }

    // Builds the details node for whichever printer is currently selected.
    private fun detailsOf(printerProperty: ObservableValue<Printer?>) =
        OptionalNodeUnaryFunction(printerProperty, printerDetails)

    companion object {

        // The dialog currently open, if any.
        private var dialog: GeneralSettingsDialog? = null

        // If the dialog is already open, this does nothing, and the requested tab is not selected.
        fun show(fromStage: Stage, tab: SettingsTab = SettingsTab.LOOK_AND_FEEL) {
            if (dialog == null) {
                val d = GeneralSettingsDialog()
                // Assigned before the stage is created, so a second call made meanwhile sees it
                // and returns.
                dialog = d
                d.createStage(fromStage = fromStage) {
                    onClosed {
                        // Cleared so the next show() builds a fresh dialog.
                        dialog = null
                        FooCADSettings.save()
                    }
                    show()
                }
                d.stage.show()
                // The tab's index must match the order the tabs are added in init, where Look and
                // Feel is 2.
                d.tabPane.selection.selectedIndex = tab.index
            }
        }
    }
}
