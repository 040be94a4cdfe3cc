/*
 * Holds a colour as four floats and converts it to and from text. valueOf normalises the input,
 * looks names up in a lazily built table, expands three-digit hex, and divides each of the three
 * bytes by 255. toHashRGB goes the other way, scaling each channel back and rounding it to a byte.
 * Opacity is in neither hex form; toString appends it only when it is not 1.
 */
package uk.co.ixrerix.foocad.core.util

/**
 * An RGB colour with an opacity, each from 0 to 1.
 */
class Color(val red: Float, val green: Float, val blue: Float, val opacity: Float = 1f) {

    /**
     * A copy of this colour with the given opacity (alpha).
     */
    fun opacity(alpha: Float) = Color(red, green, blue, alpha)

    /**
     * `#rrggbb`, leaving out the opacity.
     */
    fun toHashRGB() = "#%02x%02x%02x".format(byte(red), byte(green), byte(blue))

    /**
     * Scales 0..1 to 0..255 with rounding: 0.5 gives 127.5, which rounds to 128 (hex 80).
     * Out-of-range values are clamped, so 1.2 gives 255 and -0.1 gives 0.
     */
    private fun byte(f: Float) = Math.round(f * 255).coerceIn(0, 255)

    override fun equals(other: Any?) = other is Color && other.red == red && other.green == green &&
            other.blue == blue && other.opacity == opacity

    /**
     * Hashes the same four components that equals compares.
     */
    override fun hashCode() = listOf(red, green, blue, opacity).hashCode()

    /**
     * A fully opaque colour prints as plain #rrggbb; any other opacity is appended after the word
     * "opacity".
     */
    override fun toString() = if (opacity == 1f) toHashRGB() else "${toHashRGB()} opacity ${opacity.niceString()}"

    companion object {

        /**
         * The CSS / SVG colour names (lower case) and their `rrggbb` values.
         */
        private val names: Map<String, String> by lazy {
            ("aliceblue f0f8ff antiquewhite faebd7 aqua 00ffff aquamarine 7fffd4 azure f0ffff beige f5f5dc " +
                "bisque ffe4c4 black 000000 blanchedalmond ffebcd blue 0000ff blueviolet 8a2be2 brown a52a2a " +
                "burlywood deb887 cadetblue 5f9ea0 chartreuse 7fff00 chocolate d2691e coral ff7f50 " +
                "cornflowerblue 6495ed cornsilk fff8dc crimson dc143c cyan 00ffff darkblue 00008b darkcyan 008b8b " +
                "darkgoldenrod b8860b darkgray a9a9a9 darkgrey a9a9a9 darkgreen 006400 darkkhaki bdb76b " +
                "darkmagenta 8b008b darkolivegreen 556b2f darkorange ff8c00 darkorchid 9932cc darkred 8b0000 " +
                "darksalmon e9967a darkseagreen 8fbc8f darkslateblue 483d8b darkslategray 2f4f4f " +
                "darkslategrey 2f4f4f darkturquoise 00ced1 darkviolet 9400d3 deeppink ff1493 deepskyblue 00bfff " +
                "dimgray 696969 dimgrey 696969 dodgerblue 1e90ff firebrick b22222 floralwhite fffaf0 " +
                "forestgreen 228b22 fuchsia ff00ff gainsboro dcdcdc ghostwhite f8f8ff gold ffd700 " +
                "goldenrod daa520 gray 808080 grey 808080 green 008000 greenyellow adff2f honeydew f0fff0 " +
                "hotpink ff69b4 indianred cd5c5c indigo 4b0082 ivory fffff0 khaki f0e68c lavender e6e6fa " +
                "lavenderblush fff0f5 lawngreen 7cfc00 lemonchiffon fffacd lightblue add8e6 lightcoral f08080 " +
                "lightcyan e0ffff lightgoldenrodyellow fafad2 lightgray d3d3d3 lightgrey d3d3d3 " +
                "lightgreen 90ee90 lightpink ffb6c1 lightsalmon ffa07a lightseagreen 20b2aa lightskyblue 87cefa " +
                "lightslategray 778899 lightslategrey 778899 lightsteelblue b0c4de lightyellow ffffe0 " +
                "lime 00ff00 limegreen 32cd32 linen faf0e6 magenta ff00ff maroon 800000 " +
                "mediumaquamarine 66cdaa mediumblue 0000cd mediumorchid ba55d3 mediumpurple 9370db " +
                "mediumseagreen 3cb371 mediumslateblue 7b68ee mediumspringgreen 00fa9a mediumturquoise 48d1cc " +
                "mediumvioletred c71585 midnightblue 191970 mintcream f5fffa mistyrose ffe4e1 moccasin ffe4b5 " +
                "navajowhite ffdead navy 000080 oldlace fdf5e6 olive 808000 olivedrab 6b8e23 orange ffa500 " +
                "orangered ff4500 orchid da70d6 palegoldenrod eee8aa palegreen 98fb98 paleturquoise afeeee " +
                "palevioletred db7093 papayawhip ffefd5 peachpuff ffdab9 peru cd853f pink ffc0cb plum dda0dd " +
                "powderblue b0e0e6 purple 800080 rebeccapurple 663399 red ff0000 rosybrown bc8f8f " +
                "royalblue 4169e1 saddlebrown 8b4513 salmon fa8072 sandybrown f4a460 seagreen 2e8b57 " +
                "seashell fff5ee sienna a0522d silver c0c0c0 skyblue 87ceeb slateblue 6a5acd slategray 708090 " +
                "slategrey 708090 snow fffafa springgreen 00ff7f steelblue 4682b4 tan d2b48c teal 008080 " +
                "thistle d8bfd8 tomato ff6347 turquoise 40e0d0 violet ee82ee wheat f5deb3 white ffffff " +
                "whitesmoke f5f5f5 yellow ffff00 yellowgreen 9acd32"
                ).split(" ").chunked(2).associate { it[0] to it[1] }
        }

        /**
         * Parses a CSS / SVG colour name (in any case, e.g. `LightGrey`), `#rrggbb` or `#rgb`.
         * Throws IllegalArgumentException for anything else.
         */
        @JvmStatic
        fun valueOf(s: String): Color {
            // Trimmed and lower-cased first, so " LightGrey " matches the lower-case key lightgrey
            // and "#FFF" becomes "#fff".
            val str = s.trim().lowercase()
            val hex = if (str.startsWith("#")) {
                // A three-digit form doubles each digit, so "abc" becomes "aabbcc"; any other
                // length goes on unchanged to the length check.
                str.substring(1).let { if (it.length == 3) it.map { c -> "$c$c" }.joinToString("") else it }
            } else {
                // Name values are six hex digits with no leading #, the same form the hex branch
                // produces.
                names[str] ?: throw IllegalArgumentException("Unknown color : $s")
            }
            // Rejects a bare "#", four- or five-digit forms and anything longer than six.
            if (hex.length != 6) throw IllegalArgumentException("Unknown color : $s")
            // Non-hex characters make toInt throw NumberFormatException, which is also an
            // IllegalArgumentException but carries its own message.
            val rgb = hex.toInt(16)
            // Bits 16-23 are red, 8-15 green and 0-7 blue: "#ff8000" gives 1.0, 128/255 ≈ 0.502
            // and 0.0. The opacity keeps its default of 1.
            return Color((rgb shr 16 and 255) / 255f, (rgb shr 8 and 255) / 255f, (rgb and 255) / 255f)
        }
    }
}
