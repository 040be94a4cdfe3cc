/*
 * Joins 2D shapes. Its paths are all the children's paths placed one after another, without
 * merging. Its bounding box runs from the smallest child corner to the largest child far corner.
 * toScad prints each child inside a union() block.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Path2d
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.max2
import uk.co.ixrerix.foocad.core.util.min2
import uk.co.ixrerix.foocad.core.wrappers.Shape2dDependent

class Union2d(val shapes: List<Shape2d>) : Shape2d, Shape2dDependent {

    override val dependencies2d: List<Shape2d>
        get() = shapes

    override val paths: List<Path2d>
        get() = shapes.flatMap { it.paths }

    override val corner: Vector2 by lazy { min2(shapes.map { it.corner }) }

    override val size: Vector2 by lazy { max2(shapes.map { it.corner + it.size }) - corner }

    override fun transformParts(transformation: (Shape2d) -> Shape): Shape =
        Union2d(shapes.map { (it.transformParts(transformation) as? Shape2d) ?: return transformation(this) })

    override fun toScad(config: ScadOutputConfig) {
        config.writer.println("union() {")
        shapes.forEach { it.toScad(config) }
        config.writer.println("}")
    }

    override fun toString() = "Union2d $shapes"
}
