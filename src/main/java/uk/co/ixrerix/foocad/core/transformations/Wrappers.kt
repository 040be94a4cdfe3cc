/*
 * Wraps shapes to colour them or to widen their bounding box. Color2d and Color3d print through
 * colorToScad, which sets config.ignoreColor while the child is written, so in nested colour
 * wrappers only the outermost colour is printed. Margin3d overrides only corner and size, and
 * inherits its output and geometry.
 */
package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.openSCADString
import uk.co.ixrerix.foocad.core.wrappers.Wrapper2d
import uk.co.ixrerix.foocad.core.wrappers.Wrapper3d

/**
 * Writes `color( [r,g,b] ) ` before [child], unless an outer colour is already being written.
 */
internal fun colorToScad(color: Color?, child: Shape, config: ScadOutputConfig) {
    if (!config.ignoreColor && color != null) {
        config.writer.print("color( ${color.openSCADString()} ) ")
        // Set before the child prints, so any Color2d or Color3d inside it takes the else branch
        // and prints no colour of its own.
        config.ignoreColor = true
        child.toScad(config)
        // Cleared afterwards, so a sibling written next with the same config can print its own
        // colour.
        config.ignoreColor = false
    } else {
        child.toScad(config)
    }
}

class Color2d(dependsOn: Shape2d, override val color: Color) : Wrapper2d(dependsOn) {

    override fun toScad(config: ScadOutputConfig) = colorToScad(color, dependsOn, config)

    override fun reapply(other: Shape2d) = other.color(color)

    override fun toString() = "Color2d $color $dependsOn"
}

class Color3d(dependsOn: Shape3d, override val color: Color) : Wrapper3d(dependsOn) {

    override fun toScad(config: ScadOutputConfig) = colorToScad(color, dependsOn, config)

    override fun reapply(other: Shape3d): Shape3d = Color3d(other, color)

    override fun toString() = "Color3d $color $dependsOn"
}

/**
 * The same solid, but with its bounding box grown by [margin] on each side (shrunk when negative).
 */
class Margin3d(dependsOn: Shape3d, val margin: Vector3) : Wrapper3d(dependsOn) {

    /**
     * Example: corner [0,0,0], size [10,10,10] and margin [1,2,0] give corner [-1,-2,0] and size
     * [12,14,10]; the margin is subtracted once from the corner but added twice to the size, once
     * per side.
     */
    override val corner: Vector3
        get() = dependsOn.corner - margin

    override val size: Vector3
        get() = dependsOn.size + margin * 2.0

    override fun reapply(other: Shape3d) = other.margin(margin.x, margin.y, margin.z)

    override fun toString() = "Margin3d $margin $dependsOn"
}
