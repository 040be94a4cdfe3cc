/*
 * Checks the woodworking shapes: lumber and sheet cuts as labelled, optionally coloured boxes, and
 * mitre, mortise and tenon joints cut into a 90 × 45 profile, with JOINT_SLACK as the allowance
 * around joints. Bounds are compared per axis within 1e-9. Each group of shapes is also rendered
 * by an openscad process on the PATH, which must exit with 0, produce a non-empty STL and print no
 * warning.
 */
package uk.co.ixrerix.foocad.construction

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.dependencies3d
import uk.co.ixrerix.foocad.core.toScadString
import uk.co.ixrerix.foocad.core.util.Color
import uk.co.ixrerix.foocad.core.util.Vector3
import uk.co.ixrerix.foocad.core.util.openSCADString
import uk.co.ixrerix.foocad.core.wrappers.Labelled3d

class ConstructionTest {

    @TempDir
    lateinit var dir: Path

    /**
     * Width 90 lies along x and thickness 45 along y; cuts run along z from 0.
     */
    private val lumber = Lumber("Pine", 90.0, 45.0, "Tan").stockLength(2400.0)

    private fun assertNear(expected: Vector3, actual: Vector3, what: String) {
        listOf(expected.x to actual.x, expected.y to actual.y, expected.z to actual.z).forEach { (e, a) ->
            assertEquals(e, a, 1e-9, "$what: expected $expected, was $actual")
        }
    }

    private fun assertBox(corner: Vector3, size: Vector3, shape: Shape3d) {
        assertNear(corner, shape.corner, "corner of $shape")
        assertNear(size, shape.size, "size of $shape")
    }

    /** openscad renders [shapes] side by side into an STL. */
    private fun assertRenders(vararg shapes: Shape3d) {
        val scad = File(dir.toFile(), "shapes.scad")
        // Each shape is shifted 200 further along x than the one before. The widest shape here is
        // about 90, so renders never merge.
        scad.writeText(shapes.mapIndexed { i, shape -> shape.translate(i * 200.0, 0.0, 0.0).toScadString() }.joinToString(""))
        val stl = File(dir.toFile(), "shapes.stl")
        val process = ProcessBuilder("openscad", "-o", stl.path, scad.path).redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        // The openscad output is used as the failure message, so render errors show up in the test
        // report.
        assertEquals(0, process.waitFor(), output)
        assertTrue(stl.length() > 0 && !output.contains("WARNING"), output)
    }

    @Test
    fun cutLumberIsALabelledLengthOfTheProfile() {
        val cut = lumber.cut(600.0)
        assertBox(Vector3.ZERO, Vector3(90.0, 45.0, 600.0), cut)
        // A lumber with a colour is wrapped in a colour() call built from the colour's OpenSCAD
        // form.
        assertTrue(cut.toScadString().startsWith("color( ${Color.valueOf("Tan").openSCADString()} )"))
        // The parts tasks find the cuts within a model's shape.
        val model = Union3d(cut, cut.translate(100.0, 0.0, 0.0))
        // Cuts are found as Labelled3d nodes within a union; the translated copy counts as a
        // second part.
        val parts = model.dependencies3d { it is Labelled3d }.map { it as Labelled3d }
        assertEquals(listOf("Pine", "Pine"), parts.map { it.name })
        assertEquals("Lumber", parts[0].type)
        // Both parts share the same underlying shape, since one cut was reused.
        assertTrue(parts.all { it.dependsOn === cut.dependsOn })
        assertRenders(cut)
    }

    @Test
    fun cutSheetLumberIsALabelledPanel() {
        val cut = SheetLumber("Ply", 18.0).cut(400.0, 300.0)
        assertBox(Vector3.ZERO, Vector3(400.0, 300.0, 18.0), cut)
        assertEquals("Ply", cut.name)
        assertEquals("SheetLumber", cut.type)
        // The colour is optional; only a sheet given one starts with color(.
        assertTrue(SheetLumber("Ply", 18.0, "Red").cut(400.0, 300.0).toScadString().startsWith("color("))
    }

    @Test
    fun jointsFollowTheLumber() {
        val s = JOINT_SLACK
        // A mitre cuts the whole end, overhanging the faces it crosses; it reaches as far along as the face is wide.
        for (side in 1..4) {
            val mitre = MitreJoint(lumber, side)
            // Odd sides have a 90-wide face to cross and even sides a 45-wide one, so the mitre
            // reaches that far along z.
            val reach = if (side % 2 == 1) 90.0 else 45.0
            assertTrue(mitre.corner.x <= 0.0 && mitre.corner.y <= 0.0 && mitre.corner.z == 0.0, "side $side ${mitre.corner}")
            assertTrue(mitre.corner.x + mitre.size.x >= 90.0 && mitre.corner.y + mitre.size.y >= 45.0, "side $side ${mitre.size}")
            // The reach may differ from the face width by up to three slacks.
            assertEquals(reach, mitre.size.z, 3 * s, "side $side")
            assertNear(Vector3.ZERO, mitre.otherEnd().corner, "other end of side $side")
        }

        // Odd sides open into the faces x = 0 and x = width, even sides into y = 0 and y = thickness.
        val mortise = MortiseJoint(lumber, 1, 50.0, 20.0)
        // Side 1 opens into the x = 90 face, 20 deep and 50 long, and spans the middle 15 of the
        // 45 thickness (15 to 30).
        assertBox(Vector3(70.0, 15.0, 0.0), Vector3(20.0, 15.0, 50.0), mortise)
        assertBox(Vector3(0.0, 15.0, 0.0), Vector3(20.0, 15.0, 50.0), mortise.oppositeSide())
        // Side 2 opens into the y = 45 face and spans the middle 30 of the 90 width (30 to 60).
        assertBox(Vector3(30.0, 25.0, 0.0), Vector3(30.0, 20.0, 50.0), MortiseJoint(lumber, 2, 50.0, 20.0))
        assertBox(Vector3(30.0, 0.0, 0.0), Vector3(30.0, 20.0, 50.0), MortiseJoint(lumber, 2, 50.0, 20.0).oppositeSide())

        // A tenon removes the wood either side of a centred tongue, the mortise's width less the slack.
        val tenon = TenonJoint(lumber, 1, 50.0, 20.0)
        // The tenon's box is 20 deep at the x = 90 face and covers the whole thickness, grown by
        // one slack on every side.
        assertBox(Vector3(70 - s, -s, -s), Vector3(20 + 2 * s, 45 + 2 * s, 50 + 2 * s), tenon)
        val (bottom, top) = (tenon.build() as Union3d).shapes
        // The gap between the two removed blocks is the tongue, 15 − 2 × slack wide: the mortise's
        // 15 less the slack.
        assertEquals(15.0, top.corner.y - (bottom.corner.y + bottom.size.y) + 2 * s, 1e-9)
        // The wood left below and above the tongue is the same on both sides, so the tongue is
        // centred.
        assertEquals(bottom.corner.y + bottom.size.y - 15, 45 - top.corner.y - 15, 1e-9)
        assertBox(Vector3(-s, -s, -s), Vector3(20 + 2 * s, 45 + 2 * s, 50 + 2 * s), tenon.oppositeSide())
        assertBox(Vector3(-s, 25 - s, -s), Vector3(90 + 2 * s, 20 + 2 * s, 50 + 2 * s), TenonJoint(lumber, 2, 50.0, 20.0))

        // Renders 16 shapes: each side's mitre, its other end, a mortise and a tenon, all built
        // with their default sizes.
        assertRenders(
            *(1..4).flatMap { side ->
                listOf(MitreJoint(lumber, side), MitreJoint(lumber, side).otherEnd(), MortiseJoint(lumber, side), TenonJoint(lumber, side))
            }.toTypedArray()
        )
    }
}
