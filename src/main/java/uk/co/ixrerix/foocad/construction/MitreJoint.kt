/*
 * Builds the 3D shape of a mitre cut at the end of a piece of lumber, in one of four orientations
 * chosen by side. Each branch extrudes a mitrePolygon triangle across the lumber's width or
 * thickness, each enlarged by JOINT_SLACK. It then rotates the result into place, moves it to the
 * origin, offsets it by negative slack and applies margin(-JOINT_SLACK). otherEnd mirrors this
 * joint in Z for the opposite end of the piece.
 */
package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape3d

class MitreJoint(val lumber: Lumber, val side: Int, val angle: Double) : Joint() {

    /**
     * Defaults the mitre angle to 45 degrees.
     */
    constructor(lumber: Lumber, side: Int) : this(lumber, side, 45.0)

    override fun build(): Shape3d {
        // side is matched exactly, not modulo 4, so 0, 4, negative values and every value other
        // than 1, 2 or 3 take the else branch.
        return when (side) {
            1 -> {
                // Sides 1 and 3 size the triangle on the width and extrude it through the
                // thickness, while side 2 and the else branch do the reverse. The triangle gets
                // 4*slack of padding and the extrusion 2*slack.
                mitrePolygon(angle, lumber.width + JOINT_SLACK * 4)
                        .extrude(lumber.thickness + JOINT_SLACK * 2)
                        .rotateZ(-90.0)
                        .rotateX(90.0)
                        .toOrigin().translate(-JOINT_SLACK * 2, -JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
            2 -> {
                mitrePolygon(angle, lumber.thickness + JOINT_SLACK * 4)
                        .mirrorY()
                        .translate(0.0, lumber.thickness + JOINT_SLACK * 2)
                        .extrude(lumber.width + JOINT_SLACK * 2)
                        .rotateY(90.0)
                        .toOrigin().translate(-JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)
            }
            3 -> {
                mitrePolygon(angle, lumber.width + JOINT_SLACK * 4)
                        .mirrorY()
                        .translate(0.0, -(lumber.width + JOINT_SLACK * 2))
                        .extrude(lumber.thickness + JOINT_SLACK * 2)
                        .rotateZ(-90.0)
                        .rotateX(90.0)
                        .toOrigin().translate(-JOINT_SLACK * 2, -JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)

            }
            else -> {
                mitrePolygon(angle, lumber.thickness + JOINT_SLACK * 4)
                        .extrude(lumber.width + JOINT_SLACK * 2)
                        .rotateY(90.0)
                        .toOrigin().translate(-JOINT_SLACK, -JOINT_SLACK, -JOINT_SLACK)
                        .margin(-JOINT_SLACK)

            }
        }
    }

    /**
     * Returns a shape that can be used to create the other end joint.
     */
    fun otherEnd(): Shape3d = mirrorZ().toOrigin()

    override fun toString(): String {
        // Embeds the lumber's own toString, for example "MitreJoint Pine 40.0 x 20.0 side:1
        // angle:45.0".
        return "MitreJoint $lumber side:$side angle:$angle"
    }
}
