/*
 * Checks how a Model exposes named pieces and per-piece slicer values, how SlicerValues reads a
 * slicer profile, combines values and exports them as a map, and how GCode finds lines by time or
 * extrusion and inserts text around them. Box has a default shape, two @Piece methods with slice
 * strings, a @Slice annotation and model-wide overrides; BadPieces holds slice strings that must
 * be rejected. The GCode snapshots in gcodeFindAndInsert stay in use after edits, so the order of
 * insertions decides the line numbers and text they produce.
 */
package uk.co.ixrerix.foocad.build

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * BuildChainTest also uses this model. Its piece names end up in output file names such as
 * box-lid.scad.
 */
class Box : Model {
    override fun build(): Shape3d = Cube(20.0, 20.0, 5.0)

    /**
     * A slice string is "key=value" using SlicerValues property names; it is applied on top of the
     * model's own overrides.
     */
    @Piece(slice = "layerHeight=0.25")
    fun lid(): Shape3d = Cube(20.0, 20.0, 2.0)

    @Piece(slice = "perimeters=2")
    @Slice(temperature = 230, perimeters = 3)
    fun base(): Shape3d = Cube(20.0, 20.0, 3.0)

    /**
     * These model-wide overrides still apply when a piece is chosen; lid keeps fillDensity 30.
     */
    override fun slicerOverrides() = SlicerValues().apply { fillDensity = 30 }
}

class BadPieces : Model {
    override fun build(): Shape3d = Cube(1.0)

    /**
     * Building these pieces is fine; the error only appears when slicerOverrides parses the
     * string. An unknown key and a missing "=" both throw InvalidSlicerValue.
     */
    @Piece(slice = "noSuchKey=1")
    fun unknown(): Shape3d = Cube(1.0)

    @Piece(slice = "layerHeight")
    fun malformed(): Shape3d = Cube(1.0)
}

class BuildModelTest {

    @TempDir
    lateinit var dir: File

    // Job 1
    @Test
    fun piecesAndOverrides() {
        val box = Box()
        // The piece names come from the @Piece methods, here expected in the order base, lid.
        assertEquals(listOf("base", "lid"), box.pieceNames())
        assertEquals(2.0, box.build("lid").size.z)
        assertEquals(5.0, box.build(null).size.z)

        val lid = box.slicerOverrides("lid")!!
        assertEquals(0.25, lid.layerHeight)
        assertEquals(30, lid.fillDensity) // the model's own overrides stay
        val base = box.slicerOverrides("base")!!
        assertEquals(3, base.perimeters) // @Slice wins over @Piece(slice)
        assertEquals(230, base.temperature)
        // An unknown piece name gives null rather than an exception.
        assertNull(box.slicerOverrides("noSuchPiece"))

        assertThrows<InvalidSlicerValue> { BadPieces().slicerOverrides("unknown") }
        assertThrows<InvalidSlicerValue> { BadPieces().slicerOverrides("malformed") }
    }

    // Job 2
    @Test
    fun slicerValues() {
        val ini = File(dir, "p.ini")
        ini.writeText(
            """
            # a comment
            layer_height = 0.2
            perimeter_speed = 40
            external_perimeter_speed = 50%
            infill_speed = 80
            solid_infill_speed = 50%
            top_solid_infill_speed = 50%
            bed_shape = 0x0,250x0,250x210,0x210
            support_material = 1
            unknown_key = 3
            """.trimIndent()
        )
        // unknown_key does not stop the read; only known keys are asserted.
        val profile = SlicerValues().apply { readSlicerProfile(ini) }
        assertEquals(0.2, profile.layerHeight)
        // Percent speeds resolve against another speed: 50% of perimeter_speed 40 is 20, 50% of
        // infill_speed 80 is 40, and top solid is 50% of that 40, which is 20.
        assertEquals(20.0, profile.externalPerimeterSpeed)
        assertEquals(40.0, profile.solidInfillSpeed)
        assertEquals(20.0, profile.topSolidInfillSpeed) // % of the solid infill speed
        assertEquals(Vector2(250.0, 210.0), profile.bedSize)

        val other = SlicerValues().apply { layerHeight = 0.3; fillDensity = 25; spiralVase = false }
        // Values set in other win; unset ones keep the profile's, so layerHeight becomes 0.3 while
        // bedSize stays. profile itself is unchanged.
        val combined = profile.combineWith(other)
        assertEquals(0.3, combined.layerHeight)
        assertEquals(0.2, profile.layerHeight)
        assertEquals(Vector2(250.0, 210.0), combined.bedSize)

        // Keys take dashes and fill density gets "%". A true flag maps to an empty value under its
        // own key; a false flag uses a "no-" key.
        val map = combined.asMap()
        assertEquals("0.3", map["layer-height"])
        assertEquals("25%", map["fill-density"])
        assertEquals("", map["support-material"])
        assertEquals("", map["no-spiral-vase"])
        assertEquals(0.3, SlicerValues.fromMap(mapOf("layer-height" to "0.3"), usesDashes = true).layerHeight)
    }

    @Test
    fun gcodeFindAndInsert() {
        val file = File(dir, "a.gcode")
        // No G90 / M82 : the firmware's absolute modes. At F600, each 10 mm move takes 1 s.
        file.writeText("G1 F600\nG1 X10 E1\nG1 X20 E2\nG1 X30 E3\nG92 E0\nG1 X40 E1\nG1 Z0.5\n")
        val gcode = GCode(file)
        // F600 is 10 mm/s, so X10, X20 and X30 finish at 1, 2 and 3 s. 2.5 s is crossed by X30, so
        // the state returned is X20's, at 2.0 s.
        val time = gcode.findTime(2.5)!!
        assertEquals("G1 X20 E2", time.command) // the line before the time is crossed
        assertEquals(2.0, time.seconds)
        // E reaches 3, G92 resets it to 0, and X40 adds 1, for a running total of 4. That is the
        // first line past 3.5.
        val extrusion = gcode.findExtrusion(3.5)!!
        assertEquals("G1 X40 E1", extrusion.command) // e keeps counting across G92
        assertEquals(4.0, extrusion.e)

        time.insertBefore("M1\nM2")
        // X40 was at index 5; the two lines inserted before index 2 push it to 7, so line numbers
        // count from 0.
        assertEquals(7, extrusion.lineNumber) // later snapshots follow the inserted lines
        extrusion.insertAfter("M3")
        time.insertAfter("M4")
        gcode.save()
        // Each insertion lands next to its own line whatever the order of calls: M1 and M2 before
        // X20, M4 after it, and M3 after X40.
        assertEquals(
            "G1 F600\nG1 X10 E1\nM1\nM2\nG1 X20 E2\nM4\nG1 X30 E3\nG92 E0\nG1 X40 E1\nM3\nG1 Z0.5\n",
            file.readText()
        )
        // Asking for no times gives an empty list, not an error.
        assertEquals(emptyList<GCodeState>(), GCode(file).findTimes(emptyList()))

        // A line the iterator has processed is not processed again after inserting before it.
        val iterator = GCode(File(dir, "r.gcode").apply { writeText("G91\nG1 X10\nG1 X10") }).iterator()
        // The second next() is the first relative X10. Inserting M5 before it must not make the
        // last move count it twice, so x ends at 10 + 10 = 20.
        var state = iterator.apply { next() }.next().insertBefore("M5")
        while (iterator.hasNext()) state = iterator.next()
        assertEquals(20.0, state.x)
    }
}
