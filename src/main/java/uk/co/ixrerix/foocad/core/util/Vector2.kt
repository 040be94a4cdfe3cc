package uk.co.ixrerix.foocad.core.util

import kotlin.math.atan2
import kotlin.math.sqrt

/**
 * An immutable 2D vector. [toString] gives an OpenSCAD vector literal, such as `[10,20]`.
 */
data class Vector2(val x: Double, val y: Double) {

    operator fun plus(other: Vector2) = Vector2(x + other.x, y + other.y)

    operator fun minus(other: Vector2) = Vector2(x - other.x, y - other.y)

    fun length() = sqrt(x * x + y * y)

    /**
     * The angle from the positive x axis, in radians.
     */
    fun angle() = atan2(y, x)

    override fun toString() = "[${x.niceString()},${y.niceString()}]"

    companion object {
        @JvmField
        val ZERO = Vector2(0.0, 0.0)

        /**
         * All ones, so it is the identity when used as a scale.
         */
        @JvmField
        val UNIT = Vector2(1.0, 1.0)
    }
}
