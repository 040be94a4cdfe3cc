/*
 * Builds the application's menu bar, mostly from predefined actions, with a few menus filled from
 * runtime data. The items inside mainMenu are created within commands.build, which is given
 * Tantalum's icon size property. Recent Files is refilled each time it is shown. The Extensions
 * menu is built on its first showing and cleared whenever extensions are reloaded, so the next
 * showing rebuilds it through rebuildExtensionsMenu and addExtensionMenuItems. Help items open API
 * pages in an external app through apiMenuItem, and the color and font submenus pass text to
 * commands.paste.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.APIGenerator
import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.Piece
import uk.co.ixrerix.foocad.build.Slice
import uk.co.ixrerix.foocad.core.primitives.STANDARD_FONT_NAMES
import uk.co.ixrerix.foocad.core.util.Custom
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.foocad.extension.ScriptExtension
import uk.co.ixrerix.foocad.extension.availableVersions
import uk.co.ixrerix.foocad.util.dokkaName
import uk.co.ixrerix.foocad.util.openURLInExternalApp
import uk.co.ixrerix.glok.control.Menu
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.menuBar
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.plainBackground
import uk.co.ixrerix.glok.scene.dsl.subMenu
import uk.co.ixrerix.glok.text.Font
import uk.co.ixrerix.glok.text.FontStyle
import uk.co.ixrerix.glok.theme.Tantalum

fun mainMenu(commands: FooCADCommands, state: State) = menuBar {

    // The bar's visibility is bound to the setting, so it follows later changes to that setting
    // without further code.
    visibleProperty.bindTo(FooCADSettings.showMenuBarProperty)

    // The menus are created inside this block so that the action-based menuItem and checkMenuItem
    // calls go through commands, with the shared icon size property.
    commands.build(Tantalum.iconSizeProperty) {
        +menu(FoocadActions.FILE) {
            val actions = FoocadActions

            +menuItem(actions.FILE_NEW)
            +menuItem(actions.FILE_NEW_SCAD)

            +menuItem(actions.FILE_SAVE)
            +menuItem(actions.FILE_SAVE_AS)
            +menuItem(actions.FILE_OPEN)

            +Separator()
            +menuItem(actions.TAB_CLOSE)
            +menuItem(actions.TAB_DUPLICATE)
            +menuItem(actions.TAB_REOPEN)

            +Separator()
            +menuItem(actions.FILE_RENAME)
            +menuItem(actions.FILE_COPY)
            +menuItem(actions.FILE_DELETE)

            +Separator()
            +subMenu(actions.FILE_RECENT) {
                // The items are rebuilt on every showing so the list matches the current recent
                // files. Clearing first stops earlier entries from piling up.
                onShowing {
                    items.clear()
                    // Only the first 15 entries are shown, in the order allItems returns them.
                    FooCADApp.recentFiles.allItems.take(15).forEach { file ->
                        +menuItem(file.name) {
                            onAction {
                                // Each item captures its own file, so choosing it opens that exact
                                // file even after the list changes.
                                commands.openFile(file)
                            }
                        }
                    }
                }
            }

            +Separator()
            +menuItem(actions.FILE_UPLOAD)
            +menuItem(actions.FILE_PRINT)

            +Separator()
            +menuItem(actions.FILE_BROWSE)
            +menuItem(actions.FILE_TERMINAL)
        }

        +menu(FoocadActions.EDIT) {

            +menuItem(FoocadActions.EDIT_UNDO)
            +menuItem(FoocadActions.EDIT_REDO)

            +menuItem(FoocadActions.EDIT_FIND)
            +menuItem(FoocadActions.EDIT_REPLACE)

            +menuItem(FoocadActions.EDIT_GOTO)

            +menuItem(FoocadActions.JUMP_TO_ERROR)
        }

        +menu(FoocadActions.VIEW) {

            +checkMenuItem(FoocadActions.VIEW_TOGGLE_SPLIT_HORIZONTAL)
            +checkMenuItem(FoocadActions.VIEW_TOGGLE_SPLIT_VERTICAL)

            +Separator()
            +menuItem(FoocadActions.VIEW_GENERATED_SCAD)
            +menuItem(FoocadActions.VIEW_GENERATED_STL)
            +menuItem(FoocadActions.VIEW_GENERATED_GCODE)
            +menuItem(FoocadActions.VIEW_SLICER_PROPERTIES)

            +menuItem(FoocadActions.VIEW_PARTS_LIST)
            +menuItem(FoocadActions.VIEW_BOM)
        }

        +menu(FoocadActions.BUILD) {

            +menuItem(FoocadActions.BUILD_SCAD)
            +menuItem(FoocadActions.BUILD_STL)
            +menuItem(FoocadActions.BUILD_GCODE)

            +menuItem(FoocadActions.BUILD_BOM)
            +menuItem(FoocadActions.BUILD_PARTS)

            +Separator()
            +menuItem(FoocadActions.OPEN_GENERATED_SCAD)
            +menuItem(FoocadActions.OPEN_GENERATED_STL)
            +menuItem(FoocadActions.OPEN_GENERATED_GCODE)
            +menuItem(FoocadActions.OPEN_PARTS)

            +Separator()
            +menuItem(FoocadActions.FILE_CLEAN)
        }

        +menu(FoocadActions.SETTINGS) {

            +menuItem(FoocadActions.SETTINGS_GENERAL)
            +menuItem(FoocadActions.SETTINGS_SLICER)

            +Separator()
            +menuItem(FoocadActions.EXTENSIONS_RELOAD)
        }

        +menu(FoocadActions.EXTENSIONS) {

            // Built lazily, and emptied whenever the extensions are reloaded.
            onShowing {
                // An empty menu means it was never built or was cleared by the reload listener
                // below. Either way it is rebuilt now, and otherwise it is reused as is.
                if (items.isEmpty()) {
                    rebuildExtensionsMenu(commands, state)
                }
            }

            // Clearing the items is all a reload does here. The rebuild waits until the menu is
            // next shown.
            Extensions.reloadTimeProperty.addListener { items.clear() }
        }

        +menu(FoocadActions.DOCKS) {

            +checkMenuItem(FoocadActions.DOCK_LOG_TOGGLE)
            +checkMenuItem(FoocadActions.DOCK_PLACES_TOGGLE)
            +checkMenuItem(FoocadActions.DOCK_POST_PROCESSING_TOGGLE)
            +checkMenuItem(FoocadActions.DOCK_EXTENSIONS_TOGGLE)
            +checkMenuItem(FoocadActions.DOCK_PIECES_TOGGLE)

            +Separator()

            +checkMenuItem(FoocadActions.DOCK_JOB_QUEUE_TOGGLE)
            +checkMenuItem(FoocadActions.DOCK_NODE_INSPECTOR_TOGGLE)
        }

        +menu(FoocadActions.HELP) {
            // These three class pages sit directly in the core package folder.
            for (name in listOf("Shape", "Shape2d", "Shape3d")) {
                +apiMenuItem(name, "foocad-core/uk.co.ixrerix.foocad.core")
            }
            +Separator()

            +subMenu("2D Primitives") {
                for (name in listOf("Circle", "Square", "Text", "Polygon")) {
                    +apiMenuItem(name, "foocad-core/uk.co.ixrerix.foocad.core.primitives")
                }
            }
            +subMenu("3D Primitives") {
                for (name in listOf("Cube", "Cylinder", "Sphere", "Polyhedron")) {
                    +apiMenuItem(name, "foocad-core/uk.co.ixrerix.foocad.core.primitives")
                }
                // These builders are listed under 3D Primitives, but their pages are looked up in
                // the core package rather than in primitives.
                for (name in listOf("ExtrusionBuilder", "Path", "Path3dBuilder")) {
                    +apiMenuItem(name, "foocad-core/uk.co.ixrerix.foocad.core")
                }
            }
            +subMenu("Compounds") {
                for (name in listOf(
                    "Extrusion", "ExtrusionBuilder",
                    "Hull2d", "Hull3d", "Minkowski2d", "Minkowski3d",
                    "Path3dBuilder", "PolygonBuilder",
                    "Revolution", "SVGDocument"
                )) {
                    +apiMenuItem(name, "foocad-core/uk.co.ixrerix.foocad.core.compounds")
                }
            }
            +apiMenuItem("SVGDocument", "foocad-core/uk.co.ixrerix.foocad.core.compounds")

            +subMenu("Model") {
                for (name in listOf("Model", "PostProcessor", "OverridesSlic3rSettings")) {
                    +apiMenuItem(name, "foocad-build/uk.co.ixrerix.foocad.build")
                }
            }

            +subMenu("Annotations") {
                // The package folder is taken from the class itself, so the link follows the
                // class's real package. Custom's page is looked up under "foocad-core/" plus that
                // package.
                for (klass in listOf(Custom::class.java)) {
                    val simpleClassName = klass.simpleName
                    +apiMenuItem(simpleClassName, "foocad-core/${klass.packageName}")
                }
                // Same pattern as above, except these classes are looked up under the foocad-build
                // module folder.
                for (klass in listOf(Piece::class.java, Slice::class.java)) {
                    val simpleClassName = klass.simpleName
                    +apiMenuItem(simpleClassName, "foocad-build/${klass.packageName}")
                }
            }

            +Separator()
            +apiMenuItem("foocad-core", "foocad-core/index.html")
            +apiMenuItem("foocad-build", "foocad-build/index.html")
            +apiMenuItem("foocad-construction", "foocad-construction/index.html")

            +Separator()
            +colorsSubMenu(commands)
            +fontConstantsSubMenu(commands)
            +fontNamesSubMenu(commands)
            +fontFamiliesSubMenu(commands)
        }
    }
}

private fun apiMenuItem(name: String, place: String): MenuItem {
    return menuItem(name) {
        onAction {
            // The base URL is read on each click rather than when the menu is built, so changes to
            // the setting take effect without rebuilding the menu.
            val dokkaBaseURL = FooCADSettings.apiURL
            // A place ending in index.html is a complete page and is used as-is. Any other place
            // is a package folder, and the class page is appended:
            // "foocad-core/uk.co.ixrerix.foocad.core" with "Shape" becomes base + that place
            // + "/" + dokkaName("Shape").
            val url = if (place.endsWith("index.html")) {
                "$dokkaBaseURL$place"
            } else {
                "$dokkaBaseURL$place/${dokkaName(name)}"
            }
            openURLInExternalApp(url)
        }
    }
}

/**
 * Fills the menu with one submenu per script extension, sorted by name. The items for the last
 * entry of availableVersions go directly in that submenu, and the earlier versions follow as
 * nested submenus. For example, versions [a, b, c] give c's items, then a separator, an "Other
 * Versions" heading, and submenus a and b.
 */
private fun Menu.rebuildExtensionsMenu(commands: FooCADCommands, state: State) {
    items.clear()
    try {
        for (extension in Extensions.scriptExtensions().sortedBy { it.name }) {
            val versions = extension.availableVersions()
            // An extension with no available versions gets no submenu at all.
            if (versions.isNotEmpty()) {
                +subMenu(extension.name) {
                    addExtensionMenuItems(commands, state, extension, versions.last())

                    if (versions.size > 1) {
                        +Separator()
                        +menuItem("Other Versions") { disabled = true }
                        // The range stops before the last index because that version's items are
                        // already at the top of the submenu.
                        for (index in 0 until versions.size - 1) {
                            val version = versions[index]
                            +subMenu(version) {
                                addExtensionMenuItems(commands, state, extension, version)
                            }
                        }
                    }
                }
            }
        }

        +Separator()

        // The reload item is created through commands.build in the same way as in mainMenu, so it
        // matches the Settings menu entry.
        commands.build(Tantalum.iconSizeProperty) {
            +menuItem(FoocadActions.EXTENSIONS_RELOAD)
        }
    } catch (e: Exception) {
        // On failure the error is logged and the menu keeps whatever items were added before it.
        // That can mean the reload item is missing.
        Thread.dumpStack()
        Log.println("Failed to build the Extensions menu : $e")
    }
}

/**
 * Adds the items for one version of one extension. Each item appears only when its source exists:
 * Add imports when there are import statements, API when the .api file exists, Diagram when the
 * diagram script exists, and Examples when the examples folder exists.
 */
private fun SubMenu.addExtensionMenuItems(
    commands: FooCADCommands,
    state: State,
    extension: ScriptExtension,
    version: String
) {
    try {
        // The package is the class name up to its last dot. For example, "a.b.MyExt" has lastDot
        // 3, so the package is "a.b".
        val name = extension.javaClass.name
        val lastDot = name.lastIndexOf('.')
        // A class with no package yields no items for this version.
        if (lastDot < 0) return
        val packageName = extension.javaClass.name.substring(0, lastDot)

        val imports = extension.importStatements(version)
        if (imports.isNotEmpty()) {
            +menuItem("Add imports") {
                onAction { commands.addImports(imports) }
                // The item stays disabled while state.currentTabIsNotFeatherTab holds, and the
                // binding updates it as the tab changes.
                disabledProperty.bindTo(state.currentTabIsNotFeatherTab)
            }
        }

        // The directory is looked up by the package name with the version appended. For example,
        // "a.b" and "1.2" become "a.b.1.2". The result may be null, and the later checks test for
        // that.
        val versionDirectory = Extensions.extensionDirectoryForPackage("$packageName.$version")

        if (versionDirectory != null) {
            // checkAPIFile runs before the existence test below, so the API item reflects the
            // file's state after that call.
            APIGenerator.checkAPIFile(extension, version)

            val apiFile = File(versionDirectory, "${extension.name}.api")
            if (apiFile.exists()) {
                +menuItem("API") { onAction { commands.openFile(apiFile) } }
            }
        }

        val diagramScriptFile = File(File(versionDirectory, "examples"), "${extension.name}Diagram.foocad")
        // Without a version directory the paths would be relative to the working directory.
        if (versionDirectory != null && diagramScriptFile.exists()) {
            +menuItem("Diagram") { onAction { commands.openDiagram(diagramScriptFile) } }
        }

        val examplesDirectory = File(versionDirectory, "examples")
        if (versionDirectory != null && examplesDirectory.exists()) {
            +subMenu("Examples") {
                // listFiles returns null if the folder cannot be listed, and the safe calls then
                // leave the submenu empty. Only .foocad files are listed, labelled without their
                // extension, in the order listFiles returns them.
                examplesDirectory.listFiles()?.filter { it.extension == "foocad" }?.forEach { exampleFile ->
                    +menuItem(exampleFile.nameWithoutExtension) {
                        onAction { commands.openExample(exampleFile) }
                    }
                }
            }
        }
    } catch (e: Exception) {
        // Failures are caught per version, so one bad version does not stop the others. Items
        // added before the exception stay in place.
        println("Failed to build extensions menu item for $extension: $e")
        e.printStackTrace()
    }
}

/**
 * mapOf keeps insertion order, so the group submenus appear in the order listed. A name that
 * appears in two groups, such as LightSalmon, gets an item in each.
 */
private fun colorsSubMenu(commands: FooCADCommands) = subMenu("Colors") {
    val reds = listOf("IndianRed", "LightCoral", "Salmon", "DarkSalmon", "LightSalmon", "Red", "Crimson", "FireBrick", "DarkRed")
    val oranges = listOf("LightSalmon", "Coral", "Tomato", "OrangeRed", "DarkOrange", "Orange")
    val yellows = listOf("Gold", "Yellow", "LightYellow", "LemonChiffon", "LightGoldenrodYellow", "PapayaWhip", "Moccasin", "PeachPuff", "PaleGoldenrod", "Khaki", "DarkKhaki")
    val greens = listOf("GreenYellow", "Chartreuse", "LawnGreen", "Lime", "LimeGreen", "PaleGreen", "LightGreen", "MediumSpringGreen", "SpringGreen", "MediumSeaGreen", "SeaGreen", "ForestGreen", "Green", "DarkGreen", "YellowGreen", "OliveDrab", "Olive", "DarkOliveGreen", "MediumAquamarine", "DarkSeaGreen", "LightSeaGreen", "DarkCyan", "Teal")
    val blues = listOf("Aqua", "Cyan", "LightCyan", "PaleTurquoise", "Aquamarine", "Turquoise", "MediumTurquoise", "DarkTurquoise", "CadetBlue", "SteelBlue", "LightSteelBlue", "PowderBlue", "LightBlue", "SkyBlue", "LightSkyBlue", "DeepSkyBlue", "DodgerBlue", "CornflowerBlue", "RoyalBlue", "Blue", "MediumBlue", "DarkBlue", "Navy", "MidnightBlue")
    val purples = listOf("Lavender", "Thistle", "Plum", "Violet", "Orchid", "Fuchsia", "Magenta", "MediumOrchid", "MediumPurple", "BlueViolet", "DarkViolet", "DarkOrchid", "DarkMagenta", "Purple", "Indigo", "DarkSlateBlue", "SlateBlue", "MediumSlateBlue")
    val pinks = listOf("Pink", "LightPink", "HotPink", "DeepPink", "MediumVioletRed", "PaleVioletRed")
    val browns = listOf("Cornsilk", "BlanchedAlmond", "Bisque", "NavajoWhite", "Wheat", "BurlyWood", "Tan", "RosyBrown", "SandyBrown", "Goldenrod", "DarkGoldenrod", "Peru", "Chocolate", "SaddleBrown", "Sienna", "Brown", "Maroon")
    val whites = listOf("White", "Snow", "Honeydew", "MintCream", "Azure", "AliceBlue", "GhostWhite", "WhiteSmoke", "Seashell", "Beige", "OldLace", "FloralWhite", "Ivory", "AntiqueWhite", "Linen", "LavenderBlush", "MistyRose")
    val grays = listOf("Gainsboro", "LightGrey", "Silver", "DarkGray", "Gray", "DimGray", "LightSlateGray", "SlateGray", "DarkSlateGray", "Black")
    val subs = mapOf(
        "Reds" to reds,
        "Oranges" to oranges,
        "Yellows" to yellows,
        "Greens" to greens,
        "Blues" to blues,
        "Purples" to purples,
        "Pinks" to pinks,
        "Browns" to browns,
        "Whites" to whites,
        "Grays" to grays
    )
    for ((title, list) in subs) {
        +subMenu(title) {
            for (name in list) {
                // Each name is converted to the core Color and then, through its hash RGB string,
                // to the glok Color used for the item's background.
                val color = uk.co.ixrerix.foocad.core.util.Color.valueOf(name)
                val glokColor = Color.get(color.toHashRGB())

                +menuItem(name) {
                    // Each item previews its own color. The text test below reads index 2 of the
                    // HSL triple, the lightness, so only colors under 0.3 lightness get white
                    // text.
                    plainBackground(glokColor)
                    // White text on dark backgrounds, black text otherwise.
                    textColor = if (glokColor.toHSL()[2] < 0.3) Color.WHITE else Color.BLACK

                    onAction {
                        // The name is pasted inside quotes as a string literal. For example,
                        // choosing Red pastes "Red" with the quote marks.
                        commands.paste("\"$name\"")
                    }
                }
            }
        }
    }
}

/**
 * The keys are pasted bare, as identifiers. The label only swaps underscores for spaces, so a key
 * A_B is shown as "A B" but pasted as A_B.
 */
private fun fontConstantsSubMenu(commands: FooCADCommands) = subMenu("Font Constants") {
    for (value in STANDARD_FONT_NAMES.keys) {
        +menuItem(value.replace("_", " ")) {
            onAction {
                commands.paste(value)
            }
        }
    }
}

private fun fontNamesSubMenu(commands: FooCADCommands) = subMenu("Standard Font Names") {
    // Unlike the constants, the values are pasted inside quotes as string literals.
    for (value in STANDARD_FONT_NAMES.values) {
        +menuItem(value.replace("_", " ")) {
            onAction {
                commands.paste("\"$value\"")
            }
        }
    }
}

private fun fontFamiliesSubMenu(commands: FooCADCommands) = subMenu("Font Families") {
    // The list comes from Font.allFontFamilies each time the menu is built, with one item per
    // family.
    for (family in Font.allFontFamilies()) {
        +menuItem(family) {
            // Each item is drawn in its own family at size 16. If creating that font throws, the
            // error is ignored and the item keeps its default font but is still added.
            try {
                font = Font.create(family, 16f, FontStyle.PLAIN)
            } catch (e: Exception) {
            }
            // The tooltip repeats the family name in the default font, so the name stays readable
            // even when the family renders it poorly.
            tooltip = TextTooltip(family)
            // The family name is pasted inside quotes as a string literal, like the color names.
            onAction {
                commands.paste("\"$family\"")
            }
        }
    }
}
