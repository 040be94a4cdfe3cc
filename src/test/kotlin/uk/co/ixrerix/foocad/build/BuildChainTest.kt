/*
 * Runs the build tasks end to end in a JUnit temporary folder: SCAD, STL and G-code output,
 * printing to a folder and to an HTTP printer, parts lists, thumbnails, G-code post-processing,
 * and the dirty, clean and abort life cycle. setUp sends Log output into the log list, writes a
 * script under boxes/ with minimal printer and filament profiles, and points the global
 * SlicerSettings and BuildSettings at them. Tests change those globals, so each test depends on
 * setUp resetting them. Each task is built with action(script, model, shape, piece, ...) and run
 * on the calling thread. Outputs are written beside the script and named after it, as "box" plus
 * "-piece".
 */
package uk.co.ixrerix.foocad.build

import java.io.File
import java.net.ServerSocket
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.foocad.build.task.*
import uk.co.ixrerix.foocad.construction.Lumber
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d
import uk.co.ixrerix.foocad.core.util.Log

/**
 * Inserts a filament change at a height, and a message at a time.
 */
class ColourChangeBox : Model, PostProcessor {
    /**
     * Uses the same default cube as Box, so only the slicer values and the G-code edits differ.
     */
    override fun build(): Shape3d = Box().build()
    /**
     * With a 0.35 first layer and 0.3 layers, the heights are 0.35, 0.65, 0.95 and then 1.25. That
     * makes Z 1.25 the first layer above 1.0, which is why postProcessing expects the line after
     * M600 to be "G1 Z1.250".
     */
    override fun slicerOverrides() = SlicerValues().apply { layerHeight = 0.3; firstLayerHeight = 0.35 }
    override fun postProcess(gcode: GCode) {
        // The safe calls mean that if no line reaches the height or the time, nothing is inserted
        // and nothing is thrown.
        gcode.findHeight(1.0)?.insertBefore("M600 ; change filament")
        gcode.findTime(20.0)?.insertAfter("M117 twenty seconds")
    }
}

/**
 * Cuts one 300 leg, uses it twice, and adds one 500 cut, so the parts list has two groups: "2 x
 * Batten" and "1 x Batten".
 */
class Frame : Model {
    override fun build(): Shape3d {
        val lumber = Lumber("Batten", 40.0, 20.0)
        val leg = lumber.cut(300.0)
        return Union3d(leg, leg.translate(100.0, 0.0, 0.0), lumber.cut(500.0).translate(200.0, 0.0, 0.0))
    }
}

class BuildChainTest {

    /**
     * JUnit gives each test a fresh folder, so outputs from one test never make another test's
     * outputs look up to date.
     */
    @TempDir
    lateinit var dir: File
    lateinit var script: File
    /**
     * Collects every line logged during a test, so tests can assert on warnings and failures that
     * are logged rather than thrown.
     */
    val log = mutableListOf<String>()

    @BeforeEach
    fun setUp() {
        Log.logListener = { log.add(it) }
        Log.statusListener = {}
        // Backdates the script by ten seconds so outputs built during the test are newer than it.
        // dirtyCleanAbort later touches the script to make those outputs stale.
        script = File(File(dir, "boxes").apply { mkdirs() }, "box.foocad").apply { writeText("// the script"); setLastModified(System.currentTimeMillis() - 10_000) }
        File(dir, "profiles/printer").mkdirs()
        File(dir, "profiles/filament").mkdirs()
        // The printer profile supplies bed_shape and the filament profile supplies temperature
        // 215. scadStlGcode checks these values against what models override.
        File(dir, "profiles/printer/p.ini").writeText("bed_shape = 0x0,200x0,200x200,0x200\n")
        File(dir, "profiles/filament/f.ini").writeText("temperature = 215\nfirst_layer_temperature = 215\n")
        SlicerSettings.profilesDirectory = File(dir, "profiles")
        SlicerSettings.printer = FolderPrinter("p", "p", "f", File(dir, "out"), true)
        // postProcessing turns this flag off, so it is set again before every test.
        BuildSettings.scriptsCanAlterGCode = true
    }

    @AfterEach
    fun tearDown() {
        // Log's listeners are global, so they are pointed back at stdout; otherwise later tests
        // would append to this instance's list.
        Log.logListener = { println(it) }
        Log.statusListener = { println(it) }
    }

    /**
     * Reads a value from the slicer's "; name = value" comment lines in the G-code. first throws
     * if the setting is missing.
     */
    private fun gcodeSetting(gcode: File, name: String) = gcode.readLines().first { it.startsWith("; $name = ") }.substringAfter("= ")

    /**
     * Builds the piece's shape, slices it on this thread and returns the output file; the !! fails
     * the test if no file was produced.
     */
    private fun slice(model: Model, piece: String? = null) =
        SlicerTask.action(script, model, model.build(piece), piece, null, null).apply { run() }.outputFile!!

    // Job 3
    @Test
    fun scadStlGcode() {
        val box = Box()
        ScadTask.action(script, box, box.build(), null, null, null).run()
        assertTrue(File(script.parentFile, "box.scad").readText().contains("cube"))
        // The piece name is added to the file name, giving box-lid.scad next to the default
        // box.scad.
        ScadTask.action(script, box, box.build("lid"), "lid", null, null).run()
        assertTrue(File(script.parentFile, "box-lid.scad").exists())
        STLTask.action(script, box, box.build(), null, null, null).run()
        assertTrue(File(script.parentFile, "box.stl").length() > 0)

        // With YES, base's @Slice values reach the G-code: temperature 230 instead of the
        // profile's 215, and perimeters 3.
        BuildSettings.scriptsCanOverrideSlicerSettings = ScriptsCanOverrideSlicerSettings.YES
        var gcode = slice(box, "base")
        assertEquals("box-base.gcode", gcode.name)
        assertEquals("230", gcodeSetting(gcode, "temperature"))
        assertEquals("3", gcodeSetting(gcode, "perimeters"))
        assertEquals("0x0,200x0,200x200,0x200", gcodeSetting(gcode, "bed_shape"))

        log.clear()
        BuildSettings.scriptsCanOverrideSlicerSettings = ScriptsCanOverrideSlicerSettings.SOME
        gcode = slice(box, "base")
        assertEquals("215", gcodeSetting(gcode, "temperature")) // the profile's, not the model's
        assertEquals("3", gcodeSetting(gcode, "perimeters"))
        assertTrue(log.any { it.contains("have been ignored : temperature") })
        assertEquals(230, box.slicerOverrides("base")!!.temperature)

        // With NO, the lid's 0.25 layer height is not used; switching back to YES makes it apply.
        BuildSettings.scriptsCanOverrideSlicerSettings = ScriptsCanOverrideSlicerSettings.NO
        gcode = slice(box, "lid")
        assertFalse(gcodeSetting(gcode, "layer_height") == "0.25")
        BuildSettings.scriptsCanOverrideSlicerSettings = ScriptsCanOverrideSlicerSettings.YES
        assertEquals("0.25", gcodeSetting(slice(box, "lid"), "layer_height"))
    }

    // Job 4
    @Test
    fun print() {
        val box = Box()
        // With sub-folders on, the output keeps the script's folder name: sd/boxes/box.gcode.
        val folderPrinter = FolderPrinter("folder", folder = File(dir, "sd"), useSubFolders = true)
        PrintTask(folderPrinter).action(script, box, box.build(), null, null, null).run()
        assertTrue(File(dir, "sd/boxes/box.gcode").exists())

        // Binds port 0 to get a free port, then closes the socket so the port is free for the
        // server given it next.
        val port = ServerSocket(0).use { it.localPort }
        // The server is given the port, a folder and the API key. Uploads are expected to land in
        // that folder, under the script's folder name.
        octoprint.main(arrayOf("$port", File(dir, "octo").path, "secret"))
        val octo = OctoPrinter("octo", url = "http://localhost:$port", apiKey = "secret")
        PrintTask(octo).action(script, box, box.build(), null, null, null).run()
        // The uploaded file must match the local G-code byte count, since PrintTask also leaves
        // box.gcode beside the script.
        assertEquals(File(script.parentFile, "box.gcode").length(), File(dir, "octo/boxes/box.gcode").length())

        // A wrong key must surface as a TaskException and also be logged, not pass silently.
        octo.apiKey = "wrong"
        val e = assertThrows<TaskException> { PrintTask(octo).action(script, box, box.build(), null, null, null).run() }
        assertTrue(e.message!!.contains("failed"))
        assertTrue(log.any { it.startsWith("Print failed") })
    }

    // Job 5
    @Test
    fun parts() {
        val frame = Frame()
        // Both tasks name their output after the script, not the model, giving box-parts.scad and
        // box-parts.txt.
        PartsTask().action(script, frame, frame.build(), null, null, null).run()
        PartsListTask().action(script, frame, frame.build(), null, null, null).run()
        val scad = File(script.parentFile, "box-parts.scad").readText()
        assertTrue(scad.contains("2 x Batten") && scad.contains("1 x Batten"))
        // Blank lines are dropped. The two remaining lines are one per distinct cut, with the
        // twice-used 300 leg listed first.
        val list = File(script.parentFile, "box-parts.txt").readLines().filter { it.isNotBlank() }
        assertEquals(2, list.size)
        assertTrue(list[0].startsWith("2 x Batten"))
    }

    // Job 6
    @Test
    fun thumbnail() {
        val box = Box()
        // The requested width and height appear in the file name and set the PNG's pixel size.
        val action = ThumbnailTask(64, 48).action(script, box, box.build(), null, null, null)
        action.run()
        assertEquals("box-thumbnail64x48.png", action.outputFile!!.name)
        val image = ImageIO.read(action.outputFile)
        assertEquals(64, image.width)
        assertEquals(48, image.height)
    }

    // Job 7
    @Test
    fun postProcessing() {
        val model = object : WrappedModel(ColourChangeBox()) {}
        val gcode = slice(model)
        val lines = gcode.readLines()
        val change = lines.indexOf("M600 ; change filament")
        assertTrue(lines[change + 1].startsWith("G1 Z1.250"))
        val message = lines.indexOf("M117 twenty seconds")
        // The M117 was inserted after the line found for 20 s. Reparsing the file, that message is
        // now the last line before 20 s is crossed, so its line number equals its index.
        assertEquals(message, GCode(gcode).findTime(20.0)!!.lineNumber) // just before 20 s is crossed
        assertEquals(0.3, model.slicerOverrides(null)!!.layerHeight)

        // With script edits to G-code disabled, postProcess has no effect on the output.
        BuildSettings.scriptsCanAlterGCode = false
        assertFalse(slice(model).readText().contains("M600"))
    }

    // Job 8
    @Test
    fun dirtyCleanAbort() {
        val box = Box()
        // PrintTask slices first, so box.gcode already exists and the separate slicer action
        // starts out clean.
        val action = PrintTask(SlicerSettings.printer!!).action(script, box, box.build(), null, null, null)
        val gcodeAction = SlicerTask.action(script, box, box.build(), null, null, null)
        action.run()
        assertFalse(gcodeAction.isDirty())
        assertTrue(action.isDirty()) // printing is never up to date

        // Making the script newer than its outputs is enough to make the G-code dirty.
        script.setLastModified(System.currentTimeMillis())
        assertTrue(gcodeAction.isDirty())
        gcodeAction.run()
        assertFalse(gcodeAction.isDirty())

        // Changing the global slicer overrides makes the G-code dirty but not the STL, since the
        // STL does not depend on slicer values.
        SlicerSettings.overrideValues = SlicerValues().apply { perimeters = 4 }
        assertTrue(gcodeAction.isDirty())
        assertFalse(STLTask.action(script, box, box.build(), null, null, null).isDirty())
        gcodeAction.run()
        assertFalse(gcodeAction.isDirty())
        // Restores empty overrides so later tests see none.
        SlicerSettings.overrideValues = SlicerValues()

        // Cleaning the G-code action removes box.gcode and box.stl but leaves box.scad.
        gcodeAction.clean()
        assertFalse(File(script.parentFile, "box.gcode").exists())
        assertFalse(File(script.parentFile, "box.stl").exists())
        assertTrue(File(script.parentFile, "box.scad").exists())

        // A slow .scad script, aborted while openscad renders it.
        val slow = File(dir, "slow.scad")
        val source = "minkowski(){ difference(){cube(20,center=true); sphere(12,\$fn=40);} sphere(3,\$fn=30); }\n"
        slow.writeText(source)
        // Uses a plain .scad file with DummyModel, so openscad renders the file itself. The
        // minkowski of a hollowed cube and a sphere gives it enough time to be aborted mid-render.
        val stl = STLTask.action(slow, DummyModel, DummyModel.build(), null, null, null)
        var error: Exception? = null
        // run blocks, so it runs on a worker thread and any exception is kept for the asserts that
        // follow.
        val worker = thread { error = runCatching { stl.run() }.exceptionOrNull() as Exception? }
        // Gives openscad time to start before aborting.
        Thread.sleep(1500)
        stl.abort()
        // Waits at most 10 s. The asserts then require that abort ended the run with a
        // TaskException, left no partial slow.stl and did not touch the source.
        worker.join(10000)
        assertFalse(worker.isAlive)
        assertTrue(error is TaskException)
        assertFalse(File(dir, "slow.stl").exists())
        assertEquals(source, slow.readText())
    }
}
