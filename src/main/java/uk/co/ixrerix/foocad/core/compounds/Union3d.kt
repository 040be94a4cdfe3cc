/*
 * Joins solids given as a list or as varargs. The bounding box spans from the smallest child
 * corner to the largest child far corner and is computed once. There are no points or faces, so
 * those throw NoFacesException. toScad prints each child inside union() braces.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.max3
import uk.co.ixrerix.foocad.core.util.min3
import uk.co.ixrerix.foocad.core.wrappers.Shape3dDependent

class Union3d(val shapes: List<Shape3d>) : Shape3d, Shape3dDependent {

    constructor(vararg shapes: Shape3d) : this(shapes.toList())

    override val dependencies3d: List<Shape3d>
        get() = shapes

    override val corner: Vector3 by lazy { min3(shapes.map { it.corner }) }

    override val size: Vector3 by lazy { max3(shapes.map { it.corner + it.size }) - corner }

    override fun transformParts(transformation: (Shape3d) -> Shape3d): Shape3d =
        Union3d(shapes.map { it.transformParts(transformation) })

    override fun toScad(config: ScadOutputConfig) {
        config.writer.println("union() {")
        shapes.forEach { it.toScad(config) }
        config.writer.println("}")
    }

    override fun toString() = "Union3d $shapes"
}
