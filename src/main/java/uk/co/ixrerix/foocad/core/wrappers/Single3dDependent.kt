package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoFacesException

/**
 * An object that will be drawn with the child, but could also change the color, and possibly other
 * facets related to the rendering of the child.
 *
 * This does NOT include things like transformation, offset and others that affect the size, shape etc
 * of the child, or things such as hull, minkowski, etc which affect multiple children.
 */
abstract class Single3dDependent(val dependsOn: Shape3d) : Shape3d, Shape3dDependent {

    override val isPreviewOnly: Boolean
        get() = dependsOn.isPreviewOnly

    override val dependencies3d: List<Shape3d>
        get() = listOf(dependsOn)

    /**
     * Passed straight from the child, so a null color stays null here.
     */
    override val color: Color?
        get() = dependsOn.color

    override val convexity: Int?
        get() = dependsOn.convexity

    /**
     * Emits only the child's SCAD, so this base adds nothing of its own.
     */
    override fun toScad(config: ScadOutputConfig) {
        dependsOn.toScad(config)
    }

    /**
     * If this shape has points and faces, simply apply the transformation to this.
     * Otherwise, apply the transformation to the parts of [dependsOn], re-applying this
     * wrapper to each part first (see [reapply]).
     */
    override fun transformParts(transformation: (Shape3d) -> Shape3d): Shape3d {
        return try {
            // Read only to provoke NoFacesException, and the values are discarded. Both must
            // succeed before transformation runs, so it never receives a shape without points or
            // faces.
            points // Check for points and faces
            faces
            transformation(this)
        } catch (e: NoFacesException) {
            // Recurse into the child's parts, wrapping each with reapply before the caller's
            // transformation, so this wrapper's effect survives the split.
            dependsOn.transformParts { transformation(reapply(it)) }
        }
    }

    /**
     * If the derived class is wrapping the child in something, then we want nested wrappers
     * to be kept in tact.
     * For example, we would like
     *
     *    color(red, offset(xxx){ shape2d-3d }
     * to transform into
     *    offset(xxx) { color(red){ shape2d-3d }
     *
     * BEFORE the transformation has split it into its constituent parts.
     *
     * But, if the derived class is not wrapping anything (e.g. a union of several objects)
     * then the color should be applied to each object in the union individually.
     *
     * @param other The result of applying the transformation at a lower level.
     * @return Derived class should return an object that completely re-applies what it
     *         would have done to its child.
     *         For example, if the derived object were a Translation,then this
     *         function would be `other.translate( offset )`.
     */
    abstract fun reapply(other: Shape3d): Shape3d
}
