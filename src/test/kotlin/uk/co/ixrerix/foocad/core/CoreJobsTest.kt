/*
 * Renders shapes with openscad and compares the bounds of the STL's vertices with the corner and
 * size each shape reports. It also checks SVG import, AutoArrange placement and STL text-or-binary
 * detection. The temporary folder is made once per test instance, and render reuses x.scad and
 * x.stl there, deleting the old STL first so a failed render cannot be checked against a stale
 * file.
 */
package uk.co.ixrerix.foocad.core

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.co.ixrerix.foocad.core.compounds.AutoArrange
import uk.co.ixrerix.foocad.core.compounds.Projection
import uk.co.ixrerix.foocad.core.compounds.Revolution
import uk.co.ixrerix.foocad.core.compounds.STLParser
import uk.co.ixrerix.foocad.core.compounds.SVGParser
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.primitives.Circle
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.primitives.Square
import uk.co.ixrerix.foocad.core.transformations.RecalcBoundingBox2d
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.Vector3

class CoreJobsTest {

    private val dir: File = Files.createTempDirectory("core").toFile()

    // Within 0.05, as a circle's bounds differ from those of its polygon.
    private fun assertNear(expected: Any, actual: Any, message: String = "") {
        // Flattens either vector type to its coordinates, so one tolerance check serves both 2d
        // and 3d.
        fun numbers(v: Any) = if (v is Vector3) listOf(v.x, v.y, v.z) else (v as Vector2).let { listOf(it.x, it.y) }
        assertTrue(numbers(expected).zip(numbers(actual)).all { (a, b) -> Math.abs(a - b) < 0.05 },
            "$message : expected $expected but was $actual")
    }

    // openscad renders the shape; gives the corner and size of the STL's vertices.
    private fun render(shape: Shape3d): Pair<Vector3, Vector3> {
        val scad = File(dir, "x.scad").apply { writeText(shape.toScadString()) }
        val stl = File(dir, "x.stl").apply { delete() }
        val process = ProcessBuilder("openscad", "-o", stl.path, scad.path).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        assertEquals(0, process.waitFor(), "${scad.readText()}\n$output")
        assertFalse(output.contains("WARNING"), "${scad.readText()}\n$output")
        // Only ASCII STL lines "vertex x y z" are read, so this expects openscad to write text
        // STL.
        val points = stl.readLines().map { it.trim().split(Regex("\\s+")) }.filter { it[0] == "vertex" }
            .map { Vector3(it[1].toDouble(), it[2].toDouble(), it[3].toDouble()) }
        val min = Vector3(points.minOf { it.x }, points.minOf { it.y }, points.minOf { it.z })
        val max = Vector3(points.maxOf { it.x }, points.maxOf { it.y }, points.maxOf { it.z })
        // Returns the minimum corner and the extent, matching the shape's corner and size.
        return min to max - min
    }

    @Test
    fun shapesToOpenSCAD() {
        val profile = Square(2.0, 5.0).translate(3.0, 0.0)
        // A Lazy2d builds its shape on demand; the render checks that its reported bounds match
        // what it builds.
        val lazy = object : Lazy2d() {
            override fun build() = Square(4.0, 6.0).translate(-1.0, 2.0)
        }
        val shapes = listOf(
            Union3d(Cube(10.0).translate(5.0, 0.0, 0.0), Circle(3.0).color(Color.valueOf("Red")).extrude(4.0)),
            Revolution(profile),
            Revolution(profile, 90.0),
            Projection(Cube(4.0, 5.0, 6.0).translate(1.0, 2.0, -3.0)).extrude(2.0),
            lazy.extrude(1.0),
            RecalcBoundingBox2d(Square(10.0, 10.0).rotate(45.0)).extrude(1.0)
        )
        // Transforms are written before the shape they apply to, and colour wraps the extrusion.
        assertEquals("union() {\ntranslate( [5,0,0] ) cube( [10,10,10] );\ncolor( [1,0,0] ) linear_extrude( height=4 ) circle( r=3, \$fn=19 );\n}\n",
            shapes[0].toScadString())
        for (shape in shapes) {
            val (corner, size) = render(shape)
            assertNear(shape.corner, corner, "corner of $shape")
            assertNear(shape.size, size, "size of $shape")
        }
    }

    @Test
    fun svgImport() {
        val svg = File(dir, "x.svg")
        svg.writeText(
            """<svg xmlns="http://www.w3.org/2000/svg" viewBox="0 0 100 50">
              <rect id="rect" x="10" y="10" width="20" height="10" rx="2" style="fill:#ff0000"/>
              <circle id="circle" cx="50" cy="10" r="5"/>
              <ellipse id="ellipse" cx="70" cy="10" rx="8" ry="4" style="fill: Blue"/>
              <polygon id="polygon" points="0,50 10,50 10,40"/>
              <path id="path" transform="translate(10 0)" d="M 0 30 L 10 30 H 20 V 40 C 20 45 25 45 25 40 S 30 35 30 30
                  Q 35 25 40 30 T 50 30 A 5 5 0 0 1 60 30 l 0 10 h -10 v 5 c 0 1 -1 1 -1 0 s -1 -1 -1 0 q 0 1 -1 0 t -1 0
                  a 2 2 0 0 0 -4 0 Z"/>
              <g id="group" style="fill:green"><rect x="80" y="40" width="10" height="5"/><g><circle cx="90" cy="40" r="2"/></g></g>
            </svg>"""
        )
        val document = SVGParser().parseFile(svg.path)
        val rect = document.shapes.getValue("rect")
        // With viewBox height 50, y is flipped as 50 − y: the rect's page rows 10 to 20 become 30
        // to 40.
        assertEquals(Vector2(10.0, 30.0), rect.corner)
        assertEquals(Vector2(20.0, 10.0), rect.size)
        assertEquals(Color.valueOf("Red"), rect.color)
        assertEquals(Color.valueOf("blue"), document.shapes.getValue("ellipse").color)
        // cx 70 − rx 8 gives x 62; page rows 6 to 14 flip to 36 to 44.
        assertNear(Vector2(62.0, 36.0), document.shapes.getValue("ellipse").corner)
        assertEquals(Vector2(10.0, 10.0), document.shapes.getValue("polygon").size)
        val path = document.shapes.getValue("path")
        // The arc from (60,30) to (70,30) sweeps up to y=25 on the page; flipped, y=50-25.
        // The lowest point on the page is the top of the small curve at y=45.75.
        assertNear(Vector2(10.0, 4.25), path.corner)
        assertNear(Vector2(60.0, 20.75), path.size)
        val group = document.shapes.getValue("group")
        // The rect covers x 80 to 90 and the nested circle 88 to 92, so the width is 12. Page rows
        // 38 to 45 flip to 5 to 12, so the height is 7. The group's green fill also applies.
        assertNear(Vector2(80.0, 5.0), group.corner)
        assertNear(Vector2(12.0, 7.0), group.size)
        assertEquals(Color.valueOf("Green"), group.color)
        // Only the polygon and the path get code snippets; rect, circle, ellipse and group do not.
        assertEquals(setOf("polygon", "path"), document.snippets.keys)
        // The path starts at (0,30), moved 10 along x and flipped to 50 − 30, giving moveTo(10,
        // 20).
        assertTrue(document.snippets.getValue("path").startsWith("PolygonBuilder().apply{\n    moveTo( 10, 20 )\n"))

        // A bare path is neither flipped nor given a repeated closing point; z closes the shape
        // without adding (0,0) again.
        val triangle = SVGParser().parseSVGPath("M0 0 L10 0 L10 10 z")
        assertEquals(listOf(Vector2(0.0, 0.0), Vector2(10.0, 0.0), Vector2(10.0, 10.0)), triangle.firstPath.points)
        assertEquals(Vector2(10.0, 10.0), triangle.size)
    }

    @Test
    fun autoArrange() {
        val arranged = AutoArrange().apply {
            // Three, one and four copies make the eight cubes counted below.
            add(Cube(30.0, 20.0, 5.0), 3)
            add(Cube(10.0, 25.0, 8.0))
            add(Cube(12.0, 12.0, 3.0), 4)
        }.build()
        // Splits the result into the placed cubes, each with its own translations.
        fun parts(shape: Shape3d): List<Shape3d> = if (shape is Union3d) shape.shapes.flatMap { parts(it) } else listOf(shape)
        // The identity transform turns the arrangement into unions of placed cubes, which parts
        // flattens.
        val boxes = parts(arranged.transformParts { it })
        assertEquals(8, boxes.size)
        for (a in boxes) {
            for (b in boxes) {
                if (a !== b) {
                    // Only x and y are checked, since the cubes lie side by side on the bed.
                    val apart = a.corner.x + a.size.x <= b.corner.x || b.corner.x + b.size.x <= a.corner.x ||
                            a.corner.y + a.size.y <= b.corner.y || b.corner.y + b.size.y <= a.corner.y
                    assertTrue(apart, "$a overlaps $b")
                }
            }
        }
        // The arrangement is centred on y = 0.
        assertEquals(0.0, arranged.middle.y, 1e-6)
    }

    @Test
    fun stlFormat() {
        val text = File(dir, "text.stl").apply { writeText("solid x\nendsolid x\n") }
        // A binary STL whose header also starts with "solid": 84 bytes plus 50 for its one triangle.
        val binary = File(dir, "binary.stl").apply {
            // 80 header bytes, then the triangle count 1 as a little-endian 32-bit number, then
            // one 50-byte record, 134 bytes in all. So the "solid" start alone must not mark it as
            // text.
            writeBytes("solid binary".toByteArray().copyOf(80) + byteArrayOf(1, 0, 0, 0) + ByteArray(50))
        }
        assertTrue(STLParser().isTextFormat(text))
        assertFalse(STLParser().isTextFormat(binary))
        // A missing file gives false rather than an exception.
        assertFalse(STLParser().isTextFormat(File(dir, "missing.stl")))
    }
}
