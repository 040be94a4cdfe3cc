/*
 * Builds property delegates whose lambda creates a Printer property, required or nullable, from
 * bean, name and value.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.PropertyDelegate

fun printerProperty(initialValue: Printer) =
    PropertyDelegate(initialValue) { bean, name, value -> SimplePrinterProperty(value, bean, name) }

/**
 * Null is allowed as the initial value here.
 */
fun optionalPrinterProperty(initialValue: Printer?) =
    PropertyDelegate(initialValue) { bean, name, value -> SimpleOptionalPrinterProperty(value, bean, name) }
