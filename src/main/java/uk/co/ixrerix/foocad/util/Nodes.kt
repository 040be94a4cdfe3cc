package uk.co.ixrerix.foocad.util

import java.io.File

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.style

/**
 * A message shown (below a form row) only while [visible] is true.
 */
fun errorMessage(text: String, visible: ObservableBoolean): Node = label(text).apply {
    style(".error")
    visibleProperty.bindTo(visible)
}

/**
 * A hint shown below a form row.
 */
fun information(text: String): Node = label(text).apply {
    style(".information")
}

/**
 * True while the text names an existing directory; checked again whenever it changes.
 */
fun isDirectory(path: ObservableValue<String>): ObservableBoolean = BooleanUnaryFunction(path) { File(it).isDirectory }

/**
 * A tab of the settings dialog: a form of rows that [block] adds.
 */
fun settingsForm(block: FormGrid.() -> Unit): Node = formGrid {
    padding(10)
    block()
}

/**
 * The names of the slicer's profiles of one kind (printer, filament or print), sorted: the .ini files in that
 * folder of the slicer profiles directory.
 */
fun profileNameChoiceBox(kind: String): ChoiceBox<String> = choiceBox {
    File(FooCADSettings.slicerProfilesDirectory, kind).listFiles()
        ?.filter { it.isFile && it.extension == "ini" }
        ?.map { it.nameWithoutExtension }
        ?.sorted()
        ?.let { items.addAll(it) }
}

/**
 * Chooses the default printer from the printers of the settings.
 */
fun printerMenu(): Node = choiceBox<Printer> {
    converter = { it?.name ?: "<No Printer>" }
    fun refresh() {
        items.clear()
        items.addAll(FooCADSettings.printers)
        selection.selectedItem = FooCADSettings.defaultPrinter
    }
    refresh()
    FooCADSettings.printers.addListener { refresh() }
    FooCADSettings.defaultPrinterNameProperty.addListener { selection.selectedItem = FooCADSettings.defaultPrinter }
    selection.selectedItemProperty.addChangeListener { _, _, printer ->
        if (printer != null) FooCADSettings.defaultPrinterName = printer.name
    }
}
