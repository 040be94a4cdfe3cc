/*
 * Holds a non-null Printer, passing the initial value and optional bean and bean name to
 * SimpleProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.SimpleProperty

open class SimplePrinterProperty(
        initialValue: Printer,
        bean: Any? = null,
        beanName: String? = null)

    : SimpleProperty<Printer>(initialValue, bean, beanName), PrinterProperty {

}
