/*
 * Layout strategies turn shape-quantity pairs and a spacing into one shape.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Shape3d

interface AutoArrangeHeuristic {

    fun build(shapeQuantities: List<Pair<Shape3d, Int>>, spacing: Double): Shape3d
}
