/*
 * Gives one named interface for an observable value holding a Printer.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservablePrinter : ObservableValue<Printer>
