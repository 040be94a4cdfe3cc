package uk.co.ixrerix.foocad.core.util

/**
 * An immutable 3D vector. [toString] gives an OpenSCAD vector literal, such as `[10,20,30]`.
 */
data class Vector3(val x: Double, val y: Double, val z: Double) {

    operator fun plus(other: Vector3) = Vector3(x + other.x, y + other.y, z + other.z)

    operator fun minus(other: Vector3) = Vector3(x - other.x, y - other.y, z - other.z)

    operator fun times(scale: Double) = Vector3(x * scale, y * scale, z * scale)

    override fun toString() = "[${x.niceString()},${y.niceString()},${z.niceString()}]"

    companion object {
        @JvmField
        val ZERO = Vector3(0.0, 0.0, 0.0)

        /**
         * All ones, the default size of a Cube.
         */
        @JvmField
        val UNIT = Vector3(1.0, 1.0, 1.0)
    }
}
