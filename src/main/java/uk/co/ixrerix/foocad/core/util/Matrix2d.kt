package uk.co.ixrerix.foocad.core.util

import kotlin.math.cos
import kotlin.math.sin

/**
 * A 2D affine transformation, held row by row: `[m00 m01 m02]` and `[m10 m11 m12]`, with an implied
 * bottom row of `0 0 1`. `A * B` applies B first, then A.
 */
class Matrix2d(
    val m00: Double, val m01: Double, val m02: Double,
    val m10: Double, val m11: Double, val m12: Double
) {

    operator fun times(o: Matrix2d) = Matrix2d(
        m00 * o.m00 + m01 * o.m10, m00 * o.m01 + m01 * o.m11, m00 * o.m02 + m01 * o.m12 + m02,
        m10 * o.m00 + m11 * o.m10, m10 * o.m01 + m11 * o.m11, m10 * o.m02 + m11 * o.m12 + m12
    )

    operator fun times(v: Vector2) = Vector2(m00 * v.x + m01 * v.y + m02, m10 * v.x + m11 * v.y + m12)

    /**
     * True when the transformation reverses orientation (a negative determinant), as a flip does.
     */
    fun isReflection() = m00 * m11 - m01 * m10 < 0

    override fun toString() = "Matrix2d [$m00 $m01 $m02 ; $m10 $m11 $m12]"

    companion object {
        @JvmField
        val identity = Matrix2d(1.0, 0.0, 0.0, 0.0, 1.0, 0.0)

        @JvmStatic
        fun translate(x: Double, y: Double) = Matrix2d(1.0, 0.0, x, 0.0, 1.0, y)

        @JvmStatic
        fun scale(x: Double, y: Double) = Matrix2d(x, 0.0, 0.0, 0.0, y, 0.0)

        @JvmStatic
        fun scale(s: Vector2) = scale(s.x, s.y)

        @JvmStatic
        fun rotate(radians: Double) = Matrix2d(cos(radians), -sin(radians), 0.0, sin(radians), cos(radians), 0.0)
    }
}
