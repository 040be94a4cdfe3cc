/*
 * Describes a piece of lumber by its name, 2D cross-section profile, stock length, cost and kerf.
 * Each modifier returns a new Lumber with one field replaced, so values are set by chaining calls
 * rather than by changing an instance. Width and thickness are read from the profile's size. cut()
 * pairs this lumber with a length to make a CutLumber.
 */
package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.primitives.Square
import uk.co.ixrerix.foocad.core.util.Color

class Lumber private constructor(
    val name: String,
    val profile: Shape2d,
    val stockLength: Double,
    val cost: Double,
    val kerf: Double
) {
    /**
     * Every public constructor ends up here, so stock length and cost start at 0.0 and kerf at 3.0
     * until cost(), stockLength() or kerf() replace them.
     */
    constructor(name: String, profile: Shape2d) : this(name, profile, 0.0, 0.0, kerf = 3.0)

    constructor(name: String, width: Double, thickness: Double) : this(name, Square(width, thickness))

    constructor(name: String, width: Double, thickness: Double, color: Color) : this(name, Square(width, thickness).color(color))

    constructor(name: String, width: Double, thickness: Double, colorString: String)
            : this(name, Square(width, thickness).color(Color.valueOf(colorString)))

    /**
     * Width is the profile's x extent and thickness its y extent, so a Square(40, 20) profile
     * gives width 40 and thickness 20.
     */
    val width: Double
        get() = profile.size.x

    val thickness: Double
        get() = profile.size.y

    fun cost(cost: Double) = Lumber(name, profile, stockLength, cost, kerf)

    fun stockLength(stockLength: Double) = Lumber(name, profile, stockLength, cost, kerf)

    fun kerf(kerf: Double) = Lumber(name, profile, stockLength, cost, kerf)

    fun color(color: Color) = Lumber(name, profile.color(color), stockLength, cost, kerf)

    fun color(colorString: String) = Lumber(name, profile.color(colorString), stockLength, cost, kerf)

    @Deprecated("Function replaced by a val", ReplaceWith("width"))
    fun width(): Double {
        return width
    }

    @Deprecated("Function replaced by a val", ReplaceWith("thickness"))
    fun thickness(): Double {
        return thickness
    }

    fun cut(length: Double) = CutLumber(this, length)

    override fun toString(): String {
        // The stock length is appended only when it is positive: "Pine 40.0 x 20.0 x 2400.0", but
        // just "Pine 40.0 x 20.0" at the default 0.0.
        return "$name ${width} x ${thickness}" + if (stockLength > 0.0) " x $stockLength" else ""
    }

}
