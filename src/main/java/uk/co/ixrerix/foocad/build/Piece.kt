package uk.co.ixrerix.foocad.build

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * Marks a method, which returns a shape and has no parameters, as a "piece" of the model
 * (see [Model.pieceNames]).
 *
 * [slice] is a comma separated list of KEY=VALUE slicer settings.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Piece(
    val slice: String = "",
)

/**
 * Markers for a setting that was not given. Double.MIN_VALUE is the smallest positive double, not
 * the most negative.
 */
const val UNSET_DOUBLE = Double.MIN_VALUE
const val UNSET_INT = Int.MAX_VALUE

fun Piece.toSlicerValues(): SlicerValues {
    val map = mutableMapOf<String, String>()
    // Empty items, e.g. from a trailing comma, are skipped. A repeated key keeps its last value,
    // and a value cannot contain a comma.
    for (item in this.slice.split(",")) {
        if (item.isNotEmpty()) {
            val eqIndex = item.indexOf("=")
            if (eqIndex < 0) {
                throw InvalidSlicerValue("Expected KEY=VALUE, but found : $item")
            }
            val key = item.substring(0, eqIndex).trim()
            val value = item.substring(eqIndex + 1).trim()
            map[key] = value
        }
    }

    return SlicerValues.fromMap(map)
}
