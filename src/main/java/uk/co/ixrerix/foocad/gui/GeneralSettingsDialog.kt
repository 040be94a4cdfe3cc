/*
 * Builds the general settings dialog: four tabs, three of them forms whose rows are filled by
 * row-builder objects, plus a printers tab. Many rows wrap their editor in withResetSettings,
 * which adds a Reset button that is enabled only while some setting differs from its default and
 * that restores those settings through FooCADSettings. The printers tab pairs a list view with a
 * details pane that follows the selection, and its add and remove commands change both
 * FooCADSettings.printers and the list items. The companion show builds a dialog only when none is
 * recorded as open, selects the requested tab, and saves settings when that dialog closes.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.OctoPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.util.settingsForm
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.boilerplate.OptionalNodeUnaryFunction
import uk.co.ixrerix.glok.property.functions.and
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.listView
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.singleContainer
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.tab
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * Derives a boolean from value by applying PathIsDirectory to its text.
 */
internal fun isDirectory(value: ObservableString): BooleanUnaryFunction<String, ObservableString> =
        BooleanUnaryFunction(value, PathIsDirectory)

/**
 * Shorthand that always lets the box grow and runs no extra action after a reset.
 */
internal fun withResetSettings(node: Node, vararg properties: Property<*>) = withResetSettings(node, true, properties)

/**
 * The extension form, which the settings rows use.
 */
@JvmName("withResetSettingsOf")
internal fun Node.withResetSettings(vararg properties: Property<*>) = withResetSettings(this, true, properties)

/**
 * Wraps node in a horizontal box with a Reset button after a spacer. When grow is true the box
 * gets growPriority 1. block runs after the restores, for extra work the caller needs. properties
 * must not be empty, because properties.first() throws on an empty array.
 */
internal fun withResetSettings(node: Node, grow: Boolean, properties: Array<out Property<*>>, block: (() -> Unit)? = null): HBox {

    // The reset button is disabled while every property has its default value.
    var disabled: ObservableBoolean = FooCADSettings.hasDefaultValueProperty(properties.first())
    // For three properties this builds d0 and d1 and d2, so a change to any one property enables
    // the button.
    for (i in 1 until properties.size) {
        disabled = disabled and FooCADSettings.hasDefaultValueProperty(properties[i])
    }

    return hBox {
        if (grow) {
            growPriority = 1f
        }
        fillHeight = false
        alignment = Alignment.TOP_CENTER
        spacing(4)

        +node
        +spacer()

        +button("Reset") {

            // A binding, not a one-time value, so the button follows later edits and resets.
            disabledProperty.bindTo(disabled)

            style(".tinted")
            graphic = imageView(FooCADApp.icons.getResizable("refresh"))
            tooltip = TextTooltip("Reset to the default value")
            // Only the refresh icon is drawn; the tooltip explains the button.
            contentDisplay = ContentDisplay.GRAPHIC_ONLY

            onAction {
                for (p in properties) {
                    FooCADSettings.restoreProperty(p)
                }
                // Runs after every property is restored, so it sees the default values.
                block?.invoke()
            }
        }
    }
}

/**
 * The button bar is hidden, so there is no OK or Cancel step; when the dialog is opened through
 * show, settings are saved on close.
 */
class GeneralSettingsDialog : Dialog() {

    /**
     * Public so that show can select a tab after the dialog is built.
     */
    val tabPane = TabPane()

    init {
        title = "General Settings"

        buttonBar.isVisible = false
        content = singleContainer {
            fillHeight = true
            fillWidth = true
            style("SettingsDialog")

            tabPane.sideProperty.value = Side.TOP
            // The container's preferred size is fixed at 850 by 600.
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
            // Inside this block, content is the container's content, so the tab pane is placed in
            // it only after all four tabs are added.
            content = tabPane
        }
    }

    internal fun lookAndFeel(formGrid: FormGrid) {
        formGrid.row("Indentation", LookAndFeelIndentationRow)
        formGrid.row("Auto-Generate", LookAndFeelAutoGenerateRow)
        formGrid.row("Font Size", LookAndFeelFontSizeRow)
        formGrid.row("Icon Size", LookAndFeelIconSizeRow)
        formGrid.row("Show Menu Bar", LookAndFeelMenuBarRow)
        formGrid.row("Show Toolbar", LookAndFeelToolBarRow)
        formGrid.row("Show Customiser Toolbar", LookAndFeelCustomiserToolBarRow)
        formGrid.row("Show Status Bar", LookAndFeelStatusBarRow)
        formGrid.row("Dark Theme", LookAndFeelDarkThemeRow)
        formGrid.row("Accent Color", LookAndFeelDarkAccentRow)
        formGrid.row("Accent Color", LookAndFeelLightAccentRow)
        formGrid.row("Dokka URL", LookAndFeelApiUrlRow)
    }

    internal fun slicerApplication(formGrid: FormGrid) {
        formGrid.row("Slicer Application", SlicerCommandRow)
        formGrid.row("Slicer Profiles Directory", SlicerProfilesDirectoryRow)
    }

    internal fun scriptsForm(formGrid: FormGrid) {
        formGrid.row("Scripts can alter GCode", ScriptsCanAlterGCodeRow)
        formGrid.row("Scripts can override Slicer Settings", ScriptsCanOverrideSlicerSettingsRow)
        // This row has no label; ExtensionPlacesRow fills the whole row.
        formGrid.row(ExtensionPlacesRow)
    }

    internal fun printersForm(): VBox {
        val printerList: ListView<Printer> = listView(PrintersListViewSetup)
        val details = singleContainer {
            // Bound to the selection, so choosing another printer replaces the details node, built
            // by PrinterDetails.
            contentProperty.bindTo(detailsOf(printerList.selection.selectedItemProperty))
        }

        // Icon size follows the global setting, so changes to it reach these command icons as
        // well.
        val commands = Commands(FooCADApp.icons).apply {
            iconSizeProperty.bindTo(FooCADSettings.iconSizeProperty)

            invoke(PrinterActions.ADD_OCTOPRINT, addOctoprintAction(printerList))
            invoke(PrinterActions.ADD_FOLDER, addFolderAction(printerList))
            // Remove is disabled while nothing is selected.
            invoke(PrinterActions.REMOVE, removeAction(printerList))
                .disable(printerList.selection.selectedItemProperty.isNull())
        }

        return vBox(PrintersLayout(commands, printerList, details))
    }

    // Builds the details node for whichever printer is currently selected.
    private fun detailsOf(printerProperty: ObservableValue<Printer?>) =
        OptionalNodeUnaryFunction(printerProperty, PrinterDetails)

    /**
     * Each call adds a new printer, so repeated adds create several printers named OctoPrint.
     */
    private fun addOctoprintAction(printerList: ListView<Printer>): () -> Unit = { addPrinter(printerList, OctoPrinter("OctoPrint")) }

    private fun addFolderAction(printerList: ListView<Printer>): () -> Unit = { addPrinter(printerList, FolderPrinter("Folder")) }

    // The list view shows FooCADSettings.printers, so both change together.
    private fun addPrinter(printerList: ListView<Printer>, printer: Printer) {
        // The printer goes into the settings and then into the list items before it is selected,
        // so the selection refers to an item already in the list and the details pane shows the
        // new printer.
        FooCADSettings.printers.add(printer)
        printerList.items.add(printer)
        printerList.selection.selectedItem = printer
    }

    /**
     * Does nothing when no printer is selected; otherwise removes the selected printer from the
     * settings and from the list.
     */
    private fun removeAction(printerList: ListView<Printer>): () -> Unit = {
        printerList.selection.selectedItem?.let { printer ->
            FooCADSettings.printers.remove(printer)
            printerList.items.remove(printer)
        }
    }

    companion object {

        // The dialog currently open, if any.
        private var dialog: GeneralSettingsDialog? = null

        /**
         * If a dialog is already recorded as open, the call does nothing, not even switching tabs.
         */
        fun show(fromStage: Stage, tab: SettingsTab = SettingsTab.LOOK_AND_FEEL) {
            if (dialog == null) {
                val d = GeneralSettingsDialog()
                dialog = d
                d.createStage(fromStage = fromStage) {
                    // Clearing the record lets the next show build a fresh dialog; the settings
                    // are saved each time a dialog closes.
                    onClosed {
                        dialog = null
                        FooCADSettings.save()
                    }
                    show()
                }
                // tab.index is used as a position in the order the tabs were added, from 0 for
                // Slicer Setup to 3 for Printers.
                d.tabPane.selection.selectedIndex = tab.index
            }
        }
    }
}
