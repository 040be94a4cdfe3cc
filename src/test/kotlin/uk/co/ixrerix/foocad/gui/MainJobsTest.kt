/*
 * Starts the whole program in a fresh temporary home for each test, through MainDriver, and works
 * the menus, tabs, builds, settings and file commands of the main window with text commands.
 * `send` returns the program's reply. `node` finds a node's number in a dump by a pattern that
 * comes after an anchor pattern, and `act` applies a command to that number. The tests assert on
 * the dump text, on the files the program writes, and on the logs of fake programs put first on
 * PATH. openBox writes and opens a two-piece script, which most tests start from.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import uk.co.ixrerix.glok.action.Action

/**
 * The jobs of the main window, each driven through the program's text driver as a user would.
 */
class MainJobsTest {

    private val box = """
        class Box : Model {
            override fun build(): Shape3d = Cube(10.0)

            @Piece
            fun lid(): Shape3d = Cube(5.0)
        }
    """.trimIndent()

    /**
     * The text for the driver's `text` command, which reads "\n" as a new line.
     */
    private fun typed(text: String) = text.replace("\n", "\\n")

    /**
     * Returns the driver so a test can chain .use onto it.
     */
    private fun MainDriver.openBox(): MainDriver {
        file("box.foocad").writeText(box)
        send("file_open", "choose ${file("box.foocad")}", "wait")
        return this
    }

    @Test
    fun start() = MainDriver().use { app ->
        val dump = app.send("dump")
        for (menu in listOf("File", "Edit", "View", "Build", "Settings", "Extensions", "Docks", "Help")) {
            assertTrue(dump.contains("Menu \"$menu\""), menu)
        }
        assertTrue(dump.contains("ToolBar"))
        for (dock in listOf("Places", "Extensions", "Log", "Model Extensions")) {
            assertTrue(dump.contains("Dock \"$dock\""), dock)
        }
        assertTrue(dump.contains("TabPane []"))
        assertTrue(app.output.contains("Loaded extensions"))

        // Each action has its own name and its own key combination.
        val actions = FoocadActions::class.java.declaredFields.filter { it.type == Action::class.java }
            .map { it.isAccessible = true; it.get(FoocadActions) as Action }.distinct()
        // Fields holding the same Action are counted once, so equal sizes mean no two distinct
        // actions share a name.
        assertEquals(actions.size, actions.map { it.name }.distinct().size)
        // Actions without a key combination are left out, so only the combinations that exist must
        // be unique.
        val keys = actions.mapNotNull { it.keyCombination }
        assertEquals(keys.size, keys.distinct().size)
    }

    @Test
    fun newScriptSavedAs() = MainDriver().use { app ->
        app.send("file_new")
        // The area is the first StyledTextArea after the FooCADTab line of the dump.
        app.send("text ${app.node("StyledTextArea", "FooCADTab")} ${typed(box)}")
        app.send("file_save_as", "choose ${app.file("box.foocad")}")
        assertEquals(box, app.file("box.foocad").readText())
        assertTrue(app.send("dump").contains("FooCADTab \"box.foocad\""))

        // Clicking File and then its Open Recent sub-menu puts the recent files into the dump.
        app.act("click", "Menu \"File")
        app.act("click", "SubMenu \"Open Recent")
        assertTrue(app.send("dump").contains("MenuItem \"box.foocad\""))

        app.send("text ${app.node("StyledTextArea", "FooCADTab")} changed")
        // The "* " prefix on the tab title marks unsaved changes.
        assertTrue(app.send("dump").contains("FooCADTab \"* box.foocad\""))
        val dump = app.send("tab_close", "dump")
        assertTrue(dump.contains("stage \"Close unsaved tab?\""))
        for (button in listOf("Save", "Cancel", "Discard")) assertTrue(dump.contains("Button \"$button\""), button)

        // Closing the window asks too: Cancel keeps it open, Discard closes it.
        app.act("click", "Button \"Cancel")
        // The first close request is cancelled, so the window stays open; the second is discarded,
        // so the window goes.
        app.send("close")
        app.act("click", "Button \"Cancel")
        assertTrue(app.send("dump").contains("stage \"FooCAD\""))
        app.send("close")
        app.act("click", "Button \"Discard")
        assertFalse(app.send("dump").contains("stage \"FooCAD\""))
        // Discarding keeps the file as it was last saved, without the "changed" text.
        assertEquals(box, app.file("box.foocad").readText())
    }

    @Test
    fun scriptWithAnError() = MainDriver().use { app ->
        app.file("box.foocad").writeText(box.replace("Cube(5.0)", "Cube(5.0, \"x\")"))
        app.send("file_open", "choose ${app.file("box.foocad")}", "wait")
        assertTrue(app.output.contains("box.foocad : "))
        app.send("jump_to_error")
        // Caret rows count from 0, so row 4 is the fifth line, the one declaring lid().
        assertTrue(app.send("dump").contains(Regex("StyledTextArea .* caret 4:\\d+")))

        app.send("text ${app.node("StyledTextArea", "FooCADTab")} ${typed(box)}", "file_save", "wait")
        val dump = app.send("dump")
        // Once the script is fixed and saved, the status label is empty.
        assertTrue(dump.contains(Regex("\\d+ Label \"\"\n")))
        assertTrue(dump.contains("ChoiceBox \"<Default>\" of [\"<Default>\", \"lid\"]"))
    }

    @Test
    fun builds() = MainDriver().openBox().use { app ->
        app.send("build_scad", "build_stl", "build_gcode", "wait")
        for (name in listOf("box.scad", "box.stl", "box.gcode")) assertTrue(app.file(name).exists(), name)

        // Index 1 is "lid", which builds box-lid.scad; index 0 is the default piece, which builds
        // plain box.scad.
        val pieces = app.node("ChoiceBox \"<Default>")
        app.send("select $pieces 1", "build_scad", "wait")
        assertTrue(app.file("box-lid.scad").exists())

        app.file("box.scad").delete()
        app.send("select $pieces 0", "build_scad", "wait")
        assertTrue(app.file("box.scad").exists())
        // The default piece adds no "Default" to any file name.
        assertFalse(app.home.list()!!.any { it.contains("Default") })
    }

    @Test
    fun svgBesideScriptAndOutOfDate() = MainDriver().use { app ->
        app.file("sub/drawing.svg").apply { parentFile.mkdirs() }
            .writeText("<svg xmlns=\"http://www.w3.org/2000/svg\"><rect width=\"10\" height=\"10\"/></svg>")
        app.file("sub/box.foocad").writeText(
            "class Box : Model { override fun build(): Shape3d = SVGParser().parseFile(\"drawing.svg\").shapes.values.first().extrude(2.0) }"
        )
        app.send("file_open", "choose ${app.file("sub/box.foocad")}", "wait", "build_gcode", "wait")
        assertTrue(app.file("sub/box.gcode").exists())
        // A second build with no changes reports the gcode as up to date instead of building it.
        assertTrue(app.send("build_gcode", "wait", "dump").contains("Label \"box.gcode is up to date\""))
        // Whether scripts can alter the gcode changes what it is made from.
        app.send("settings_general")
        // Selects tab 1 of the settings TabPane that begins with "Slicer Setup".
        app.act("select", "TabPane \\[\"Slicer Setup", "1")
        app.act("click", "CheckBox", after = "FormRow \"Scripts can alter")
        app.send("close")
        // After the setting flips, the same gcode counts as out of date and is built again.
        assertTrue(app.send("build_gcode", "wait", "dump").contains("Label \"Built box.gcode\""))
    }

    @Test
    fun scadAndStlFiles() = MainDriver().use { app ->
        val scad = app.file("a.scad").apply { writeText("cube(5);\n") }
        app.send("file_open", "choose $scad", "build_stl", "wait")
        // Building an STL from a plain .scad file leaves the .scad untouched.
        assertEquals("cube(5);\n", scad.readText())
        // The STL is written as text, starting with "solid".
        assertTrue(app.file("a.stl").readText().startsWith("solid"))

        app.send("file_open", "choose ${app.file("a.stl")}", "build_scad", "wait")
        assertTrue(app.send("dump").contains("STLTab \"a.stl\""))
        assertEquals("cube(5);\n", scad.readText())
        // Opened as a binary file, b.stl shows "<Binary File>" in both halves of the split, and
        // neither text area accepts typing.
        app.file("b.stl").writeBytes(ByteArray(84))
        app.send("file_open", "choose ${app.file("b.stl")}", "view_split_horizontal")
        for (area in Regex("(\\d+) StyledTextArea \"<Binary File>\"").findAll(app.send("dump")).map { it.groupValues[1] }) {
            assertTrue(app.send("text $area x").contains("can't text"))
        }
        assertTrue(app.send("dump").contains("STLTab \"b.stl\""))
    }

    @Test
    fun printAndUpload() {
        // Port 0 lets the system choose a free port, and the socket is closed again before the
        // test server takes that port.
        val port = java.net.ServerSocket(0).use { it.localPort }
        val printed = kotlin.io.path.createTempDirectory("octoprint").toFile()
        // The test server is started with the port, the folder where uploads are stored, and the
        // key "KEY".
        octoprint.main(arrayOf("$port", printed.path, "KEY"))
        MainDriver().openBox().use { app ->
            fun settings(block: () -> Unit) {
                app.send("settings_general")
                app.act("select", "TabPane \\[\"Slicer Setup", "3")
                block()
                app.send("close")
            }
            fun text(after: String, value: String) = app.send("text ${app.node("TextField", after)} $value")
            settings {
                app.act("click", "Button \"Add Folder")
                text("FormRow \"Folder", app.file("printer").path)
            }
            // Only the printer chosen in the tool bar, whose profiles slice the gcode, gets it.
            fun choosePrinter() = app.act("select", "ChoiceBox \"<No Printer>", "0")
            // With no printer chosen in the tool bar, printing writes nothing into the printer
            // folder.
            app.send("file_print", "wait")
            assertFalse(app.file("printer/box.gcode").exists())
            choosePrinter()
            app.send("file_print", "wait")
            assertTrue(app.file("printer/box.gcode").exists())

            settings {
                // Selects the folder printer, removes it, and adds an OctoPrint printer with a
                // wrong key.
                app.act("select", "ListView", "0")
                app.act("click", "Button \"Remove")
                app.act("click", "Button \"Add OctoPrint")
                text("FormRow \"URL", "http://localhost:$port")
                text("FormRow \"API Key", "WRONG")
            }
            // The printer list changed, so the choice in the tool bar is made again.
            choosePrinter()
            app.send("file_upload", "wait")
            assertTrue(app.output.contains("Upload to OctoPrint failed"))

            settings {
                app.act("select", "ListView", "0")
                text("FormRow \"API Key", "KEY")
            }
            app.send("file_upload", "wait")
            // With the right key, the upload lands in the server's folder, under a folder named
            // after the home folder.
            assertTrue(File(printed, "${app.home.name}/box.gcode").exists())
        }
    }

    @Test
    fun generatedFiles() = MainDriver().openBox().use { app ->
        app.send("view-scad", "wait")
        assertTrue(app.send("dump").contains("ScadTab \"box.scad\""))
        // Tab 0 is the script tab; the view commands act from it, so the tests go back to it each
        // time.
        fun backToScript() = app.act("select", "TabPane", "0")
        backToScript()
        app.send("view-stl", "wait")
        assertTrue(app.send("dump").contains("STLTab \"box.stl\""))
        backToScript()
        app.fakeProgram("xdg-open")
        // The fake xdg-open logs its arguments, which must contain the gcode path.
        app.send("open-gcode", "wait")
        assertTrue(app.fakeLog("xdg-open").contains(app.file("box.gcode").path))

        app.send("build_parts", "build_bom", "wait", "view_parts_list", "wait")
        assertTrue(app.send("dump").contains("ScadTab \"box-parts.scad\""))
        backToScript()
        app.send("view_bom", "wait")
        assertTrue(app.send("dump").contains("PlainTextTab \"box-parts.txt\""))
        backToScript()
        app.send("view_slicer_properties")
        assertTrue(app.send("dump").contains("# Overrides of the model"))
        backToScript()
        // Cleaning removes every generated file listed below and keeps the script.
        app.send("file_clean")
        assertTrue(app.file("box.foocad").exists())
        for (name in listOf("box.scad", "box.stl", "box.gcode", "box-parts.scad")) assertFalse(app.file(name).exists(), name)
    }

    @Test
    fun editAndFileCommands() = MainDriver().openBox().use { app ->
        // Loading the file is not an undoable step.
        assertTrue(app.send("edit_undo").contains("edit_undo is disabled"))
        // The area is the first StyledTextArea after the FooCADTab line of the dump.
        val area = app.node("StyledTextArea", "FooCADTab")
        app.send("text $area one\\ntwo\\nthree", "edit_undo")
        assertTrue(app.send("dump").contains("StyledTextArea \"class Box"))
        app.send("edit_redo", "edit_goto")
        app.act("text", "TextField", "3", "stage \"Go to Line")
        app.act("click", "Button \"Ok")
        assertTrue(app.send("dump").contains("StyledTextArea \"one\\ntwo\\nthree\" caret 2:0"))

        app.send("show_replace")
        // The first TextField in the FindBar holds the search text, and the first TextField after
        // the Next button holds the replacement.
        app.act("text", "TextField", "two", "FindBar")
        app.act("text", "TextField", "2", "Button \"Next")
        app.act("click", "Button \"Replace All")
        assertTrue(app.send("dump").contains("StyledTextArea \"one\\n2\\nthree\""))

        app.send("view_split_horizontal")
        // After the split, neither view of the text is hidden.
        assertFalse(Regex("StyledTextArea \"one.*hidden").containsMatchIn(app.send("dump")))

        for (menu in listOf("Menu \"Help", "SubMenu \"Colors", "SubMenu \"Reds", "MenuItem \"Red\"")) app.act("click", menu)
        // The chosen colour name is written into the text in quotes, which appear escaped in the
        // dump.
        assertTrue(app.send("dump").contains("\\\"Red\\\""))

        // After saving, duplicating the tab and closing both copies, reopening brings back one tab
        // only.
        app.send("file_save", "wait", "tab_duplicate", "tab_close", "tab_close", "tab_reopen", "wait")
        assertTrue(app.send("dump").contains("TabPane [*\"box.foocad\"]"))
        app.fakeProgram("xdg-open")
        app.fakeProgram("x-terminal-emulator")
        app.send("file_browse", "file_terminal")
        // The fake programs log their working folder first and then their arguments: xdg-open gets
        // the home folder as its argument, and the terminal gets none.
        assertEquals("${app.home} ${app.home}\n", app.fakeLog("xdg-open"))
        assertEquals("${app.home} \n", app.fakeLog("x-terminal-emulator"))

        app.send("file_copy")
        app.act("text", "TextField \"box", "copy")
        app.act("click", "Button \"Copy")
        assertTrue(app.file("copy.foocad").exists())
        app.send("file_rename")
        app.act("text", "TextField \"copy", "renamed")
        app.act("click", "Button \"Rename")
        assertTrue(app.file("renamed.foocad").exists() && !app.file("copy.foocad").exists())
        assertTrue(app.send("dump").contains("FooCADTab \"renamed.foocad\""))
        // Deleting the file also closes its tab.
        app.send("file_delete")
        app.act("click", "Button \"Delete")
        assertFalse(app.file("renamed.foocad").exists())
        assertFalse(app.send("dump").contains("Tab \"renamed.foocad\""))
    }

    @Test
    fun stopJob() = MainDriver().use { app ->
        app.file("slow.foocad").writeText("class Slow : Model { override fun build(): Shape3d { Thread.sleep(60000); return Cube(1.0) } }")
        // build_scad is sent without a following wait, so the build is still sleeping when
        // job_stop arrives two seconds later.
        app.send("file_open", "choose ${app.file("slow.foocad")}", "wait", "build_scad")
        Thread.sleep(2000)
        app.send("job_stop", "wait")
        assertTrue(app.output.contains("Build of slow.foocad stopped"))
        assertFalse(app.file("slow.scad").exists())
    }
}
