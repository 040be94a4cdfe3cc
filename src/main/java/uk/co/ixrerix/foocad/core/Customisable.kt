package uk.co.ixrerix.foocad.core

/**
 * When a [Customisable] object is imported, its customisable properties are made available
 * to the calling script for AFTER the import. The name of the property should be the
 * same name given to it by the [Customisable] itself.
 *
 * Such as...
 * ```
 * import "my_dodad.foo.kts" as dodad
 * val height = dodad.height + 20
 * val radius = dodad.bore_size * 0.5
 * ```
 */
interface Customisable
