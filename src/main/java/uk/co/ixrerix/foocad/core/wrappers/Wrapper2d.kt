/*
 * Base for 2D wrappers whose geometry is exactly the wrapped shape's: paths, size and corner are
 * read from dependsOn on each access.
 */
package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2

abstract class Wrapper2d(dependsOn: Shape2d) : Single2dDependent(dependsOn) {

    override val paths: List<Path2d>
        get() = dependsOn.paths

    override val size: Vector2
        get() = dependsOn.size

    override val corner: Vector2
        get() = dependsOn.corner
}
