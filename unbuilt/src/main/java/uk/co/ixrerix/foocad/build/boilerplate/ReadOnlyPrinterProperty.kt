/*
 * Joins the observable Printer view with a read-only Printer property.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ReadOnlyProperty

interface ReadOnlyPrinterProperty : ObservablePrinter, ReadOnlyProperty<Printer>
