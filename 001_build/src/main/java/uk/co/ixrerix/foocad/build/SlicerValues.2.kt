package uk.co.ixrerix.foocad.build

// Each setting name paired with the name of the setting it is relative to.
internal val relativeFieldNames = mapOf(
    "smallPerimeterSpeed" to "perimeterSpeed",
    "externalPerimeterSpeed" to "perimeterSpeed",
    "solidInfillSpeed" to "infillSpeed",
    "topSolidInfillSpeed" to "infillSpeed",
    "gapFillSpeed" to "infillSpeed",
    "supportMaterialInterfaceSpeed" to "supportMaterialSpeed",
    "firstLayerSpeed" to "travelSpeed"
)

/**
 * Turns "first-layer-speed" or "first_layer_speed" into "firstLayerSpeed". Separators are dropped,
 * and a leading one capitalises the first letter.
 */
internal fun dashedToCamel(name: String): String {
    var upperNext = false
    return buildString {
        for (c in name) {
            when (c) {
                '-', '_' -> {
                    upperNext = true
                }

                else -> {
                    append(if (upperNext) c.uppercaseChar() else c)
                    upperNext = false
                }
            }
        }
    }
}

/**
 * Reverses dashedToCamel for dashes only: "firstLayerSpeed" becomes "first-layer-speed".
 * Underscores never come back, and a leading capital gives a leading dash.
 */
internal fun camelToDashed(name: String): String {
    return buildString {
        for (c in name) {
            if (c.isUpperCase()) {
                append('-').append(c.lowercaseChar())
            } else {
                append(c)
            }
        }
    }
}
