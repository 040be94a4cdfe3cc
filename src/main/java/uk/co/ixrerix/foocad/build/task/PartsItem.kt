/*
 * A named shape with a count, which PlanList increments when the same shape is added again.
 */
package uk.co.ixrerix.foocad.build.task

import uk.co.ixrerix.foocad.core.Shape3d

class PartsItem(
    val name: String,
    val shape: Shape3d,
    var quantity: Int = 1
) {
    override fun toString() = "$quantity x $name ${shape.size}"

}
