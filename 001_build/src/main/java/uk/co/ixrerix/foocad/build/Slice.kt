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

    val sv = SlicerValues()

    // Double.MIN_VALUE is the smallest positive double, not the most negative one. A Slice value
    // of 0.0 or below therefore counts as set and is copied.
    if (brimWidth != Double.MIN_VALUE) sv.brimWidth = brimWidth
    if (brimWidthInterior != Double.MIN_VALUE) sv.brimWidthInterior = brimWidthInterior
    if (layerHeight != Double.MIN_VALUE) sv.layerHeight = layerHeight
    if (firstLayerHeight != Double.MIN_VALUE) sv.firstLayerHeight = firstLayerHeight
    // Int members use Int.MAX_VALUE as their "unset" sentinel.
    if (infillEveryLayers != Int.MAX_VALUE) sv.infillEveryLayers = infillEveryLayers
    if (solidInfillEveryLayers != Int.MAX_VALUE) sv.solidInfillEveryLayers = solidInfillEveryLayers
    if (temperature != Int.MAX_VALUE) sv.temperature = temperature
    if (firstLayerTemperature != Int.MAX_VALUE) sv.firstLayerTemperature = firstLayerTemperature
    if (bedTemperature != Int.MAX_VALUE) sv.bedTemperature = bedTemperature
    if (firstLayerBedTemperature != Int.MAX_VALUE) sv.firstLayerBedTemperature = firstLayerBedTemperature
    if (slowdownBelowLayerTime != Int.MAX_VALUE) sv.slowdownBelowLayerTime = slowdownBelowLayerTime
    if (maxSpeedReduction != Int.MAX_VALUE) sv.maxSpeedReduction = maxSpeedReduction
    if (minPrintSpeed != Int.MAX_VALUE) sv.minPrintSpeed = minPrintSpeed
    if (perimeters != Int.MAX_VALUE) sv.perimeters = perimeters
    // Int flags become Booleans. Only 1 gives true; 0, 2 or -1 all give false.
    if (onlyOnePerimeterTop != Int.MAX_VALUE) sv.onlyOnePerimeterTop = (onlyOnePerimeterTop == 1)
    if (spiralVase != Int.MAX_VALUE) sv.spiralVase = (spiralVase == 1)
    if (topSolidLayers != Int.MAX_VALUE) sv.topSolidLayers = topSolidLayers
    if (bottomSolidLayers != Int.MAX_VALUE) sv.bottomSolidLayers = bottomSolidLayers
    if (fillDensity != Int.MAX_VALUE) sv.fillDensity = fillDensity
    if (supportMaterial != Int.MAX_VALUE) sv.supportMaterial = (supportMaterial == 1)
    if (supportMaterialThreshold != Double.MIN_VALUE) sv.supportMaterialThreshold = supportMaterialThreshold
    if (supportMaterialBuildplateOnly != Int.MAX_VALUE) sv.supportMaterialBuildplateOnly = (supportMaterialBuildplateOnly == 1)
    if (travelSpeed != Double.MIN_VALUE) sv.travelSpeed = travelSpeed
    if (perimeterSpeed != Double.MIN_VALUE) sv.perimeterSpeed = perimeterSpeed
    if (smallPerimeterSpeed != Double.MIN_VALUE) sv.smallPerimeterSpeed = smallPerimeterSpeed
    if (externalPerimeterSpeed != Double.MIN_VALUE) sv.externalPerimeterSpeed = externalPerimeterSpeed
    if (infillSpeed != Double.MIN_VALUE) sv.infillSpeed = infillSpeed
    if (solidInfillSpeed != Double.MIN_VALUE) sv.solidInfillSpeed = solidInfillSpeed
    if (topSolidInfillSpeed != Double.MIN_VALUE) sv.topSolidInfillSpeed = topSolidInfillSpeed
    if (supportMaterialSpeed != Double.MIN_VALUE) sv.supportMaterialSpeed = supportMaterialSpeed
    if (supportMaterialInterfaceSpeed != Double.MIN_VALUE) sv.supportMaterialInterfaceSpeed =
        supportMaterialInterfaceSpeed
    if (bridgeSpeed != Double.MIN_VALUE) sv.bridgeSpeed = bridgeSpeed
    if (gapFillSpeed != Double.MIN_VALUE) sv.gapFillSpeed = gapFillSpeed
    if (firstLayerSpeed != Double.MIN_VALUE) sv.firstLayerSpeed = firstLayerSpeed
    if (maxVolumetricSpeed != Double.MIN_VALUE) sv.maxVolumetricSpeed = maxVolumetricSpeed


    return sv
}
