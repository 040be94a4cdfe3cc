package uk.co.ixrerix.foocad.core.util

import uk.co.ixrerix.foocad.core.Shape

/**
 * Thrown by [uk.co.ixrerix.foocad.core.Shape3d.points] and `faces` when a shape's geometry is only
 * known to OpenSCAD.
 */
class NoFacesException(val shape: Shape) : Exception("No faces for $shape")

/**
 * Thrown by [uk.co.ixrerix.foocad.core.Shape2d.paths] when a shape's outline is only known to
 * OpenSCAD.
 */
class NoPathsException(val shape: Shape) : Exception("No paths for $shape")
