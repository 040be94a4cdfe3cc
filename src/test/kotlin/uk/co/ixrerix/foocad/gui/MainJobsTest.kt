package uk.co.ixrerix.foocad.gui

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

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
    }

    @Test
    fun newScriptSavedAs() = MainDriver().use { app ->
        app.send("file_new")
        app.send("text ${app.node("StyledTextArea", "FooCADTab")} ${typed(box)}")
        app.send("file_save_as", "choose ${app.file("box.foocad")}")
        assertEquals(box, app.file("box.foocad").readText())
        assertTrue(app.send("dump").contains("FooCADTab \"box.foocad\""))

        app.send("click ${app.node("SubMenu \"Open Recent\"")}")
        assertTrue(app.send("dump").contains("MenuItem \"box.foocad\""))

        app.send("text ${app.node("StyledTextArea", "FooCADTab")} changed")
        assertTrue(app.send("dump").contains("FooCADTab \"* box.foocad\""))
        val dump = app.send("tab_close", "dump")
        assertTrue(dump.contains("stage \"Close unsaved tab?\""))
        for (button in listOf("Save", "Cancel", "Discard")) assertTrue(dump.contains("Button \"$button\""), button)
    }

    @Test
    fun scriptWithAnError() = MainDriver().use { app ->
        app.file("box.foocad").writeText(box.replace("Cube(5.0)", "Cube(5.0, \"x\")"))
        app.send("file_open", "choose ${app.file("box.foocad")}", "wait")
        assertTrue(app.output.contains("box.foocad : "))
        app.send("jump_to_error")
        assertTrue(app.send("dump").contains("caret 5:"))

        app.send("text ${app.node("StyledTextArea", "FooCADTab")} ${typed(box)}", "file_save", "wait")
        val dump = app.send("dump")
        assertTrue(dump.contains("jump_to_error") || !dump.contains("Label \"box.foocad"))
        assertTrue(dump.contains("ChoiceBox \"<Default>\" of [\"<Default>\", \"lid\"]"))
    }

    @Test
    fun builds() = MainDriver().openBox().use { app ->
        app.send("build_scad", "build_stl", "build_gcode", "wait")
        for (name in listOf("box.scad", "box.stl", "box.gcode")) assertTrue(app.file(name).exists(), name)

        val pieces = app.node("ChoiceBox")
        app.send("select $pieces 1", "build_scad", "wait")
        assertTrue(app.file("box-lid.scad").exists())

        app.file("box.scad").delete()
        app.send("select $pieces 0", "build_scad", "wait")
        assertTrue(app.file("box.scad").exists())
        assertFalse(app.home.list()!!.any { it.contains("Default") })
    }

    @Test
    fun scadAndStlFiles() = MainDriver().use { app ->
        val scad = app.file("a.scad").apply { writeText("cube(5);\n") }
        app.send("file_open", "choose $scad", "build_stl", "wait")
        assertEquals("cube(5);\n", scad.readText())
        assertTrue(app.file("a.stl").readText().startsWith("solid"))

        app.send("file_open", "choose ${app.file("a.stl")}")
        assertTrue(app.send("dump").contains("STLTab \"a.stl\""))
        app.file("b.stl").writeBytes(ByteArray(84))
        app.send("file_open", "choose ${app.file("b.stl")}")
        val area = app.node("StyledTextArea \"<Binary File>\"")
        assertTrue(app.send("text $area x").contains("can't text"))
        assertTrue(app.send("dump").contains("STLTab \"b.stl\""))
    }
}
