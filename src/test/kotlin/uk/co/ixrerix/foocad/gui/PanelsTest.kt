/*
 * Drives the running program through MainDriver's text commands to check the slicer settings
 * dialog and the pieces, job queue, node inspector and customiser panels. Each test opens a
 * script, sends commands, and changes controls found by a node pattern plus an anchor pattern. It
 * then judges the result by the text that "dump" returns, by the program's output or by the files
 * a build writes. Where a test starts a second MainDriver on the same home, it checks that what
 * the first run saved is read back.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The jobs of the Slicer Settings dialog, the Pieces, Job Queue, Node Inspector and Customiser docks, and the
 * customiser tool bar (issue 12), through the program's own start and its text driver.
 */
class PanelsTest {

    /**
     * A fresh temp directory for each instance, given to every MainDriver the instance starts, so
     * drivers started one after another in a test share saved settings.
     */
    private val home: File = Files.createTempDirectory("foocad-home").toFile()

    /**
     * Writes the script under the driver's files, then sends file_open, a choose command with its
     * path and a wait. It returns the driver so a use block can follow.
     */
    private fun MainDriver.open(name: String, text: String): MainDriver {
        file(name).writeText(text)
        send("file_open", "choose ${file(name)}", "wait")
        return this
    }

    /**
     * Box has one custom field, width 10.0, and one piece, lid; the pieces and customiser tests
     * look for these names.
     */
    private fun MainDriver.openBox() = open("box.foocad", "class Box : Model {\n    @Custom(\"The width\")\n    var width = 10.0\n\n" +
        "    override fun build(): Shape3d = Cube(width)\n\n    @Piece\n    fun lid(): Shape3d = Cube(5.0)\n}\n")

    /**
     * The dump, once it matches pattern (within a minute), without waiting for the jobs.
     */
    private fun MainDriver.dumpMatching(pattern: String): String {
        // Kept outside the loop so the failure message shows the last dump seen.
        var dump = ""
        // 300 tries with 200 ms pauses come to about a minute, plus the time each dump takes.
        repeat(300) {
            dump = send("dump")
            if (Regex(pattern).containsMatchIn(dump)) return dump
            Thread.sleep(200)
        }
        throw AssertionError("no $pattern in\n$dump")
    }

    @Test
    fun slicerSettings() {
        // A non-numeric layer height must keep the dialog open with an error label, while valid
        // values close it and reach the next G-code build.
        MainDriver(home).openBox().use { app ->
            app.send("build_gcode", "wait", "settings_slicer")
            app.textIn("FormRow \"layerHeight\"", "thick")
            app.clickOn("Button \"Ok\"", "stage \"Slicer Settings\"")
            assertTrue(app.send("dump").contains("stage \"Slicer Settings\"") && app.output.contains("Label \"Not a number : layerHeight\""))
            app.textIn("FormRow \"layerHeight\"", "0.25")
            app.selectIn("ChoiceBox", "FormRow \"supportMaterial\"", 1)
            app.clickOn("Button \"Ok\"", "stage \"Slicer Settings\"")
            assertFalse(app.send("dump").contains("stage \"Slicer Settings\""))
            app.send("build_gcode", "wait", "view_slicer_properties")
            val gcode = app.file("box.gcode").readText()
            assertTrue(gcode.contains("; layer_height = 0.25") && gcode.contains("; support_material = 1"))
            // The dump writes newlines inside a label as the two characters backslash and n, hence
            // the doubled escapes.
            assertTrue(app.send("dump").contains("# Overrides (Slicer Settings)\\nlayer-height = 0.25\\nsupport-material = \\n"))
        }
        // A second driver on the same home must show the values the first run saved.
        MainDriver(home).use { app ->
            val dump = app.send("settings_slicer", "dump")
            assertTrue(Regex("\"layerHeight\"\\n.*TextField \"0.25\"").containsMatchIn(dump), dump)
            assertTrue(Regex("\"supportMaterial\"\\n.*ChoiceBox \"true\"").containsMatchIn(dump), dump)
        }
    }

    @Test
    fun piecesDock() = MainDriver(home).openBox().use { app ->
        app.send("dock_pieces")
        // Index 1 is lid; the build then writes box-lid.scad and the tool bar's choice box follows
        // the list.
        app.selectIn("ListView", "PiecesDock", 1)
        assertTrue(app.send("build_scad", "wait", "dump").contains("ChoiceBox \"lid\" of [\"<Default>\", \"lid\"]"))
        assertTrue(app.file("box-lid.scad").exists())
        // Choosing index 0 in the tool bar moves the list back to <Default>, so the two stay in
        // step both ways.
        app.selectIn("ChoiceBox \"lid\"", "ToolBar", 0)
        assertTrue(app.send("dump").contains("ListView \"<Default>\" of [\"<Default>\", \"lid\"]"))
        // A new OpenSCAD file has no pieces, so only <Default> is left.
        app.send("file_new_scad")
        assertTrue(app.send("dump").contains("ListView \"<Default>\" of [\"<Default>\"]"))
    }

    @Test
    fun jobQueue() = MainDriver(home).open("slow.foocad", "class Slow : Model {\n" +
        "    override fun build(): Shape3d { Thread.sleep(60000); return Cube(1.0) }\n}\n").use { app ->
        app.send("view_job_queue", "build_scad", "build_stl")
        // Slow's build sleeps 60 s, so the first job is still running while the second waits below
        // it.
        app.dumpMatching("Label \"Build slow.foocad \\(running\\)\"\\n.*Label \"Build slow.foocad\"\\n")
        app.send("job_stop")
        // After the first stop, one running job is left directly under the dock.
        app.dumpMatching("JobQueueDock \"Job Queue\"\\n.*VBox\\n.*Label \"Build slow.foocad \\(running\\)\"\\n.*NodeInspectorDock")
        app.send("job_stop")
        // After the second stop the dock's box is empty.
        assertTrue(app.dumpMatching("JobQueueDock \"Job Queue\"\\n.*VBox\\n.*NodeInspectorDock").contains("Build of slow.foocad stopped"))
    }

    @Test
    fun nodeInspector() = MainDriver(home).use { app ->
        val nested = Regex("(?m)^( +)\\d+ TreeItem - \"ToolBar \"\\n\\1  \\d+ TreeItem \"Button \\\\\"New FooCAD Script\\\\\"\"$")
        assertTrue(nested.containsMatchIn(app.send("node_inspector", "dump")))
        // Sent again, the command is followed by a dump without the new tab's tree item, which
        // shows up only when the inspector is opened once more.
        app.send("node_inspector")
        app.openBox()
        assertFalse(app.send("dump").contains("TreeItem \"FooCADTab"))
        assertTrue(app.send("node_inspector", "dump").contains("TreeItem - \"FooCADTab \\\"box.foocad\\\"\""))
    }

    @Test
    fun customiser() = MainDriver(home).openBox().use { app ->
        assertTrue(Regex("FormRow \"width\"\\n.*TextField \"10.0\"").containsMatchIn(app.send("view_customiser", "dump")))
        app.textIn("FormRow \"width\"", "20")
        app.send("build_scad", "wait")
        assertTrue(app.file("box.scad").readText().contains("cube( [20,20,20] )"))
        // Kept across a recompile, and set again before the next build.
        app.send("text ${app.node("StyledTextArea", "FooCADTab")} ${app.file("box.foocad").readText().replace("\n", "\\n")}// saved\\n")
        app.send("file_save", "wait")
        app.textIn("FormRow \"width\"", "30")
        app.send("build_scad", "wait")
        assertTrue(app.file("box.scad").readText().contains("cube( [30,30,30] )"))

        // A custom name is added to the output name, so the build writes box-big.scad.
        app.textIn("Label \"Custom Name\"", "big")
        app.send("build_scad", "wait")
        assertTrue(app.file("box-big.scad").exists())
        assertTrue(app.send("view_customiser_toolbar", "dump").contains("ToolBar [hidden]\n"))
        app.send("settings_general")
        assertTrue(Regex("\"Show Customiser Toolbar\"\\n.*\\n.*CheckBox \\[ ]").containsMatchIn(app.send("dump")))
        app.send("close")

        // A script with no custom fields leaves the dock with an empty FormGrid right before the
        // TabPane.
        app.open("plain.foocad", "class Plain : Model {\n    override fun build(): Shape3d = Cube(1.0)\n}\n")
        assertTrue(Regex("CustomiserDock \"Customiser\"\\n.*FormGrid\\n.*TabPane").containsMatchIn(app.send("dump")))
    }
}
