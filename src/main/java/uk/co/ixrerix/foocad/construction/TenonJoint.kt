/*
 * Builds the material removed around a tenon. It makes two equal Cube slabs, one on each side of
 * the tenon position, separated by a gap of the tenon's width, and joins them in a Union3d. side
 * modulo 4 picks the face the slabs sit against. Default sizes follow the same parity rules as
 * MortiseJoint, and depth, width, length and oppositeSide return new instances.
 */
package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.primitives.Cube

class TenonJoint private constructor(
        val lumber: Lumber,
        val side: Int,
        val length: Double,
        val depth: Double,
        val width: Double
) : Joint() {

    constructor(lumber: Lumber, side: Int, length: Double, depth: Double)
            : this(lumber, side, length, depth, if (side % 2 == 0) lumber.width / 3 else lumber.thickness / 3)

    constructor(lumber: Lumber, side: Int, length: Double)
            : this(lumber, side, length, if (side % 2 == 0) lumber.thickness else lumber.width)

    constructor(lumber: Lumber, side: Int)
            : this(lumber, side, if (side % 2 == 0) lumber.thickness else lumber.width)

    override fun build(): Shape3d {
        // A negative side gives a negative remainder here, so it falls into the else branch.
        return Union3d(when (side % 4) {
            1 -> {
                // Basic length (the short side), plus 2* slack.
                val bl = (lumber.thickness - width) / 2 + JOINT_SLACK * 2
                // The cube is built and margined once, then translated twice, so both slabs have
                // identical size.
                val part = Cube(depth + JOINT_SLACK * 2, bl, length + JOINT_SLACK * 2)
                        .margin(-JOINT_SLACK)
                listOf(
                        part.translate(lumber.width - depth - JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK), // Bottom
                        part.translate(lumber.width - depth - JOINT_SLACK, lumber.thickness - part.size.y - JOINT_SLACK, -JOINT_SLACK) // Top
                )
            }
            2 -> {
                // Basic length (the short side), plus 2* slack.
                val bl = (lumber.width - width) / 2 + JOINT_SLACK * 2
                val part = Cube(bl, depth + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .margin(-JOINT_SLACK)
                listOf(
                        part.translate(-JOINT_SLACK, lumber.thickness - depth - JOINT_SLACK, -JOINT_SLACK), // Left
                        part.translate(lumber.width - part.size.x - JOINT_SLACK, lumber.thickness - depth - JOINT_SLACK, -JOINT_SLACK) // Right
                )
            }
            3 -> {
                // Basic length (the short side), plus 2* slack.
                val bl = (lumber.thickness - width) / 2 + JOINT_SLACK * 2
                // Side 3 matches side 1 but places the slabs against x = 0 instead of the high-x
                // face.
                val part = Cube(depth + JOINT_SLACK * 2, bl, length + JOINT_SLACK * 2)
                        .margin(-JOINT_SLACK)
                listOf(
                        part.translate(-JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK), // Bottom
                        part.translate(-JOINT_SLACK, lumber.thickness - part.size.y - JOINT_SLACK, -JOINT_SLACK) // Top
                )
            }
            else -> {
                // Basic length (the short side), plus 2* slack.
                val bl = (lumber.width - width) / 2 + JOINT_SLACK * 2
                val part = Cube(bl, depth + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .margin(-JOINT_SLACK)
                listOf(
                        part.translate(-JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK), // Left
                        part.translate(lumber.width - part.size.x - JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK) // Right
                )
            }
        })
    }

    fun depth(depth: Double) = TenonJoint(lumber, side, length, depth, width)

    fun width(width: Double) = TenonJoint(lumber, side, length, depth, width)

    fun length(length: Double) = TenonJoint(lumber, side, length, depth, width)

    fun oppositeSide(): TenonJoint {
        // Uses the same 1→3, 2→0, 3→1, 0→2 mapping as MortiseJoint.oppositeSide.
        return TenonJoint(lumber, (side + 2) % 4, length, depth, width)
    }

    override fun toString(): String {
        return "TennonJoint $lumber side:$side $length x $depth x $width"
    }

}
