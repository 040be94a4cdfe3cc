/*
 * Wraps a 3D shape as a 2D shape that OpenSCAD flattens onto the XY plane, taking bounds and color
 * from the wrapped shape and writing the projection call ahead of its SCAD output.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoPathsException
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.wrappers.Shape3dDependent

class Projection(val shape3d: Shape3d, val cut: Boolean = true) : Shape2d, Shape3dDependent {

    override val color: Color? = shape3d.color

    override val dependencies3d: List<Shape3d>
        get() = listOf(shape3d)

    /**
     * Drops z from the 3D bounds and keeps the full x/y extent, whatever cut is.
     */
    override val size: Vector2
        get() = Vector2(shape3d.size.x, shape3d.size.y)

    override val corner: Vector2
        get() = Vector2(shape3d.corner.x, shape3d.corner.y)

    // The projected outline is only computed by OpenSCAD, so no paths are available here.
    override val paths: List<Path2d>
        get() = throw NoPathsException(this)

    override fun toScad(config: ScadOutputConfig) {
        // The trailing space separates the call from the wrapped shape's SCAD, which becomes its
        // child.
        config.writer.print("projection(cut=$cut) ")
        shape3d.toScad(config)
    }
}
