/*
 * Lays out shape copies on the XY plane as rows, each row split into columns that stack shapes
 * from back to front. Each build makes a fresh Worker, which estimates a target row width from the
 * total footprint and then places copies one at a time, widest or tallest first. A copy goes into
 * a gap in a column if it can, else at the free end of a row. Failing both, it extends the
 * narrowest row while that keeps the width below the depth a new row would add, and otherwise it
 * opens a new row. Rows and columns add themselves to the Worker's lists when constructed, and the
 * running totalWidth and totalDepth steer later choices.
 */
package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.transformations.Transformation3d
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.core.util.humanString
import kotlin.math.max
import kotlin.math.sqrt

object AutoArrangeGrid : AutoArrangeHeuristic {

    /**
     * When true, copies are placed by decreasing height (z) instead of decreasing width (x).
     */
    var hintPlaceTallShapesFirst: Boolean = false

    /**
     * Multiplies the square root of the total footprint area to allow for gaps in the estimated
     * row width.
     */
    var hintWastageFactor = 1.4

    /**
     * Only adds this many spacings to the estimated row width; it does not cap how many shapes a
     * row holds.
     */
    var hintShapesPerRow = 5

    var debug = false

    private fun debug(str: String) {
        if (debug) {
            Log.println(str)
        }
    }

    override fun build(shapeQuantities: List<Pair<Shape3d, Int>>, spacing: Double): Shape3d {
        return Worker(shapeQuantities, spacing).build()
    }

    private interface FreeSpace {
        fun fit(shape: Shape3d): Boolean
    }

    private class Worker(val shapes: List<Pair<Shape3d, Int>>, val spacing: Double) {

        /**
         * Widest row so far, and the summed depth of all rows plus the spacing between them;
         * addRow and Row.add update both.
         */
        var totalWidth = 0.0
        var totalDepth = 0.0

        /**
         * The Row and Column init blocks fill these lists, so constructing one is enough to
         * register it.
         */
        private val rows = mutableListOf<Row>()
        private val allColumns = mutableListOf<Row.Column>()

        val estimatedRowWidth: Double

        init {
            var area = 0.0
            shapes.forEach { (shape, quantity) ->
                area += shape.size.x * shape.size.y * quantity
            }
            // Example: four 5x5 shapes give area 100, so with default hints and spacing 1 the
            // estimate is 10 * 1.4 + 5 * 1 = 19.
            estimatedRowWidth = sqrt(area) * hintWastageFactor + hintShapesPerRow * spacing
        }

        fun build(): Shape3d {

            // Negated sizes give descending order, and sortedBy is stable, so equal sizes keep
            // their input order.
            val sortedShapes =
                if (hintPlaceTallShapesFirst) {
                    shapes.sortedBy { -it.first.size.z }
                } else {
                    shapes.sortedBy { -it.first.size.x }
                }

            sortedShapes.forEach { (shape, quantity) ->
                repeat(quantity) {
                    // Each copy starts with its back edge at y = 0, which the column offsets work
                    // from.
                    place(shape.backTo(0.0))
                }
            }
            var y = 0.0
            val result = mutableListOf<Transformation3d>()
            // Rows are centred in x and stacked toward negative y, each one spacing in front of
            // the previous row.
            rows.forEach { row ->
                val builtRow = row.build().centerX().backTo(y)
                result.add(builtRow)
                y -= spacing + builtRow.size.y
            }
            return Union3d(result).centerY()
        }

        private fun place(shape: Shape3d) {
            debug("Placing $shape")
            debug("  Rows ${rows}")
            debug("  Columns $allColumns")

            // The first shape opens the first row because there is nothing yet to fit it into.
            if (rows.isEmpty()) {
                addRow(shape)
                return
            }

            val rotated = shape.rotateZ(90.0)

            //  ######
            //  #    #
            //  ######
            debug("  Trying to fit $shape")
            // Gaps in existing columns come first, across all rows in creation order, trying the
            // unrotated shape before the rotated one.
            allColumns.forEach {
                if (it.fit(shape)) {
                    debug("    Fitting in $it"); return
                }
                if (it.fit(rotated)) {
                    debug("    Fitting in $it (rotated)"); return
                }
            }

            //
            // ##### <- New row/column has a different size.
            //             The gap for the original shape is now too small
            //
            rows.forEach {
                debug("    In $it (rotated)")
                // Row ends are tried rotated first; Row.fit never deepens a row.
                if (it.fit(rotated)) return
                if (it.fit(shape)) {
                    debug("    Fitted in $it"); return
                }
            }

            // The fallbacks below extend a row only while its new width stays below this depth,
            // which keeps the layout near square.
            val totalDepthWithNewRow = totalDepth + spacing + shape.size.y
            // Place in the shortest row which doesn't make this part of the grid too deep.
            // Making this part of the grid wider is frowned upon!
            val bestRow = rows.filter { it.depth >= rotated.size.y }.minByOrNull { it.usedWidth }
            // Example: totalDepth 20, spacing 1 and a 10-deep shape give 31, so an 18-wide row
            // takes a rotated piece 11 wide (30) but not 12.
            if (bestRow != null && bestRow.usedWidth + spacing + rotated.size.x < totalDepthWithNewRow) {
                debug("    Extending $bestRow (rotated)")
                bestRow.add(rotated)
                return
            }
            val secondBestRow = rows.filter { it.depth >= shape.size.y }.minByOrNull { it.usedWidth }
            if (secondBestRow != null && secondBestRow.usedWidth + spacing + shape.size.x < totalDepthWithNewRow) {
                debug("    Extending $secondBestRow")
                secondBestRow.add(shape)
                return
            }
            // Extend the shortest row, even if it makes the grid wider.
            val shortestRow = rows.minBy { it.usedWidth }
            // rows is not empty here, so minBy succeeds; Row.add does not check depth, so this can
            // deepen the row.
            if (shortestRow.usedWidth + spacing + shape.size.x < totalDepthWithNewRow) {
                debug("    Extending the shortest row (row depth will change)")
                shortestRow.add(shape)
                return
            }

            // Add a new row
            debug("    Adding a new row")
            addRow(shape)
        }

        /**
         * Spacing is counted only between rows: a 10-deep row gives 10, and a 6-deep second row
         * with spacing 1 gives 17.
         */
        fun addRow(shape: Shape3d) {
            totalDepth += shape.size.y
            if (rows.isNotEmpty()) {
                totalDepth += spacing
            }
            // The result is not kept because the Row init block already adds it to rows.
            Row(shape)
            totalWidth = max(totalWidth, shape.size.x)
        }

        /**
         * representation of one row in the grid
         */
        inner class Row(firstShape: Shape3d) : FreeSpace {

            private val columns = mutableListOf(Column(firstShape))

            var usedWidth = firstShape.size.x
                private set

            var depth = firstShape.size.y
                private set

            init {
                rows.add(this)
            }

            /**
             * Add a shape to the end of row
             */
            fun add(shape: Shape3d) {
                // totalDepth takes only the increase, so a shallower shape leaves it unchanged.
                val oldDepth = depth
                columns.add(Column(shape))
                usedWidth += (spacing + shape.size.x)
                depth = max(depth, shape.size.y)
                totalDepth += depth - oldDepth
                totalWidth = max(totalWidth, usedWidth)
            }

            private fun availableWidth(): Double {
                // Set a minimum width to match the width of the other rows
                return max(totalWidth, estimatedRowWidth) - usedWidth - spacing
            }

            override fun fit(shape: Shape3d): Boolean {
                if ((shape.size.y <= depth) && (shape.size.x <= availableWidth())) {
                    columns.add(Column(shape))
                    usedWidth += shape.size.x + spacing
                    return true
                }
                return false
            }

            fun build(): Shape3d {
                val builtColumns = mutableListOf<Shape3d>()
                // Each column advances x by its width plus spacing, matching how usedWidth is
                // summed.
                var x = 0.0
                columns.forEach { column ->
                    builtColumns.add(column.build().leftTo(x))
                    x += spacing + column.width
                }
                return Union3d(builtColumns)
            }

            override fun toString(): String {
                return "Row #${rows.indexOf(this)} Depth : ${humanString(depth)} Free : ( ${humanString(availableWidth())} x ${humanString(depth)} )"
            }

            /**
             * A vertical slice through a row.
             * Shapes are stacked one behind the other, within the row's depth.
             */
            inner class Column(firstShape: Shape3d) : FreeSpace {
                // This is the width of the first shape, not of the widest shape.
                // Later shapes are only added if they are no wider than this.
                val width = firstShape.size.x

                /**
                 * Depth used by the stacked shapes, measured from the row's back edge, with the
                 * spacing between them included.
                 */
                var usedDepth = firstShape.size.y
                private val columnShapes = mutableListOf(firstShape.leftTo(0.0).backTo(0.0))

                init {
                    allColumns.add(this)
                }

                /**
                 * Reads the row's current depth, so deepening a row through add gives its columns
                 * more room.
                 */
                private fun availableDepth(): Double {
                    return depth - usedDepth - spacing
                }

                override fun fit(shape: Shape3d): Boolean {
                    if ((shape.size.x <= width) && (shape.size.y <= availableDepth())) {
                        // Example: row depth 20, usedDepth 8 and spacing 1 leave 11; a 5-deep
                        // shape goes back to -9, and usedDepth becomes 14.
                        columnShapes.add(shape.leftTo(0.0).backTo(-usedDepth - spacing))
                        usedDepth += spacing + shape.size.y
                        return true
                    }
                    return false
                }

                fun build(): Shape3d {
                    return Union3d(columnShapes)
                }

                override fun toString(): String {
                    return "Column #${rows.indexOf(this@Row)},${columns.indexOf(this)} Width : ${humanString(width)} Free : ( ${humanString(width)} x ${humanString(availableDepth())} )"
                }
            }
        }
    }
}
