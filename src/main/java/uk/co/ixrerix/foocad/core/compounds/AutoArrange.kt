/*
 * Collects shapes, each with a copy count, and hands them with the spacing to the current
 * heuristic, which lays them out as one combined shape.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Shape3d

class AutoArrange {

    var heuristic: AutoArrangeGrid = AutoArrangeGrid

    var spacing = 1.0

    private val shapes = mutableListOf<Pair<Shape3d, Int>>()

    fun add(shape: Shape3d) {
        // Single shapes are turned so their longer side runs along x; added quantities are not
        // turned.
        if (shape.size.x < shape.size.y) {
            shapes.add(Pair(shape.rotateZ(90.0), 1))
        } else {
            shapes.add(Pair(shape, 1))
        }
    }

    fun add(shape: Shape3d, quantity: Int) {
        shapes.add(Pair(shape, quantity))
    }

    fun unaryPlus(shape: Shape3d) {
        add(shape)
    }

    fun build(): Shape3d {
        return heuristic.build(shapes, spacing)
    }
}
