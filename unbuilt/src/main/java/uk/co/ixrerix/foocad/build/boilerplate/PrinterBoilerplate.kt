/*
 * Builds property delegates for a non-null or a nullable Printer from an initial value.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.PropertyDelegate

/**
 * The delegate calls back with bean, name and value, which are reordered here to match the
 * constructor's value-first order.
 */
fun printerProperty(initialValue: Printer) = PropertyDelegate(initialValue) { bean, name, value -> SimplePrinterProperty( value, bean, name) }
fun optionalPrinterProperty(initialValue: Printer?) = PropertyDelegate(initialValue) { bean, name, value -> SimpleOptionalPrinterProperty( value, bean, name) }
