/*
 * Joins a read-only property holding a nullable Printer with ObservableOptionalPrinter into one
 * interface.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ReadOnlyProperty

interface ReadOnlyOptionalPrinterProperty : ReadOnlyProperty<Printer?>, ObservableOptionalPrinter
