/*
 * Starts the whole program as a separate process through MainDriver, with a scratch home folder
 * and a project folder inside it, and works the Places, Extensions, Log and Model Extensions docks
 * the way a user would, through clicks, pop-up menus and dialog fields. Each test checks the
 * effect twice: in the files on disk and in the program's text dump of its node tree. The file
 * watchers and worker threads report after a delay, so checks on the tree go through awaitDump,
 * which polls until a pattern appears or disappears. JUnit gives each test a new instance and
 * therefore a new home, and `use` closes the program when the test ends.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * The jobs of the docks and the file dialogs (issue "Settings dialog, docks and file dialogs work"), through the
 * program's own start and its text driver.
 */
class DocksTest {

    /**
     * MainDriver sets user.home and HOME to this folder, so the program's own .foocad folder,
     * extensions included, lives inside it.
     */
    private val home: File = Files.createTempDirectory("foocad-home").toFile()
    private val project = File(home, "proj").apply { mkdirs() }

    /**
     * The class takes its name from the file name, and its build() returns the given shape
     * expression.
     */
    private fun script(name: String, shape: String = "Cube(10.0)") =
        File(project, "$name.foocad").writeText("class $name : Model {\n    override fun build(): Shape3d = $shape\n}\n")

    /**
     * Waits until the dump matches (or no longer matches) pattern, as file watchers and threads report late.
     */
    private fun MainDriver.awaitDump(pattern: String, present: Boolean = true): String {
        // The deadline is 60 seconds. When it passes, the last dump is returned anyway, so the
        // caller's assertion fails with that dump as its message.
        val end = System.currentTimeMillis() + 60_000
        while (true) {
            val dump = send("wait", "dump")
            // With present false, the loop waits for the pattern to go away instead of to appear.
            if (Regex(pattern).containsMatchIn(dump) == present || System.currentTimeMillis() > end) return dump
            Thread.sleep(500)
        }
    }

    /**
     * Each field is found by the label of its FormRow, and the button is looked up only within the
     * stage that has the given title.
     */
    private fun MainDriver.dialog(title: String, button: String, vararg fields: Pair<String, String>) {
        for ((row, value) in fields) textIn("FormRow \"$row\"", value)
        clickOn("Button \"$button\"", "stage \"$title\"")
    }

    @Test
    fun placesDock() = MainDriver(home).use { app ->
        script("box")
        // "Cub" does not compile, which gives the recursive check its one error.
        script("bad", "Cub(10.0)")
        // These empty derived files sit beside box.foocad so that Rename and Clean Intermediate
        // Files have something to act on.
        for (name in listOf("box.scad", "box-lid.stl", "box.md")) File(project, name).writeText("")
        // In the dump, a collapsed tree item shows "+" and an expanded one shows "-"; the "+" is
        // escaped because the pattern is a regex.
        app.clickOn("TreeItem \\+ \"${home.name}\"")
        app.clickOn("TreeItem \\+ \"proj\"")

        app.popupOn("TreeItem - \"proj\"")
        app.clickOn("MenuItem \"New FooCAD Script")
        app.dialog("New FooCAD Script", "Ok", "Name" to "lid")
        assertTrue(File(project, "lid.foocad").readText().startsWith("class lid : Model {"))
        app.popupOn("TreeItem - \"proj\"")
        app.clickOn("MenuItem \"New Feather Script")
        app.dialog("New Feather Script", "Ok", "Name" to "util")
        assertEquals("class util {\n}\n", File(project, "util.feather").readText())
        // Both new scripts open as tabs, and the star is on util.feather, the one made last.
        assertTrue(app.send("dump").contains("TabPane [\"lid.foocad\", *\"util.feather\"]"))

        app.popupOn("TreeItem - \"${home.name}\"")
        // Running the check from the home item covers the project below it. The count of 3 matches
        // the three .foocad scripts then in the project.
        app.clickOn("MenuItem \"Check Scripts Recursively")
        app.awaitOutput("files checked.")
        assertTrue(app.output.contains("Failed to compile : ${File(project, "bad.foocad")}"))
        assertTrue(app.output.contains("3 files checked. 1 errors."))
        // The script that failed opens in a tab, which can happen after the check prints its
        // summary.
        assertTrue(app.awaitDump("FooCADTab \"bad.foocad\"").contains("FooCADTab \"bad.foocad\""))

        // Rename: OK is disabled while nothing would change, or while the folder is not found.
        app.popupOn("TreeItem \"box.foocad\"")
        app.clickOn("MenuItem \"Rename")
        assertTrue(app.send("dump").contains("Button \"Rename\" [disabled]"))
        app.textIn("FormRow \"Folder\"", "/nowhere")
        assertTrue(Regex("Label \"Folder not found\"\\n").containsMatchIn(app.send("dump")))
        app.textIn("FormRow \"Folder\"", project.path)
        // Clicking the check box in box.md's row keeps that file out of the rename, so box.md
        // keeps its name while box.scad and box-lid.stl become crate.scad and crate-lid.stl.
        app.clickOn("CheckBox", "FormRow \"box.md\"")
        app.dialog("Rename File", "Rename", "Name" to "crate")
        assertEquals(listOf("bad.foocad", "box.md", "crate-lid.stl", "crate.foocad", "crate.scad", "lid.foocad", "util.feather"),
            project.list()!!.sorted())

        // The tree learns of the rename from the file watcher, so the test waits for it before
        // opening a menu on the new name.
        app.awaitDump("TreeItem \"crate.foocad\"")
        app.popupOn("TreeItem \"crate.foocad\"")
        app.clickOn("MenuItem \"Copy")
        app.dialog("Copy File", "Copy", "Name" to "crate2")
        assertTrue(File(project, "crate2.foocad").exists() && app.send("dump").contains("FooCADTab \"crate2.foocad\""))
        app.awaitDump("TreeItem \"crate2.foocad\"")
        app.popupOn("TreeItem \"crate2.foocad\"")
        app.clickOn("MenuItem \"Delete")
        app.clickOn("Button \"Delete\"", "stage \"Delete File\"")
        assertFalse(File(project, "crate2.foocad").exists())

        app.popupOn("TreeItem - \"proj\"")
        // This removes crate.scad and crate-lid.stl and leaves the scripts and box.md alone.
        app.clickOn("MenuItem \"Clean Intermediate Files\"")
        assertEquals(listOf("bad.foocad", "box.md", "crate.foocad", "lid.foocad", "util.feather"), project.list()!!.sorted())
    }

    @Test
    fun extensionsDock() = MainDriver(home).use { app ->
        app.popupOn("ScriptExtensionsItem")
        app.clickOn("MenuItem \"New Script Extension")
        // The package name becomes the folder name under home/.foocad/extensions, and the first
        // version folder is v1.
        app.dialog("New Script Extension", "Ok", "Package Name" to "com.example.gears", "Extension Name" to "Gears")
        val version = File(home, ".foocad/extensions/com.example.gears/v1")
        assertTrue(File(version, "Gears.feather").exists())
        app.awaitDump("ScriptExtensionItem \\+ \"Gears\"")
        app.clickOn("ScriptExtensionItem \\+ \"Gears\"")
        app.clickOn("ScriptVersionItem \\+ \"v1\"")
        // Only one dialog follows the loop, and it names the example Gear1, while the diagram is
        // made as GearsDiagram.foocad without asking.
        for (item in listOf("Add help.txt", "Add Diagram", "Add Example")) {
            app.popupOn("ScriptVersionItem - \"v1\"")
            app.clickOn("MenuItem \"$item\"")
        }
        app.dialog("New FooCAD Script", "Ok", "Name" to "Gear1")
        assertTrue(File(version, "help.txt").exists() && File(version, "examples/GearsDiagram.foocad").exists())
        assertTrue(File(version, "examples/Gear1.foocad").exists())
        // Each added file opens as a tab, and the star is on the last one, Gear1.foocad.
        assertTrue(app.send("dump").contains("[\"help.txt\", \"GearsDiagram.foocad\", *\"Gear1.foocad\"]"))

        // Files created or deleted on disk appear in, and leave, the expanded tree; a double-click opens one.
        File(version, "notes.txt").writeText("")
        assertTrue(app.awaitDump("FileItem \"notes.txt\"").contains("FileItem \"notes.txt\""))
        File(version, "notes.txt").delete()
        assertFalse(app.awaitDump("FileItem \"notes.txt\"", false).contains("FileItem \"notes.txt\""))
        // The dot matches either "+" or "-", so the examples folder is found whether it is
        // expanded or not.
        assertTrue(app.send("dump").contains(Regex("Item . \"examples\"")))
        File(version, "examples").deleteRecursively()
        assertFalse(app.awaitDump("Item . \"examples\"", false).contains(Regex("Item . \"examples\"")))
        // Two clicks in a row make the double-click that opens Gears.feather in a selected tab.
        app.clickOn("FileItem \"Gears.feather\"")
        app.clickOn("FileItem \"Gears.feather\"")
        assertTrue(app.send("dump").contains("*\"Gears.feather\"]"))

        // The fake terminal comes first on the program's PATH and logs its working folder ahead of
        // its arguments, so a log that starts with the version path means the terminal was started
        // in that folder.
        app.fakeProgram("x-terminal-emulator")
        app.popupOn("ScriptVersionItem - \"v1\"")
        app.clickOn("MenuItem \"Terminal\"")
        assertTrue(app.fakeLog("x-terminal-emulator").startsWith(version.path), app.fakeLog("x-terminal-emulator"))

        app.clickOn("Menu \"Extensions\"")
        app.clickOn("SubMenu \"Gears\"")
        // This writes Gears.api beside the source, and the file then opens as the selected tab.
        app.clickOn("MenuItem \"API\"")
        assertTrue(File(version, "Gears.api").exists())
        assertTrue(app.awaitDump("FileItem \"Gears.api\"").contains("*\"Gears.api\"]"))

        app.popupOn("ScriptVersionItem - \"v1\"")
        // Once the package is excluded, an ExcludedDirectoriesItem appears, and the dump also
        // carries "Directory for version 'v1' not found".
        app.clickOn("MenuItem \"Exclude this package\"")
        var dump = app.awaitDump("ExcludedDirectoriesItem")
        assertTrue(dump.contains("Directory for version 'v1' not found"), dump)
        app.clickOn("ExcludedDirectoriesItem \\+")
        app.popupOn("ExcludedDirectoryItem")
        app.clickOn("MenuItem \"Reinstate\"")
        // After Reinstate, both the excluded item and the not-found message are gone.
        dump = app.awaitDump("ExcludedDirectoriesItem", false)
        assertFalse(dump.contains("ExcludedDirectoriesItem") || dump.contains("not found"), dump)
    }

    @Test
    fun logPostProcessingToggleAndStatus() {
        // Alpha and Beta are model extensions that return the model unchanged; Gamma is a shape
        // extension that moves by 5 along x. All three are written before the program starts, so
        // they load at startup.
        for (name in listOf("Alpha", "Beta")) {
            File(home, ".foocad/extensions/com.example.${name.lowercase()}/${name}Extension.feather")
                .apply { parentFile.mkdirs() }
                .writeText("package com.example.${name.lowercase()}\n\nclass ${name}Extension : AbstractModelExtension( \"$name\" ) {\n" +
                    "    override fun process( model : Model ) : Model {\n        return model\n    }\n}\n")
        }
        File(home, ".foocad/extensions/com.example.gamma/GammaExtension.feather").apply { parentFile.mkdirs() }.writeText(
            "package com.example.gamma\n\nclass GammaExtension : AbstractShapeExtension( \"Gamma\" ) {\n" +
                "    override fun process(shape: Shape3d): Shape3d = shape.translate(5.0, 0.0, 0.0)\n}\n")
        // Each match pairs a check box's state character, "x" or a space, with the label that
        // follows it. extensions() turns these into entries such as "xAlpha" or " Beta", taken
        // only from the part of the dump after PostProcessingDock.
        val order = Regex("CheckBox \\[(.)]\\n.*Label \"(\\w+)\"")
        // Declared outside the first program so the second start can compare its list with the
        // last expected one.
        var after = listOf<String>()
        fun extensions(dump: String) = order.findAll(dump.substringAfter("PostProcessingDock")).map { it.groupValues[1] + it.groupValues[2] }.toList()
        MainDriver(home).use { app ->
            var dump = app.send("dump")
            assertTrue(Regex("LogDock \"Log\"\\n.*StyledTextArea \".*Loaded extensions").containsMatchIn(dump), dump)
            val before = extensions(dump)
            // The starting order is not fixed, so only the names are compared; the state
            // characters are dropped.
            assertEquals(listOf("Alpha", "Beta", "Gamma"), before.map { it.drop(1) }.sorted())
            // A shape extension moves only among shape extensions.
            assertTrue(Regex("Label \"Gamma\"\\n.*Button \"Up\" \\[disabled]").containsMatchIn(dump))
            // Down moves the first after the second; the check box then flips the new first one's flag.
            app.clickOn("Button \"Down\"", "PostProcessingDock")
            app.clickOn("CheckBox", "PostProcessingDock")
            // For example, before = [" Alpha", " Beta", " Gamma"] gives after = ["xBeta", "
            // Alpha", " Gamma"]: Beta moves to the top, and its box becomes ticked.
            after = listOf((if (before[1][0] == 'x') " " else "x") + before[1].drop(1), before[0], " Gamma")
            assertEquals(after, extensions(app.send("dump")))

            // The same four actions that show these docks hide them again, so afterwards all four
            // are marked hidden.
            for (action in listOf("view_log", "dock_places", "dock_extensions", "view_model_extensions")) app.send(action)
            dump = app.send("dump")
            for (dock in listOf("LogDock", "FooCADPlacesDock", "ExtensionsDock", "PostProcessingDock")) {
                assertTrue(Regex("$dock \"[\\w ]+\" \\[hidden]").containsMatchIn(dump), dock)
            }
            app.send("view_log")
            assertFalse(app.send("dump").contains("LogDock \"Log\" [hidden]"))

            // The status bar shows the current tab's status.
            script("bad", "Cub(10.0)")
            script("box")
            // Opening box.foocad last makes it the current tab, so the status label shows its
            // empty status.
            app.send("file_open", "choose ${File(project, "bad.foocad")}", "wait")
            app.send("file_open", "choose ${File(project, "box.foocad")}", "wait")
            assertTrue(Regex("\\n    \\d+ Label \"\"\\n").containsMatchIn(app.send("dump")))
            // Enabling an extension makes the scad file out of date.
            app.send("build_scad", "wait", "view_model_extensions")
            // A row's check box comes before its label, so the first check box after before[0]'s
            // label is in the next row, which after the move is Gamma's.
            app.clickOn("CheckBox", "Label \"${before[0].drop(1)}\"")
            after = after.dropLast(1) + "xGamma"
            app.send("build_scad", "wait")
            // Gamma's move of 5 along x now appears in the rebuilt SCAD.
            assertTrue(File(project, "box.scad").readText().contains("translate( [5,0,0] )"))
            // Tab 0 is bad.foocad, and the status label follows the switch to show its compile
            // error.
            app.selectIn("TabPane", "Harbour", 0)
            assertTrue(Regex("\\n    \\d+ Label \".*Unresolved reference: Cub\"").containsMatchIn(app.send("dump")))
        }
        // A fresh start in the same home shows the same order and the same flags, so both were
        // saved.
        MainDriver(home).use { app -> assertEquals(after, extensions(app.send("dump"))) }
    }
}
