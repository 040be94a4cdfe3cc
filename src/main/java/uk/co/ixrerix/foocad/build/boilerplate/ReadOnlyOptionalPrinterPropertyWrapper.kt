package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.ReadOnlyPropertyWrapper

/**
 * A read-only view of wraps, typed as ReadOnlyOptionalPrinterProperty.
 */
class ReadOnlyOptionalPrinterPropertyWrapper(wraps: OptionalPrinterProperty)
    : ReadOnlyPropertyWrapper<Printer?, Property<Printer?>>(wraps), ReadOnlyOptionalPrinterProperty
