package uk.co.ixrerix.foocad.build

/**
 * Builds SlicerValues from a Slice. Any member still at its sentinel leaves the matching field
 * null, so it can be combined later without overriding anything.
 */
fun Slice.toSlicerValues(): SlicerValues {

    val sv = SlicerValues()

    // Double.MIN_VALUE is the smallest positive double, not the most negative one. A Slice value
    // of 0.0 or below therefore counts as set and is copied.
    if (brimWidth() != Double.MIN_VALUE) sv.brimWidth = brimWidth()
    if (brimWidthInterior() != Double.MIN_VALUE) sv.brimWidthInterior = brimWidthInterior()
    if (layerHeight() != Double.MIN_VALUE) sv.layerHeight = layerHeight()
    if (firstLayerHeight() != Double.MIN_VALUE) sv.firstLayerHeight = firstLayerHeight()
    // Int members use Int.MAX_VALUE as their "unset" sentinel.
    if (infillEveryLayers() != Int.MAX_VALUE) sv.infillEveryLayers = infillEveryLayers()
    if (solidInfillEveryLayers() != Int.MAX_VALUE) sv.solidInfillEveryLayers = solidInfillEveryLayers()
    if (temperature() != Int.MAX_VALUE) sv.temperature = temperature()
    if (firstLayerTemperature() != Int.MAX_VALUE) sv.firstLayerTemperature = firstLayerTemperature()
    if (bedTemperature() != Int.MAX_VALUE) sv.bedTemperature = bedTemperature()
    if (firstLayerBedTemperature() != Int.MAX_VALUE) sv.firstLayerBedTemperature = firstLayerBedTemperature()
    if (slowdownBelowLayerTime() != Int.MAX_VALUE) sv.slowdownBelowLayerTime = slowdownBelowLayerTime()
    if (maxSpeedReduction() != Int.MAX_VALUE) sv.maxSpeedReduction = maxSpeedReduction()
    if (minPrintSpeed() != Int.MAX_VALUE) sv.minPrintSpeed = minPrintSpeed()
    if (perimeters() != Int.MAX_VALUE) sv.perimeters = perimeters()
    // Int flags become Booleans. Only 1 gives true; 0, 2 or -1 all give false.
    if (onlyOnePerimeterTop() != Int.MAX_VALUE) sv.onlyOnePerimeterTop = (onlyOnePerimeterTop() == 1)
    if (spiralVase() != Int.MAX_VALUE) sv.spiralVase = (spiralVase() == 1)
    if (topSolidLayers() != Int.MAX_VALUE) sv.topSolidLayers = topSolidLayers()
    if (bottomSolidLayers() != Int.MAX_VALUE) sv.bottomSolidLayers = bottomSolidLayers()
    if (fillDensity() != Int.MAX_VALUE) sv.fillDensity = fillDensity()
    if (supportMaterial() != Int.MAX_VALUE) sv.supportMaterial = (supportMaterial() == 1)
    if (supportMaterialThreshold() != Double.MIN_VALUE) sv.supportMaterialThreshold = supportMaterialThreshold()
    if (supportMaterialBuildplateOnly() != Int.MAX_VALUE) sv.supportMaterialBuildplateOnly = (supportMaterialBuildplateOnly() == 1)
    if (travelSpeed() != Double.MIN_VALUE) sv.travelSpeed = travelSpeed()
    if (perimeterSpeed() != Double.MIN_VALUE) sv.perimeterSpeed = perimeterSpeed()
    if (smallPerimeterSpeed() != Double.MIN_VALUE) sv.smallPerimeterSpeed = smallPerimeterSpeed()
    if (externalPerimeterSpeed() != Double.MIN_VALUE) sv.externalPerimeterSpeed = externalPerimeterSpeed()
    if (infillSpeed() != Double.MIN_VALUE) sv.infillSpeed = infillSpeed()
    if (solidInfillSpeed() != Double.MIN_VALUE) sv.solidInfillSpeed = solidInfillSpeed()
    if (topSolidInfillSpeed() != Double.MIN_VALUE) sv.topSolidInfillSpeed = topSolidInfillSpeed()
    if (supportMaterialSpeed() != Double.MIN_VALUE) sv.supportMaterialSpeed = supportMaterialSpeed()
    if (supportMaterialInterfaceSpeed() != Double.MIN_VALUE) sv.supportMaterialInterfaceSpeed =
        supportMaterialInterfaceSpeed()
    if (bridgeSpeed() != Double.MIN_VALUE) sv.bridgeSpeed = bridgeSpeed()
    if (gapFillSpeed() != Double.MIN_VALUE) sv.gapFillSpeed = gapFillSpeed()
    if (firstLayerSpeed() != Double.MIN_VALUE) sv.firstLayerSpeed = firstLayerSpeed()
    if (maxVolumetricSpeed() != Double.MIN_VALUE) sv.maxVolumetricSpeed = maxVolumetricSpeed()


    return sv
}
