package uk.co.ixrerix.foocad.core

import java.io.PrintWriter
import java.io.StringWriter
import uk.co.ixrerix.foocad.core.wrappers.Shape2dDependent
import uk.co.ixrerix.foocad.core.wrappers.Shape3dDependent

/**
 * Anything that can be written as OpenSCAD; the common supertype of [Shape2d] and [Shape3d].
 */
interface Shape {

    /**
     * Writes this shape's OpenSCAD statement to [ScadOutputConfig.writer]. Transformations print
     * their prefix (e.g. `translate( [1,2,3] ) `) followed by their child's statement.
     */
    fun toScad(config: ScadOutputConfig)
}

/**
 * The OpenSCAD text of this shape.
 * For example, `Cube(10.0, 20.0, 30.0).toScadString()` gives `cube( [10,20,30] );` and a new line.
 */
fun Shape.toScadString(): String {
    val stringWriter = StringWriter()
    val writer = PrintWriter(stringWriter)
    toScad(ScadOutputConfig(writer))
    writer.flush()
    return stringWriter.toString()
}

/**
 * Finds every [Shape3d] nested within this shape (this one included) for which [filter] is true,
 * depth first, looking through [Shape3dDependent]s and [Shape2dDependent]s. A shape reached along
 * several branches appears once per branch.
 */
fun Shape.dependencies3d(filter: (Shape3d) -> Boolean): List<Shape3d> {
    val result = mutableListOf<Shape3d>()
    fun visit(shape: Shape) {
        if (shape is Shape3d && filter(shape)) result.add(shape)
        if (shape is Shape3dDependent) shape.dependencies3d.forEach { visit(it) }
        if (shape is Shape2dDependent) shape.dependencies2d.forEach { visit(it) }
    }
    visit(this)
    return result
}
