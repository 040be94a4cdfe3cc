/*
 * Describes a sheet material by its name, thickness and optional colour. color() returns a new
 * instance rather than changing this one, and cut() makes a CutSheetLumber of a given width and
 * length.
 */
package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.util.Color

class SheetLumber(val name: String, val thickness: Double, val color: Color?) {

    constructor(name: String, thickness: Double)
            : this(name, thickness, null as Color?)

    constructor(name: String, thickness: Double, colorString: String)
            : this(name, thickness, Color.valueOf(colorString))

    constructor(name: String, thickness: Double, colorString: String, opacity: Float)
            : this(name, thickness, Color.valueOf(colorString).opacity(opacity))

    fun color(color: Color) = SheetLumber(name, thickness, color)
    fun color(colorString: String) = SheetLumber(name, thickness, Color.valueOf(colorString))

    @Deprecated("Function replaced by a val", ReplaceWith("thickness"))
    fun thickness(): Double {
        return thickness
    }

    fun cut(width: Double, length: Double) = CutSheetLumber(this, width, length)

    override fun toString(): String {
        // The colour is not included in the text.
        return "$name $thickness"
    }
}
