package uk.co.ixrerix.foocad.build.task

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.primitives.HAlignment
import uk.co.ixrerix.foocad.core.primitives.Text

/**
 * A utility to help create a list of parts which is laid out in a line, with each part labelled with its
 * quantity, name and size, in front of a semi-transparent background.
 *
 * See [PartsTask] and [PartsListTask]
 */
class PlanList(
    val fontSize: Int = 20,
    val gap: Double = 30.0
) {

    private val items = mutableListOf<PartsItem>()

    /**
     * Duplicates are found by identity (===), not equality; the first name added is kept and
     * quantities are summed.
     */
    fun add(name: String, shape: Shape3d, quantity: Int = 1) {
        items.forEach { p ->
            if ( p.shape === shape) {
                p.quantity += quantity
                return
            }
        }
        items.add(PartsItem(name, shape, quantity))
    }

    fun build(): Shape3d {
        var x = 0.0
        val result = mutableListOf<Shape3d>()

        for (item in items) {

            val piece = item.shape.translate(x, 0.0, 0.0)

            // The label stands upright, centred on the part's middle x, with its front at y = -10
            // and its bottom at z = fontSize.
            val toPlace = Text(item.toString()).fontSize(fontSize).hAlign(HAlignment.CENTER).extrude(1.0).rotateX(90.0).rotateY(90.0)
                .centerXTo(piece.middle.x).frontTo(-10.0).bottomTo(fontSize.toDouble()).color("Black")

            // A half-transparent white backing sits directly behind the label.
            val background = toPlace.margin(2.0, 0.0, 10.0).boundingCube().frontTo(toPlace.back).color("White")
                .opacity(0.5f)

            result.add(Union3d(piece, toPlace, background))

            // Advance by width plus gap: widths 50 then 20 with gap 30 place the parts at x = 0
            // and x = 80.
            x += item.shape.size.x + gap
        }

        return Union3d(result)
    }

    override fun toString(): String {
        val builder = StringBuilder()
        for (item in items) {
            builder.append(item)
            builder.append("\n")
        }
        return builder.toString()
    }

}
