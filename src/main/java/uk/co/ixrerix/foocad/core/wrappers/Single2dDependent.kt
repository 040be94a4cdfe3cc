package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoPathsException

/**
 * Used for Shape2d objects which are wrappers around a single [Shape2d] object.
 *
 */
abstract class Single2dDependent(val dependsOn: Shape2d) : Shape2d, Shape2dDependent {

    override val dependencies2d: List<Shape2d> get() = listOf(dependsOn)

    override val color: Color? get() = dependsOn.color
    override val convexity: Int? get() = dependsOn.convexity

    override fun toScad(config: ScadOutputConfig) = dependsOn.toScad(config)

    override fun transformParts(transformation: (Shape2d) -> Shape): Shape {
        return try {
            // Accessing paths throws NoPathsException if this shape has none.
            paths
            // Reached only when paths exist, so the whole wrapper is transformed as one part.
            transformation(this)

        } catch (e: NoPathsException) {
            // Without paths of its own, the wrapped shape's parts are transformed instead, each
            // rewrapped by reapply so this wrapper still applies to every part.
            dependsOn.transformParts { transformation(reapply(it)) }
        }
    }

    /**
     * Used by [transformParts]. This ([Shape2d]) object should be wrappers around the argument [other].
     */
    abstract fun reapply(other: Shape2d): Shape2d
}
