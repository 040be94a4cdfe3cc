package uk.co.ixrerix.foocad.core.util

import java.io.File
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

fun <T, R : Comparable<R>> Iterable<T>.maxValue(default: R, selector: (T) -> R): R {
    // The selector runs again on the chosen element; an empty iterable returns default.
    return this.maxByOrNull(selector)?.run { selector(this) } ?: default
}

fun <T> Iterable<T>.maxValue(selector: (T) -> Double): Double {
    // An empty iterable gives 0.0, so min3, max3, min2 and max2 of an empty list return the zero
    // vector.
    return this.maxByOrNull(selector)?.run { selector(this) } ?: 0.0
}

fun <T, R : Comparable<R>> Iterable<T>.minValue(default: R, selector: (T) -> R): R {
    return this.minByOrNull(selector)?.run { selector(this) } ?: default
}

fun <T> Iterable<T>.minValue(selector: (T) -> Double): Double {
    return this.minByOrNull(selector)?.run { selector(this) } ?: 0.0
}

fun Color.openSCADString(): String {
    // Alpha is emitted only when opacity is not exactly 1.
    return if (opacity == 1f) {
        "[${red.niceString()},${green.niceString()},${blue.niceString()}]"
    } else {
        "[${red.niceString()},${green.niceString()},${blue.niceString()},${opacity.niceString()}]"
    }
}

@JvmName("openSCADStringOf")
fun openSCADString(color: Color) = color.openSCADString()

fun min3(points: List<Vector3>): Vector3 = Vector3(
    points.minValue { it.x },
    points.minValue { it.y },
    points.minValue { it.z })

fun max3(points: List<Vector3>): Vector3 = Vector3(
    points.maxValue { it.x },
    points.maxValue { it.y },
    points.maxValue { it.z })


fun min2(points: List<Vector2>): Vector2 = Vector2(
    points.minValue { it.x },
    points.minValue { it.y }
)

fun max2(points: List<Vector2>): Vector2 = Vector2(
    points.maxValue { it.x },
    points.maxValue { it.y }
)

val File.pathWithoutExtension: String
    get() {

        // A bare file name has no parent, so only the name is returned.
        val par = parentFile ?: return nameWithoutExtension
        return File(par, nameWithoutExtension).path
    }

/**
 * Gets an item, wrapping the index around so that any index (including negative ones) is valid.
 */
fun <T> List<T>.barrelGet(index: Int): T {
    // Wraps in both directions, e.g. size 5 and index -7 gives (5 - 2) % 5 = 3. The outer % maps
    // -5 to 0 rather than 5. An empty list throws ArithmeticException.
    return if (index < 0) this[(size - (-index % size)) % size] else this[index % size]
}

/**
 * Rounds half-even to two places, e.g. 0.125 gives "0.12".
 */
private val niceFormat = DecimalFormat("0.##", DecimalFormatSymbols(Locale.ROOT))

/**
 * Formats with at most two decimal places, and no grouping separators, so that the result can be used
 * as a value in generated code (e.g. in OpenSCAD).
 */
fun Double.niceString(): String {
    return niceFormat.format(this)
}

fun Float.niceString(): String {
    return niceFormat.format(this)
}

@JvmName("niceStringOf")
fun niceString(value: Double) = value.niceString()

private val humanFormat = DecimalFormat("#,###,###,##0.##")

/**
 * A human readable string, not using scientific notation.
 * Use this when humans will read what is displayed, but if the string is to be used computationally, use
 * [niceString], which doesn't embed commas.
 */
fun Double.humanString(): String {
    return humanFormat.format(this)
}

/**
 * A human readable string, not using scientific notation.
 * Use this when humans will read what is displayed, but if the string is to be used computationally, use
 * [niceString], which doesn't embed commas.
 */
fun Float.humanString(): String {
    return humanFormat.format(this)
}

@JvmName("humanStringOf")
fun humanString(value: Double) = value.humanString()
