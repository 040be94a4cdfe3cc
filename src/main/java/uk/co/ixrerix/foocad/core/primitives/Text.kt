package uk.co.ixrerix.foocad.core.primitives

import java.awt.Font
import java.awt.font.FontRenderContext
import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.niceString

enum class HAlignment { LEFT, CENTER, RIGHT }

const val LIBERATION_SANS = "Liberation Sans"
const val LIBERATION_SANS_BOLD = "Liberation Sans:style=Bold"
const val LIBERATION_SANS_ITALIC = "Liberation Sans:style=Italic"
const val LIBERATION_SERIF = "Liberation Serif"
const val LIBERATION_SERIF_BOLD = "Liberation Serif:style=Bold"
const val LIBERATION_MONO = "Liberation Mono"

/**
 * The names of the constants above (as pasted into scripts), and the OpenSCAD font names they hold.
 */
val STANDARD_FONT_NAMES: Map<String, String> = linkedMapOf(
    "LIBERATION_SANS" to LIBERATION_SANS,
    "LIBERATION_SANS_BOLD" to LIBERATION_SANS_BOLD,
    "LIBERATION_SANS_ITALIC" to LIBERATION_SANS_ITALIC,
    "LIBERATION_SERIF" to LIBERATION_SERIF,
    "LIBERATION_SERIF_BOLD" to LIBERATION_SERIF_BOLD,
    "LIBERATION_MONO" to LIBERATION_MONO
)

/**
 * OpenSCAD's `text`: its baseline on y=0, starting at x=0 (or centred on / ending at x=0, see
 * [hAlign]), in OpenSCAD's default font. Only OpenSCAD knows the outline, so there are no paths;
 * the bounding box is measured with Java's font of the same name (or a fallback).
 */
class Text private constructor(val text: String, val fontSize: Double, val hAlignment: HAlignment) : Shape2d {

    constructor(text: String) : this(text, 10.0, HAlignment.LEFT)

    fun fontSize(size: Int) = Text(text, size.toDouble(), hAlignment)

    fun hAlign(alignment: HAlignment) = Text(text, fontSize, alignment)

    private val bounds by lazy {
        // OpenSCAD's size is roughly the ascent of capital letters.
        val font = Font(LIBERATION_SANS, Font.PLAIN, 1).deriveFont(fontSize.toFloat() * 1.39f)
        val vector = font.createGlyphVector(FontRenderContext(null, true, true), text)
        val box = vector.visualBounds
        val advance = vector.logicalBounds.width
        val shift = when (hAlignment) {
            HAlignment.LEFT -> 0.0
            HAlignment.CENTER -> -advance / 2
            HAlignment.RIGHT -> -advance
        }
        Vector2(box.minX + shift, -box.maxY) to Vector2(box.width, box.height)
    }

    override val corner: Vector2
        get() = bounds.first

    override val size: Vector2
        get() = bounds.second

    override fun toScad(config: ScadOutputConfig) {
        val escaped = text.replace("\\", "\\\\").replace("\"", "\\\"")
        val align = if (hAlignment == HAlignment.LEFT) "" else ", halign=\"${hAlignment.name.lowercase()}\""
        config.writer.println("text( \"$escaped\", size=${fontSize.niceString()}$align );")
    }

    override fun toString() = "Text \"$text\""
}
