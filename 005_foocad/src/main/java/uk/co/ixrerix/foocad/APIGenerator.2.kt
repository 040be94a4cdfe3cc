package uk.co.ixrerix.foocad

import java.lang.reflect.Field
import java.lang.reflect.Method
import uk.co.ixrerix.foocad.core.util.Custom

/**
 * Orders by name, then parameter count, then parameter types' simple names in turn. Types with the
 * same simple name from different packages compare equal.
 */
val methodComparator = Comparator<Method> { a, b ->
    val byName = a.name.compareTo(b.name)
    if (byName == 0) {
        val byParamCount = a.parameterCount.compareTo(b.parameterCount)
        if (byParamCount == 0) {
            val aTypes = a.parameterTypes.toList()
            val bTypes = b.parameterTypes.toList()
            var byType = 0
            // Counts are equal here, so indexing bTypes cannot go out of range.
            for ((index, aType) in aTypes.withIndex()) {
                val bType = bTypes[index]
                byType = aType.simpleName.compareTo(bType.simpleName)
                if (byType != 0) break
            }
            byType
        } else {
            byParamCount
        }
    } else {
        byName
    }
}


/**
 * Null when the field has no Custom annotation. Only the first one is used.
 */
fun Field.customAbout(): String? = annotations.filterIsInstance<Custom>().firstOrNull()?.about
