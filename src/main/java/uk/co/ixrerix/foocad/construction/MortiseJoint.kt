/*
 * Builds the block removed for a mortise. It is a Cube of depth, width and length, each enlarged
 * by 2*JOINT_SLACK, placed against one of four faces of the lumber chosen by side modulo 4, with
 * margin(-JOINT_SLACK) then applied. Constructors fill in any sizes not given from the lumber's
 * dimensions. depth, width, length and oppositeSide return new instances instead of changing this
 * one.
 */
package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.primitives.Cube

class MortiseJoint private constructor(
        val lumber: Lumber,
        val side: Int,
        val length: Double,
        val depth: Double,
        val width: Double
) : Joint() {

    /**
     * The default width is one third of the dimension running across the face: the lumber's width
     * for even sides and its thickness for odd sides. For 60 x 30 lumber on side 1 that gives 10.
     */
    constructor(lumber: Lumber, side: Int, length: Double, depth: Double)
            : this(lumber, side, length, depth, if (side % 2 == 0) lumber.width / 3 else lumber.thickness / 3)

    /**
     * The default depth goes right through the piece: the thickness for even sides and the width
     * for odd sides.
     */
    constructor(lumber: Lumber, side: Int, length: Double)
            : this(lumber, side, length, if (side % 2 == 0) lumber.thickness else lumber.width)

    /**
     * The default length uses the same parity rule as the default depth.
     */
    constructor(lumber: Lumber, side: Int)
            : this(lumber, side, if (side % 2 == 0) lumber.thickness else lumber.width)

    override fun build(): Shape3d {
        // In Kotlin a negative side gives a negative remainder, so side -1 gives -1 and falls into
        // the else branch.
        return when (side % 4) {
            1 -> {
                Cube(depth + JOINT_SLACK * 2, width + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .translate(lumber.width - depth - JOINT_SLACK, (lumber.thickness - width) / 2 - JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
            2 -> {
                Cube(width + JOINT_SLACK * 2, depth + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .translate((lumber.width - width) / 2 - JOINT_SLACK, lumber.thickness - depth - JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
            3 -> {
                Cube(depth + JOINT_SLACK * 2, width + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .translate(-JOINT_SLACK, (lumber.thickness - width) / 2 - JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
            else -> {
                Cube(width + JOINT_SLACK * 2, depth + JOINT_SLACK * 2, length + JOINT_SLACK * 2)
                        .translate((lumber.width - width) / 2 - JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
        }
    }

    fun depth(depth: Double) = MortiseJoint(lumber, side, length, depth, width)

    fun width(width: Double) = MortiseJoint(lumber, side, length, depth, width)

    fun length(length: Double) = MortiseJoint(lumber, side, length, depth, width)

    fun oppositeSide(): MortiseJoint {
        // Maps 1→3, 2→0, 3→1 and 0→2. A side of 4 becomes 2, matching how build reads 4 as 0.
        return MortiseJoint(lumber, (side + 2) % 4, length, depth, width)
    }

    override fun toString(): String {
        return "MortiseJoint $lumber side:$side $length x $depth x $width"
    }

}
