package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.wrappers.Labelled3d
import uk.co.ixrerix.foocad.core.wrappers.Wrapper3d

/**
 * A [length] of [lumber]: its profile extruded from z = 0 to z = [length].
 * It is a part, named after the lumber, which the parts list and the bill of materials list.
 */
class CutLumber private constructor(val lumber: Lumber, val length: Double, shape: Shape3d)
    : Wrapper3d(shape), Labelled3d {

    constructor(lumber: Lumber, length: Double) : this(lumber, length, lumber.profile.extrude(length))

    override val name: String
        get() = lumber.name

    override val type: String
        get() = "Lumber"

    override fun reapply(other: Shape3d) = CutLumber(lumber, length, other)
}
