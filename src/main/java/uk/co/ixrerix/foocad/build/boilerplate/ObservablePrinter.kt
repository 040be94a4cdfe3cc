/*
 * A named ObservableValue of Printer that adds no members of its own.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.ObservableValue

interface ObservablePrinter : ObservableValue<Printer>
