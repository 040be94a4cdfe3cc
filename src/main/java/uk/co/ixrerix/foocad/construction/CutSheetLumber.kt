package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.transformations.Color3d
import uk.co.ixrerix.foocad.core.wrappers.Labelled3d
import uk.co.ixrerix.foocad.core.wrappers.Wrapper3d

/**
 * A [width] x [length] piece of [sheet], lying flat: x is the width, y the length and z the
 * sheet's thickness. It is a part, named after the sheet, which the parts list and the bill of
 * materials list.
 */
class CutSheetLumber private constructor(val sheet: SheetLumber, val width: Double, val length: Double, shape: Shape3d)
    : Wrapper3d(shape), Labelled3d {

    constructor(sheet: SheetLumber, width: Double, length: Double) : this(
        sheet, width, length,
        Cube(width, length, sheet.thickness).let { cube -> sheet.color?.let { Color3d(cube, it) } ?: cube }
    )

    override val name: String
        get() = sheet.name

    override val type: String
        get() = "SheetLumber"

    override fun reapply(other: Shape3d) = CutSheetLumber(sheet, width, length, other)
}
