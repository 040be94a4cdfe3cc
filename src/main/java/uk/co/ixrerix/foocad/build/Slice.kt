/*
 * Reads slicer settings from a function annotation and copies them into a SlicerValues object. The
 * annotation is kept at runtime, so its values can be read by reflection from an annotated
 * function, and every member defaults to a sentinel constant of its own type. The extension checks
 * each member against that sentinel on its own, so only values written explicitly in the
 * annotation reach the result. Numbers are copied unchanged and the four flag members become
 * booleans; the order of the checks does not matter because each one writes a different field.
 */
package uk.co.ixrerix.foocad.build

/**
 * Slicer settings for a piece of a model (see [Model.slicerOverrides]). Members left at their
 * defaults ([UNSET_DOUBLE], [UNSET_INT]) are not set. Flags are ints: 1 for on, 0 for off.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Slice(
    val brimWidth: Double = UNSET_DOUBLE,
    val brimWidthInterior: Double = UNSET_DOUBLE,
    val layerHeight: Double = UNSET_DOUBLE,
    val firstLayerHeight: Double = UNSET_DOUBLE,
    val infillEveryLayers: Int = UNSET_INT,
    val solidInfillEveryLayers: Int = UNSET_INT,
    val temperature: Int = UNSET_INT,
    val firstLayerTemperature: Int = UNSET_INT,
    val bedTemperature: Int = UNSET_INT,
    val firstLayerBedTemperature: Int = UNSET_INT,
    val slowdownBelowLayerTime: Int = UNSET_INT,
    val maxSpeedReduction: Int = UNSET_INT,
    val minPrintSpeed: Int = UNSET_INT,
    val perimeters: Int = UNSET_INT,
    val onlyOnePerimeterTop: Int = UNSET_INT,
    val spiralVase: Int = UNSET_INT,
    val topSolidLayers: Int = UNSET_INT,
    val bottomSolidLayers: Int = UNSET_INT,
    val fillDensity: Int = UNSET_INT,
    val supportMaterial: Int = UNSET_INT,
    val supportMaterialThreshold: Double = UNSET_DOUBLE,
    val supportMaterialBuildplateOnly: Int = UNSET_INT,
    val travelSpeed: Double = UNSET_DOUBLE,
    val perimeterSpeed: Double = UNSET_DOUBLE,
    val smallPerimeterSpeed: Double = UNSET_DOUBLE,
    val externalPerimeterSpeed: Double = UNSET_DOUBLE,
    val infillSpeed: Double = UNSET_DOUBLE,
    val solidInfillSpeed: Double = UNSET_DOUBLE,
    val topSolidInfillSpeed: Double = UNSET_DOUBLE,
    val supportMaterialSpeed: Double = UNSET_DOUBLE,
    val supportMaterialInterfaceSpeed: Double = UNSET_DOUBLE,
    val bridgeSpeed: Double = UNSET_DOUBLE,
    val gapFillSpeed: Double = UNSET_DOUBLE,
    val firstLayerSpeed: Double = UNSET_DOUBLE,
    val maxVolumetricSpeed: Double = UNSET_DOUBLE
)

/**
 * Builds SlicerValues from a Slice. Any member still at its sentinel leaves the matching field
 * null, so it can be combined later without overriding anything.
 */
fun Slice.toSlicerValues(): SlicerValues {

    // Each call builds a new SlicerValues, and fields that no check below assigns keep whatever
    // that class starts them with.
    val sv = SlicerValues()

    // Double.MIN_VALUE is the smallest positive double, not the most negative one. A Slice value
    // of 0.0 or below therefore counts as set and is copied.
    if (brimWidth != UNSET_DOUBLE) sv.brimWidth = brimWidth
    // For example, with @Slice(layerHeight = 0.2) only the layerHeight check passes, so only that
    // field is written and brimWidth and the rest are skipped.
    if (brimWidthInterior != UNSET_DOUBLE) sv.brimWidthInterior = brimWidthInterior
    if (layerHeight != UNSET_DOUBLE) sv.layerHeight = layerHeight
    if (firstLayerHeight != UNSET_DOUBLE) sv.firstLayerHeight = firstLayerHeight
    // Int members use Int.MAX_VALUE as their "unset" sentinel.
    if (infillEveryLayers != UNSET_INT) sv.infillEveryLayers = infillEveryLayers
    if (solidInfillEveryLayers != UNSET_INT) sv.solidInfillEveryLayers = solidInfillEveryLayers
    // Temperatures and the other int values are copied without any range check, so any value given
    // in the annotation other than the sentinel is passed on as it is.
    if (temperature != UNSET_INT) sv.temperature = temperature
    if (firstLayerTemperature != UNSET_INT) sv.firstLayerTemperature = firstLayerTemperature
    if (bedTemperature != UNSET_INT) sv.bedTemperature = bedTemperature
    if (firstLayerBedTemperature != UNSET_INT) sv.firstLayerBedTemperature = firstLayerBedTemperature
    if (slowdownBelowLayerTime != UNSET_INT) sv.slowdownBelowLayerTime = slowdownBelowLayerTime
    if (maxSpeedReduction != UNSET_INT) sv.maxSpeedReduction = maxSpeedReduction
    if (minPrintSpeed != UNSET_INT) sv.minPrintSpeed = minPrintSpeed
    if (perimeters != UNSET_INT) sv.perimeters = perimeters
    // Int flags become Booleans. Only 1 gives true; 0, 2 or -1 all give false.
    if (onlyOnePerimeterTop != UNSET_INT) sv.onlyOnePerimeterTop = (onlyOnePerimeterTop == 1)
    if (spiralVase != UNSET_INT) sv.spiralVase = (spiralVase == 1)
    if (topSolidLayers != UNSET_INT) sv.topSolidLayers = topSolidLayers
    if (bottomSolidLayers != UNSET_INT) sv.bottomSolidLayers = bottomSolidLayers
    if (fillDensity != UNSET_INT) sv.fillDensity = fillDensity
    // With supportMaterial = 0 the field is set to false, which differs from leaving the member
    // unset: in that case the field is not written at all.
    if (supportMaterial != UNSET_INT) sv.supportMaterial = (supportMaterial == 1)
    // This member is a Double, so it is compared with the double sentinel even though the support
    // flags around it use the int one; each check must use the sentinel that matches its member's
    // type.
    if (supportMaterialThreshold != UNSET_DOUBLE) sv.supportMaterialThreshold = supportMaterialThreshold
    if (supportMaterialBuildplateOnly != UNSET_INT) sv.supportMaterialBuildplateOnly = (supportMaterialBuildplateOnly == 1)
    if (travelSpeed != UNSET_DOUBLE) sv.travelSpeed = travelSpeed
    if (perimeterSpeed != UNSET_DOUBLE) sv.perimeterSpeed = perimeterSpeed
    if (smallPerimeterSpeed != UNSET_DOUBLE) sv.smallPerimeterSpeed = smallPerimeterSpeed
    if (externalPerimeterSpeed != UNSET_DOUBLE) sv.externalPerimeterSpeed = externalPerimeterSpeed
    if (infillSpeed != UNSET_DOUBLE) sv.infillSpeed = infillSpeed
    if (solidInfillSpeed != UNSET_DOUBLE) sv.solidInfillSpeed = solidInfillSpeed
    if (topSolidInfillSpeed != UNSET_DOUBLE) sv.topSolidInfillSpeed = topSolidInfillSpeed
    if (supportMaterialSpeed != UNSET_DOUBLE) sv.supportMaterialSpeed = supportMaterialSpeed
    // The assignment continues on the next line and still belongs to this if.
    if (supportMaterialInterfaceSpeed != UNSET_DOUBLE) sv.supportMaterialInterfaceSpeed =
        supportMaterialInterfaceSpeed
    if (bridgeSpeed != UNSET_DOUBLE) sv.bridgeSpeed = bridgeSpeed
    if (gapFillSpeed != UNSET_DOUBLE) sv.gapFillSpeed = gapFillSpeed
    if (firstLayerSpeed != UNSET_DOUBLE) sv.firstLayerSpeed = firstLayerSpeed
    // This is the last check, and every member needs one. A member added to Slice without a
    // matching line here would be accepted by the annotation but never copied.
    if (maxVolumetricSpeed != UNSET_DOUBLE) sv.maxVolumetricSpeed = maxVolumetricSpeed


    // The result holds only the explicitly set values, ready to be combined with other
    // SlicerValues.
    return sv
}
