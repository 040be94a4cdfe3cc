package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.StringProperty

/**
 * Listener for the name field's text. It ignores the observable and the old name and acts only on
 * the new name.
 */
class PrinterNameChangeListener(

    private val isDefaultProperty: BooleanUnaryFunction<String, StringProperty>

) : (ObservableValue<String>, String, String) -> Unit {

    // When this printer is the default, the default printer name follows its renames.
    override fun invoke(value: ObservableValue<String>, old: String, new: String) {
        // isDefaultProperty is read on each change, so only renames made while this printer is the
        // default update the setting.
        if (isDefaultProperty.value) {
            FooCADSettings.defaultPrinterName = new
        }
    }
}
