/*
 * Checks the general settings dialog, the printer list and the Help menu's API link by driving the
 * program with MainDriver's text commands. It does this through small helpers that the panel tests
 * use as well. Each helper asks node for the id of the first node matching a pattern, searched
 * from an anchor pattern, and sends one command with that id. Two tests start a second driver on
 * the same home to check that closing the dialog saved its values. Saved values are also checked
 * in the preferences file that the first run wrote.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import java.nio.file.Files
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

/**
 * An empty anchor is passed through to node as it is; the printer test uses it to find the tool
 * bar's choice box without naming a panel.
 */
internal fun MainDriver.clickOn(pattern: String, after: String = "") = send("click ${node(pattern, after)}")
internal fun MainDriver.popupOn(pattern: String, after: String = "") = send("popup ${node(pattern, after)}")
internal fun MainDriver.textIn(after: String, value: String, pattern: String = "TextField") =
    send("text ${node(pattern, after)} $value")
internal fun MainDriver.selectIn(pattern: String, after: String, index: Int) = send("select ${node(pattern, after)} $index")

/**
 * Waits (a few minutes at most) until the program has printed text.
 */
internal fun MainDriver.awaitOutput(text: String) {
    // 300,000 ms is five minutes; a wait is sent between checks, and the final assertion prints
    // the whole output when the text never came.
    val end = System.currentTimeMillis() + 300_000
    while (!output.contains(text) && System.currentTimeMillis() < end) {
        Thread.sleep(500)
        send("wait")
    }
    assertTrue(output.contains(text), "no \"$text\" in\n$output")
}

/**
 * The settings dialog's title in dumps, used as the anchor for its tabs and list.
 */
private const val SETTINGS = "stage \"General Settings\""

/**
 * The line must fill the rest of a dump row after its indent and number, so "Label \"Folder not
 * found\"" does not match a row that ends in " [hidden]". Only the pattern with [hidden] matches
 * that row.
 */
private fun shown(dump: String, line: String) = Regex("^\\s*\\d+ $line$", RegexOption.MULTILINE).containsMatchIn(dump)

/**
 * The jobs of the settings dialog (issue "Settings dialog, docks and file dialogs work"), through the program's own
 * start and its text driver.
 */
class SettingsTest {

    private val home: File = Files.createTempDirectory("foocad-home").toFile()

    // Reads the prefs.xml of a node under home's .java/.userPrefs, or an empty string when that
    // file was never written.
    private fun prefs(node: String = "") =
        File(home, ".java/.userPrefs/uk/co/ixrerix/foocad/settings/$node/prefs.xml").let { if (it.exists()) it.readText() else "" }

    @Test
    fun generalSettings() {
        val profiles = File(home, "profiles").apply { mkdirs() }
        MainDriver(home).use { app ->
            app.send("settings_general")
            // Look and Feel: the menu bar follows its check box at once; Reset is enabled off the default only.
            val atDefault = Regex("FormRow \"Show Menu Bar\"\\n.*\\n.*\\[x]\\n.*\\n.*Reset\" \\[disabled]")
            assertTrue(atDefault.containsMatchIn(app.send("dump")))
            app.clickOn("CheckBox", "FormRow \"Show Menu Bar\"")
            var dump = app.send("dump")
            assertTrue(dump.contains("MenuBar [hidden]"))
            // Once unchecked, the box shows [ ] and Reset loses [disabled], since the value is off
            // its default.
            assertTrue(Regex("FormRow \"Show Menu Bar\"\\n.*\\n.*\\[ ]\\n.*\\n.*Reset\"\\n").containsMatchIn(dump))
            app.clickOn("Button \"Reset\"", "FormRow \"Show Menu Bar\"")
            dump = app.send("dump")
            assertFalse(dump.contains("MenuBar [hidden]"))
            assertTrue(atDefault.containsMatchIn(dump))
            // Left unchecked on purpose; the second run checks that the status bar stays hidden.
            app.clickOn("CheckBox", "FormRow \"Show Status Bar\"")

            // Slicer Setup
            app.selectIn("TabPane", SETTINGS, 0)
            app.textIn("FormRow \"Slicer Application\"", "myslicer")
            app.textIn("FormRow \"Slicer Profiles Directory\"", "/nonexistent")
            // A missing folder shows the label, and an existing one hides it again.
            assertTrue(shown(app.send("dump"), "Label \"Folder not found\""))
            app.textIn("FormRow \"Slicer Profiles Directory\"", profiles.path)
            assertTrue(shown(app.send("dump"), "Label \"Folder not found\" \\[hidden]"))

            // Scripts
            app.selectIn("TabPane", SETTINGS, 1)
            app.clickOn("CheckBox", "FormRow \"Scripts can alter GCode\"")
            app.selectIn("ChoiceBox", "FormRow \"Scripts can override Slicer Settings\"", 0)
            // The row with an empty label takes an extra folder; the tree must then list both ext1
            // and the home folder.
            app.textIn("FormRow \"\"", File(home, "ext1").path)
            dump = app.send("dump")
            assertTrue(dump.contains("TreeItem + \"ext1\"") && dump.contains("TreeItem + \"${home.name}\""), dump)

            // Closing the dialog saves.
            app.send("close")
            // Closing is what writes the preferences, so the slicer command must be in the file by
            // now.
            assertTrue(prefs().contains("key=\"slicerCommand\" value=\"myslicer\""), prefs())
        }
        MainDriver(home).use { app ->
            app.send("settings_general")
            var dump = app.send("dump")
            assertFalse(dump.contains("MenuBar [hidden]"))
            assertTrue(Regex("FormRow \"Show Status Bar\"\\n.*\\n.*\\[ ]").containsMatchIn(dump))
            // The status bar's empty label is the last row before the stage line, and it is
            // hidden.
            assertTrue(Regex("Label \"\" \\[hidden]\\nstage").containsMatchIn(dump), "the status bar is hidden")
            app.selectIn("TabPane", SETTINGS, 0)
            dump = app.send("dump")
            assertTrue(dump.contains("TextField \"myslicer\"") && dump.contains("TextField \"${profiles.path}\""), dump)
            app.selectIn("TabPane", SETTINGS, 1)
            dump = app.send("dump")
            assertTrue(Regex("Scripts can alter GCode\"\\n.*CheckBox \\[ ]").containsMatchIn(dump), dump)
            assertTrue(dump.contains("ChoiceBox \"YES\"") && dump.contains("TextField \"${File(home, "ext1")}\""), dump)
        }
    }

    @Test
    fun printers() {
        for (kind in listOf("printer/mk3", "printer/mk4", "filament/pla")) {
            // Empty profile files named mk3 and mk4 under printer and pla under filament give the
            // choice boxes their entries.
            File(home, ".Slic3r/$kind.ini").apply { parentFile.mkdirs() }.writeText("")
        }
        MainDriver(home).use { app ->
            app.send("settings_general")
            app.selectIn("TabPane", SETTINGS, 3)
            // With no printer yet, Remove is disabled.
            assertTrue(app.send("dump").contains("Button \"Remove\" [disabled]"))
            app.clickOn("Button \"Add OctoPrint\"")
            app.textIn("FormRow \"Name\"", "Octo")
            var dump = app.send("dump")
            assertTrue(dump.contains("ChoiceBox \"\" of [\"mk3\", \"mk4\"]") && dump.contains("of [\"pla\"]"), dump)
            app.selectIn("ChoiceBox", "FormRow \"Printer Profile\"", 1)
            app.selectIn("ChoiceBox", "FormRow \"Filament Profile\"", 0)
            app.textIn("FormRow \"URL\"", "http://localhost:5000")
            app.textIn("FormRow \"API Key\"", "KEY")
            app.clickOn("Button \"Add Folder\"")
            app.textIn("FormRow \"Folder\"", File(home, "out").path)
            app.clickOn("Button \"Add Folder\"")
            // Remove takes away the second, empty folder entry, so the list ends with just the two
            // filled-in printers.
            app.clickOn("Button \"Remove\"")
            dump = app.send("dump")
            assertTrue(dump.contains("of [\"Octo : OctoPrint (http://localhost:5000)\", \"Folder : Folder (${File(home, "out")})\"]"), dump)

            // The tool bar's printer menu lists them and picks the default, which follows its rename.
            app.selectIn("ChoiceBox \"<No Printer>\" of \\[\"Octo\", \"Folder\"]", "", 0)
            app.selectIn("ListView", SETTINGS, 0)
            app.textIn("FormRow \"Name\"", "Octo2")
            // Renaming Octo in the dialog renames it in the tool bar, and it stays the chosen
            // default.
            assertTrue(app.send("dump").contains("ChoiceBox \"Octo2\" of [\"Octo2\", \"Folder\"]"))
            app.send("close")
        }
        MainDriver(home).use { app ->
            app.send("settings_general")
            app.selectIn("TabPane", SETTINGS, 3)
            app.selectIn("ListView", SETTINGS, 0)
            val dump = app.send("dump")
            for (text in listOf("ChoiceBox \"Octo2\" of", "TextField \"Octo2\"", "ChoiceBox \"mk4\"", "ChoiceBox \"pla\"",
                    "TextField \"http://localhost:5000\"", "TextField \"KEY\"", "\"Folder : Folder (${File(home, "out")})\"]")) {
                assertTrue(dump.contains(text), "$text in\n$dump")
            }
        }
    }

    @Test
    fun helpApiFollowsDokkaUrl() = MainDriver(home).use { app ->
        app.fakeProgram("xdg-open")
        val page = "foocad-core/uk.co.ixrerix.foocad.core/-shape3d/index.html"
        app.clickOn("Menu \"Help\"")
        app.clickOn("MenuItem \"Shape3d\"")
        // With no URL set, the help page is opened from .foocad/api under home.
        assertTrue(app.fakeLog("xdg-open").contains("file://${File(home, ".foocad/api")}/$page"), app.fakeLog("xdg-open"))

        app.send("settings_general")
        app.textIn("FormRow \"Dokka URL\"", "http://localhost:9/api/")
        app.clickOn("Menu \"Help\"")
        app.clickOn("MenuItem \"Shape3d\"")
        // Up to 100 pauses of 100 ms give the second open time to show up in the log before the
        // check.
        repeat(100) { if (!app.fakeLog("xdg-open").contains("http://")) Thread.sleep(100) }
        assertTrue(app.fakeLog("xdg-open").contains("http://localhost:9/api/$page"), app.fakeLog("xdg-open"))
    }
}
