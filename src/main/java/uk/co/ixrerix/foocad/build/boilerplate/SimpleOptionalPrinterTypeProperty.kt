/*
 * Holds a PrinterType that may be null, passing the initial value and optional bean and bean name
 * to SimpleProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.glok.property.SimpleProperty

open class SimpleOptionalPrinterTypeProperty(
        initialValue: PrinterType?,
        bean: Any? = null,
        beanName: String? = null)

    : SimpleProperty<PrinterType?>(initialValue, bean, beanName), OptionalPrinterTypeProperty {

}
