/*
 * Models an axis-aligned box whose corner sits at the origin and whose far corner is at size,
 * offering both a vertex/face mesh and an OpenSCAD cube statement.
 */
package uk.co.ixrerix.foocad.core.primitives

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.Vector3

class Cube(override val size: Vector3) : Shape3d {

    override val corner: Vector3
        get() = Vector3.ZERO

    constructor() : this(Vector3.UNIT)

    constructor(size: Double) : this(Vector3(size, size, size))

    constructor(x: Double, y: Double, z: Double) : this(Vector3(x, y, z))

    override val color: Color?
        get() = null

    /**
     * Indices 0 to 3 are the z = 0 corners, starting at the origin and going round through +x then
     * +y; indices 4 to 7 repeat that order at z = size.z.
     */
    override val points: List<Vector3> by lazy {
        listOf(
                Vector3.ZERO,
                Vector3(size.x, 0.0, 0.0),
                Vector3(size.x, size.y, 0.0),
                Vector3(0.0, size.y, 0.0),
                Vector3(0.0, 0.0, size.z),
                Vector3(size.x, 0.0, size.z),
                Vector3(size.x, size.y, size.z),
                Vector3(0.0, size.y, size.z)
        )
    }

    /**
     * Each list holds indices into points, giving one quad per box side; the bottom uses 0,1,2,3
     * and the top runs the other way as 7,6,5,4.
     */
    override val faces: List<List<Int>> by lazy {
        listOf(
                listOf(0, 1, 2, 3),
                listOf(7, 6, 5, 4),
                listOf(0, 4, 5, 1),
                listOf(2, 6, 7, 3),
                listOf(1, 5, 6, 2),
                listOf(7, 4, 0, 3)
        )
    }

    override fun toScad(config: ScadOutputConfig) {
        // The text of size comes straight from Vector3's string form, so the output's syntax
        // depends on that.
        config.writer.println("cube( $size );")
    }

    override fun toString() = "Cube $size"

}
