@file:JvmName("PieceKt")

package uk.co.ixrerix.foocad.build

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
