package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.OctoPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.action.Commands
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.toolBar

/**
 * The list shows the printers kept in the settings.
 */
internal object PrintersListViewSetup : (ListView<Printer>) -> Unit {
    override fun invoke(listView: ListView<Printer>) {
        listView.items.addAll(FooCADSettings.printers)
    }
}

/**
 * The rows that edit one printer, or a label when no printer is selected.
 */
internal object PrinterDetails : (Printer?) -> Node? {
    override fun invoke(printer: Printer?): Node? {
        if (printer == null) return label("No printer selected").apply(DetailsLabelSetup)

        // Follows the default printer's name, so a rename of the default printer keeps it the default.
        val isDefault = BooleanUnaryFunction<String, StringProperty>(FooCADSettings.defaultPrinterNameProperty) { it == printer.name }
        return formGrid {
            +row("Name", PrinterNameRow(printer, isDefault))
            +row("Printer Profile", PrinterProfileRow(printer))
            +row("Filament Profile", FilamentProfileRow(printer))
            if (printer is OctoPrinter) {
                +row("URL", OctoPrinterUrlRow(printer))
                +row("API Key", OctoPrinterApiKeyRow(printer))
                +row("Use Sub-Folder", OctoPrinterSubFolderRow(printer))
            }
            if (printer is FolderPrinter) {
                +row("Folder", FolderPathRow(printer))
                +row("Use Sub-Folders", FolderSubFoldersRow(printer))
            }
        }
    }
}

/**
 * The add and remove buttons above the list, and the selected printer's details beside it.
 */
internal class PrintersLayout(
    private val commands: Commands,
    private val printerList: ListView<Printer>,
    private val details: SingleContainer
) : (VBox) -> Unit {
    override fun invoke(vBox: VBox) {
        with(vBox) {
            +toolBar {
                +commands.button(PrinterActions.ADD_OCTOPRINT)
                +commands.button(PrinterActions.ADD_FOLDER)
                +commands.button(PrinterActions.REMOVE)
            }
            +hBox {
                +printerList
                +details
            }
        }
    }
}
