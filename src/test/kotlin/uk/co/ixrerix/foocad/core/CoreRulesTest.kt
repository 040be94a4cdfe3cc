/*
 * Checks number and colour formatting, PolygonBuilder arcs and Béziers, the orientation of polygon
 * paths, how transformations change bounds and reach the parts of a union, and how SVG transforms
 * combine with the parser's scale and its y flip. rounded compares point sets at three decimals,
 * ignoring order and duplicates, so floating noise in curve points does not matter.
 */
package uk.co.ixrerix.foocad.core

import java.io.ByteArrayInputStream
import java.util.Locale
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertThrows
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.xml.sax.InputSource
import uk.co.ixrerix.foocad.core.compounds.PolygonBuilder
import uk.co.ixrerix.foocad.core.compounds.Projection
import uk.co.ixrerix.foocad.core.compounds.Revolution
import uk.co.ixrerix.foocad.core.compounds.SVGParser
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.primitives.Polygon
import uk.co.ixrerix.foocad.core.primitives.Square
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.NoFacesException
import uk.co.ixrerix.foocad.core.util.Vector2
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.niceString
import uk.co.ixrerix.foocad.core.util.openSCADString

class CoreRulesTest {

    private fun rounded(points: List<Vector2>) = points.map { Vector2(Math.round(it.x * 1000) / 1000.0, Math.round(it.y * 1000) / 1000.0) }.toSet()

    @Test
    fun numbersAndColours() {
        // The default locale is global, so it is restored in finally even if an assert fails.
        val locale = Locale.getDefault()
        try {
            Locale.setDefault(Locale.GERMANY)
            assertEquals("0.5", 0.5.niceString())
            // The German locale would use a decimal comma; the output keeps dots, drops the
            // trailing zeros of -2 and rounds 0.125001 to 0.13.
            assertEquals("cube( [1234.5,0.13,-2] );\n", Cube(1234.5, 0.125001, -2.0).toScadString())
        } finally {
            Locale.setDefault(locale)
        }
        assertEquals("#fafad2", Color.valueOf("LightGoldenrodYellow").toHashRGB())
        // Names are matched ignoring case and surrounding spaces and give the same colour as the
        // hex form.
        assertEquals(Color.valueOf("#ff0000"), Color.valueOf(" RED "))
        // The three-digit hex expands per channel: f is 1, 6 is 0.4 and 0 is 0. The opacity is
        // added as a fourth value.
        assertEquals("[1,0.4,0,0.5]", Color.valueOf("#f60").opacity(0.5f).openSCADString())
        assertThrows(IllegalArgumentException::class.java) { Color.valueOf("none") }
    }

    @Test
    fun polygonBuilderDrawsCurves() {
        // Arcs from (10,0) to (−10,0) with the large-arc flag off; positive picks which side the
        // arc sweeps.
        fun arc(positive: Boolean, radius: Double) = PolygonBuilder().apply {
            moveTo(10.0, 0.0)
            arcTo(Vector2(-10.0, 0.0), Vector2(radius, radius), 0.0, false, positive)
        }.build().firstPath.points
        val upper = arc(true, 10.0)
        // With radius 10 the arc is the half circle about the origin, every point 10 from it and
        // above the x axis.
        assertTrue(upper.all { Math.abs(it.length() - 10) < 1e-9 && it.y >= 0 }, "$upper")
        assertTrue(arc(false, 10.0).all { it.y <= 0 })
        // Radii too small to reach the end are scaled up.
        assertEquals(rounded(upper), rounded(arc(true, 1.0)))

        val curves = PolygonBuilder().apply {
            moveTo(0.0, 0.0)
            // At t = 0.5 the curve is at ((0 + 0 + 30 + 10) / 8, (0 + 30 + 30 + 0) / 8), which is
            // (5, 7.5), and the path must contain that point.
            bezierTo(Vector2(0.0, 10.0), Vector2(10.0, 10.0), Vector2(10.0, 0.0))
            // The first control point is the reflection of (10,10), so this curve dips to y=-2.89.
            bezierTo(Vector2(20.0, 10.0), Vector2(20.0, 0.0))
            close()
            // Continues from the closed sub-path's first point.
            lineTo(0.0, -20.0)
            lineTo(-5.0, -20.0)
        }.build()
        assertEquals(2, curves.paths.size)
        assertTrue(curves.paths[0].points.contains(Vector2(5.0, 7.5)))
        assertEquals(-2.887, curves.paths[0].points.minOf { it.y }, 0.01)
        // The second path starts at (0,0), not at (−5,−20) or the last curve point.
        assertEquals(Vector2.ZERO, curves.paths[1].points.first())
    }

    @Test
    fun polygonPathDirections() {
        val outer = Path2d(listOf(Vector2(0.0, 0.0), Vector2(0.0, 10.0), Vector2(10.0, 10.0), Vector2(10.0, 0.0)), true)
        val hole = Path2d(listOf(Vector2(2.0, 2.0), Vector2(8.0, 2.0), Vector2(8.0, 8.0), Vector2(2.0, 8.0)), true)
        // The outer square was clockwise and is reversed to anticlockwise; the hole was
        // anticlockwise and is reversed to clockwise.
        val polygon = Polygon(listOf(outer, hole)).ensurePathDirections()
        assertEquals(outer.points.reversed(), polygon.paths[0].points)
        assertEquals(hole.points.reversed(), polygon.paths[1].points)
        // Both paths share one point list, and the second path's indices continue from 4.
        assertEquals("polygon( points=[[10,0],[10,10],[0,10],[0,0],[2,8],[8,8],[8,2],[2,2]], paths=[[0,1,2,3],[4,5,6,7]] );\n",
            polygon.toScadString())
    }

    @Test
    fun transformationsKeepBoundsAndParts() {
        val cube = Cube(10.0, 20.0, 30.0)
        val union = Union3d(cube.translate(1.0, 0.0, 0.0), cube.rotateZ(90.0).color("Red"))
        // The same cube, reached twice, is listed twice.
        assertEquals(listOf(cube, cube), union.dependencies3d { it is Cube })
        // Mirroring in z flips the 0 to 30 height to −30 to 0.
        assertEquals(Vector3(0.0, 0.0, -30.0), cube.mirrorZ().corner)
        assertEquals(listOf(4, 5, 6, 7), cube.mirrorZ().faces[1])
        val margin = cube.margin(2.0, 0.0, 10.0)
        // The margin widens the bounds on both sides: 10 + 2 × 2 = 14 and 30 + 2 × 10 = 50, with
        // the corner moved by (−2, 0, −10).
        assertEquals(Vector3(-2.0, 0.0, -10.0) to Vector3(14.0, 20.0, 50.0), margin.corner to margin.size)
        // Only the bounds change; the OpenSCAD output stays the plain cube. boundingCube gives the
        // widened box.
        assertEquals(cube.toScadString(), margin.toScadString())
        assertEquals("translate( [-2,0,-10] ) cube( [14,20,50] );\n", margin.boundingCube().toScadString())

        // Translating a union translates each of its parts.
        val parts = union.translate(0.0, 5.0, 0.0).transformParts { it } as Union3d
        assertEquals(Vector3(1.0, 5.0, 0.0), parts.shapes[0].corner)
        // Rotating the 10 × 20 cube by 90° about z puts it at x −20 to 0, and the union's move
        // adds 5 to y.
        assertEquals(Vector3(-20.0, 5.0, 0.0), parts.shapes[1].corner)
        assertEquals("rotate_extrude( angle=90.0, \$fn=36 ) square( [2,5] );\n",
            Revolution(Square(2.0, 5.0), 90.0).sides(9).toScadString())
        // A projection of a cube has no points to revolve, so asking for them throws.
        assertThrows(NoFacesException::class.java) { Revolution(Projection(cube)).points }
    }

    @Test
    fun svgTransformsCompose() {
        val d = "M 0 0 L 10 0 A 10 5 30 0 1 20 10 L 0 10 Z"
        // The parser's scale of 2 is applied before the group's translate, so translate(10)
        // becomes +20 in x.
        val parser = SVGParser().apply { scale(2.0) }
        val document = parser.parse(InputSource(ByteArrayInputStream(
            """<svg><g transform="translate( 10 )"><path id="p" d="$d"/></g><rect id="r" width="1" height="1"/></svg>""".toByteArray()
        )))
        // With no viewBox, y is flipped about 0, after the initial scale and within the group's move.
        val expected = parser.parseSVGPath(d).firstPath.points.map { Vector2(it.x + 20, -it.y) }
        assertEquals(rounded(expected), rounded(document.shapes.getValue("p").firstPath.points))
        // The 1 × 1 rect outside the group is only scaled, to 2 × 2.
        assertEquals(Vector2(2.0, 2.0), document.shapes.getValue("r").size)
        val viewBox = SVGParser().parse(InputSource(ByteArrayInputStream(
            """<svg viewBox="0,0, 100,50"><rect id="r" width="10" height="10"/></svg>""".toByteArray()
        )))
        // With a viewBox the flip is about its height of 50, so rows 0 to 10 become 40 to 50.
        assertEquals(Vector2(0.0, 40.0), viewBox.shapes.getValue("r").corner)
    }
}
