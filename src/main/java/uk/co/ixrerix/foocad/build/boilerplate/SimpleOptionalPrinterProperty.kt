/*
 * Holds a Printer that may be null, passing the initial value and optional bean and bean name to
 * SimpleProperty.
 */
package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.SimpleProperty

open class SimpleOptionalPrinterProperty(
        initialValue: Printer?,
        bean: Any? = null,
        beanName: String? = null)

    : SimpleProperty<Printer?>(initialValue, bean, beanName), OptionalPrinterProperty {

}
