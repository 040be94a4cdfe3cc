/*
 * Holds optional slicer settings as nullable public fields and moves them between formats by
 * reflecting over those fields. readSlicerProfile fills an instance from a key=value profile,
 * fromMap builds one from a name-to-text map, combineWith layers one instance over another, and
 * asMap turns the set values into option-style names. Field names are the shared key:
 * dashedToCamel and camelToDashed map between dashed names and field names, so a setting takes
 * part only if it is a @JvmField. bedSize is the exception; only a profile's bed_shape sets it,
 * and combineWith copies it by hand.
 */
package uk.co.ixrerix.foocad.build

import java.io.File
import java.lang.reflect.Field
import kotlin.math.max
import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * Settings for a slicer. Unset values are null.
 */
class SlicerValues {

    @JvmField
    var layerHeight: Double? = null
    @JvmField
    var firstLayerHeight: Double? = null
    @JvmField
    var infillEveryLayers: Int? = null
    @JvmField
    var solidInfillEveryLayers: Int? = null

    /**
     * A Vector2 matches none of the reflective type branches: readSlicerProfile prints "Unexpected
     * type" for it, and fromMap leaves it unset.
     */
    @JvmField
    var printCenter: Vector2? = null

    @JvmField
    var zOffsetAdditional: Double? = null

    @JvmField
    var extrusionMultiplier: Double? = null

    @JvmField
    var retractLength: Double? = null

    @JvmField
    var retractLift: Double? = null

    @JvmField
    var temperature: Int? = null
    @JvmField
    var firstLayerTemperature: Int? = null
    @JvmField
    var bedTemperature: Int? = null
    @JvmField
    var firstLayerBedTemperature: Int? = null
    @JvmField
    var slowdownBelowLayerTime: Int? = null
    @JvmField
    var maxSpeedReduction: Int? = null
    @JvmField
    var minPrintSpeed: Int? = null

    @JvmField
    var perimeters: Int? = null
    @JvmField
    var onlyOnePerimeterTop: Boolean? = null
    @JvmField
    var spiralVase: Boolean? = null

    @JvmField
    var topSolidLayers: Int? = null
    @JvmField
    var bottomSolidLayers: Int? = null

    /**
     * Only asMap treats this as a percentage, writing 20 as "20%".
     */
    @JvmField
    var fillDensity: Int? = null

    @JvmField
    var supportMaterial: Boolean? = null
    @JvmField
    var supportMaterialThreshold: Double? = null
    @JvmField
    var supportMaterialBuildplateOnly: Boolean? = null

    @JvmField
    var brimWidth: Double? = null
    @JvmField
    var brimWidthInterior: Double? = null

    @JvmField
    var travelSpeed: Double? = null
    /**
     * Six speed fields may be given relative to this or other speeds; relativeFieldNames lists the
     * pairs that readSlicerProfile resolves.
     */
    @JvmField
    var perimeterSpeed: Double? = null
    @JvmField
    var smallPerimeterSpeed: Double? = null
    @JvmField
    var externalPerimeterSpeed: Double? = null
    @JvmField
    var infillSpeed: Double? = null
    @JvmField
    var solidInfillSpeed: Double? = null
    @JvmField
    var topSolidInfillSpeed: Double? = null
    @JvmField
    var supportMaterialSpeed: Double? = null
    @JvmField
    var supportMaterialInterfaceSpeed: Double? = null
    @JvmField
    var bridgeSpeed: Double? = null
    @JvmField
    var gapFillSpeed: Double? = null
    @JvmField
    var firstLayerSpeed: Double? = null
    @JvmField
    var maxVolumetricSpeed: Double? = null
    @JvmField
    var dontArrange: Boolean? = null

    /**
     * The size of the bed, taken from the "bed_shape" of a slicer profile.
     */
    var bedSize: Vector2? = null

    /**
     * Clears [zOffsetAdditional] and the temperature settings.
     */
    fun safe(): SlicerValues {
        // Mutates this instance in place and returns it, so calls can be chained.
        zOffsetAdditional = null
        temperature = null
        firstLayerTemperature = null
        bedTemperature = null
        firstLayerBedTemperature = null
        return this
    }

    fun readSlicerProfile(iniFile: File) {

        // Percent values are held back until every line is read, so the base setting can appear
        // anywhere in the file.
        val percentages = mutableMapOf<Field, Double>()

        // Splitting on "\n" still works for CRLF files, because trim() below removes the trailing
        // '\r'.
        for (line in iniFile.readText().split("\n")) {
            val lineTrimmed = line.trim()

            if (lineTrimmed.startsWith("#") || lineTrimmed.isBlank()) {
                continue
            }

            val equals = lineTrimmed.indexOf("=")
            // Lines with no '=' or an empty name (index 0) are skipped.
            if (equals > 0) {
                val name = lineTrimmed.substring(0, equals).trim()
                val value = lineTrimmed.substring(equals + 1).trim()

                if (name == "bed_shape") {
                    // Each comma-separated "XxY" point raises the running maximum x and y. For
                    // "0x0,250x0,250x210,0x210" the result is (250, 210). Malformed points are
                    // ignored.
                    var bedCorner = Vector2.ZERO
                    for (str in value.split(",")) {
                        val split = str.split("x")
                        if (split.size == 2) {
                            val x = split[0].toDoubleOrNull()
                            val y = split[1].toDoubleOrNull()
                            if (x != null && y != null) {
                                bedCorner = Vector2(max(bedCorner.x, x), max(bedCorner.y, y))
                            }
                        }
                    }
                    // A shape with no usable point leaves any earlier bedSize in place.
                    if (bedCorner != Vector2.ZERO) {
                        bedSize = bedCorner
                    }
                } else {

                    // Converts a name such as "first_layer_height" to "firstLayerHeight". Names
                    // with no matching public field throw NoSuchFieldException and are ignored.
                    // bedSize has no public field, so it can't be set this way.
                    val camelName = dashedToCamel(name)
                    try {
                        val field = this.javaClass.getField(camelName)
                        if (field.type == Boolean::class.javaObjectType || field.type == Boolean::class.java) {
                            // Only "1" and "0" are recognised. Any other value leaves the field
                            // unchanged.
                            if (value == "1") {
                                field.set(this, true)
                            } else if (value == "0") {
                                field.set(this, false)
                            }
                        } else if (field.type == Int::class.javaObjectType || field.type == Int::class.java) {
                            val i = value.toIntOrNull()
                            if (i != null) {
                                field.set(this, i)
                            }
                        } else if (field.type == Double::class.javaObjectType || field.type == Double::class.java) {
                            if (value.endsWith("%")) {
                                val number = value.substring(0, value.length - 1).toDoubleOrNull()
                                if (number != null) {
                                    percentages[field] = number
                                }
                            } else {
                                val d = value.toDoubleOrNull()
                                if (d != null) {
                                    field.set(this, d)
                                }
                            }
                        } else {
                            println("Unexpected type ${field.type}")
                        }
                    } catch (e: NoSuchFieldException) {
                        // Ignore
                    }
                }
            }
        }

        // The map keeps insertion order, so a chain such as topSolidInfillSpeed to
        // solidInfillSpeed depends on which line came first. If the base was itself a percentage
        // not yet resolved, it still holds its earlier value.
        percentages.forEach { entry ->
            val field = entry.key
            val percentage = entry.value
            val relativeToName = relativeFieldNames[field.name]
            if (relativeToName != null) {
                val relativeToField = this.javaClass.getField(relativeToName)
                val nominal = relativeToField.get(this) as Double?
                if (nominal != null) {
                    // With perimeterSpeed 60 and "small_perimeter_speed = 50%", the result is 60 *
                    // 50 / 100 = 30. If the base is null, the field stays unset.
                    field.set(this, nominal * percentage / 100.0)
                }
            } else {
                // A Double field with no base keeps the bare number, so "40%" becomes 40.0.
                field.set(this, percentage)
            }
        }
    }

    /**
     * Creates a new SlicerValues whose values are the result of combining this with [other]. The [other]
     * values will "override" this object where they aren't null.
     */
    fun combineWith(other: SlicerValues): SlicerValues {
        val result = SlicerValues()
        // The Companion static field is also public and is excluded. For each setting, other wins
        // if it is non-null; otherwise this value is kept.
        javaClass.fields.forEach { field ->
            if (field.name != "Companion") {
                val otherValue = field.get(other)
                if (otherValue == null) {
                    field.set(result, field.get(this))
                } else {
                    field.set(result, otherValue)
                }
            }
        }
        // bedSize isn't a public field, so the loop above doesn't copy it.
        result.bedSize = this.bedSize
        other.bedSize?.let { result.bedSize = it }

        return result
    }

    fun asMap(): Map<String, String> {
        val map = mutableMapOf<String, String>()
        // Only fillDensity is given a trailing percent sign.
        val alwaysAddValue = setOf("fillDensity")

        for (field in javaClass.fields) {
            if (field.name != "Companion") {
                val name = field.name
                val slicerName = camelToDashed(name)
                val value = field.get(this)

                if (value != null) {
                    // Booleans become flags with empty values. For example, spiralVase true gives
                    // "spiral-vase" and false gives "no-spiral-vase".
                    if (value is Boolean) {
                        if (value == true) {
                            map[slicerName] = ""
                        } else {
                            map["no-$slicerName"] = ""
                        }
                    } else {
                        if (name in alwaysAddValue) {
                            map[slicerName] = "$value%"
                        } else {
                            // Numbers use toString(), so 0.2 becomes "0.2" and printCenter uses
                            // Vector2's own text form. bedSize has no public field and is never
                            // output.
                            map[slicerName] = value.toString()
                        }
                    }
                }
            }
        }

        return map
    }

    companion object {
        /** Slicer property name aliases to other property names */
        private val aliases = mapOf(
                "brim" to "brimWidth",
                "interiorBrim" to "brimWidthInterior"
        )

        /**
         * When usesDashes is true, keys such as "layer-height" are converted to field names. When
         * it is false, keys must already be field names. Unknown keys throw InvalidSlicerValue
         * unless ignoreErrors is set.
         */
        fun fromMap(map: Map<String, String>, usesDashes: Boolean = false, ignoreErrors: Boolean = false): SlicerValues {
            val sv = SlicerValues()
            val klass = SlicerValues::class.java

            map.forEach { entry ->
                var key = entry.key
                val value = entry.value

                // Aliases are applied before dash conversion. Their targets are already camel
                // case, so dashedToCamel leaves them unchanged.
                if (key in aliases.keys) {
                    key = aliases[key]!!
                }
                val fieldName = if (usesDashes) dashedToCamel(key) else key

                val field = try {
                    klass.getField(fieldName)
                } catch (e: Exception) {
                    null
                }

                if (field == null) {
                    if (!ignoreErrors) {
                        throw InvalidSlicerValue("Slicer value $key not found")
                    }
                } else {
                    val result: Any? = when (field.type) {
                        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.toBoolean()
                        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toInt()
                        Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDouble()
                        else -> null
                    }
                    if (result != null) {
                        field.set(sv, result)
                    }

                }

            }
            return sv
        }
    }
}

// Each setting name paired with the name of the setting it is relative to.
internal val relativeFieldNames = mapOf(
    "smallPerimeterSpeed" to "perimeterSpeed",
    "externalPerimeterSpeed" to "perimeterSpeed",
    "solidInfillSpeed" to "infillSpeed",
    "topSolidInfillSpeed" to "solidInfillSpeed",
    "gapFillSpeed" to "infillSpeed",
    "supportMaterialInterfaceSpeed" to "supportMaterialSpeed",
    "firstLayerSpeed" to "travelSpeed"
)

/**
 * Both '-' and '_' are dropped, and the next character is upper-cased. For example,
 * "gap-fill_speed" becomes "gapFillSpeed". Repeated separators act like one, and a trailing
 * separator is lost.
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
 * Emits dashes only, never underscores. For example, "firstLayerHeight" becomes
 * "first-layer-height", which dashedToCamel turns back into the same name.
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
