/*
 * Holds the program's settings as properties and copies them to and from a Preferences node named
 * settings under the application's preferences. The single-valued properties are listed by key in
 * settings, and defaults keeps their values from before load runs. load turns stored text back
 * into values with fromText, and save writes them out with toText. Extension places, exclusions,
 * printers and slicer overrides are stored separately, the last two as child nodes. Listeners keep
 * SlicerSettings.printer set to the printer named by defaultPrinterName.
 */
package uk.co.ixrerix.foocad

import java.io.File
import java.util.Date
import java.util.prefs.Preferences

import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.build.FolderPrinter
import uk.co.ixrerix.foocad.build.OctoPrinter
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.build.PrinterType
import uk.co.ixrerix.foocad.build.SlicerSettings
import uk.co.ixrerix.foocad.build.SlicerValues
import uk.co.ixrerix.foocad.gui.FooCADApp
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.colorProperty
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.floatProperty
import uk.co.ixrerix.glok.property.boilerplate.intProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.scene.Color

/**
 * The program's settings, together with those of the build module ([BuildSettings], [SlicerSettings]).
 * They are loaded from java.util.prefs when this object is first used, and written by [save].
 */
object FooCADSettings {

    /**
     * Also the folder a FolderPrinter gets in load when its node has no folder key.
     */
    private val home = File(System.getProperty("user.home"))

    /**
     * The base URL of the API documentation, ending with "/".
     */
    val apiURLProperty by stringProperty("file://${File(home, ".foocad/api").path}/")
    var apiURL by apiURLProperty

    val autoGenerateProperty by booleanProperty(false)

    val showMenuBarProperty by booleanProperty(true)
    val showToolBarProperty by booleanProperty(true)
    val showCustomiserToolBarProperty by booleanProperty(true)
    val showStatusBarProperty by booleanProperty(true)

    val iconSizeProperty by intProperty(24)
    val fontSizeProperty by floatProperty(14f)

    val darkThemeProperty by booleanProperty(false)
    val darkAccentColorProperty by colorProperty(Color.get("#4a90d9"))
    val lightAccentColorProperty by colorProperty(Color.get("#2a6cb8"))

    val indentationColumnsProperty by intProperty(4)
    val indentationTabsProperty by booleanProperty(false)

    /**
     * Holds the slicer's profiles as <kind>/<name>.ini, where kind is printer or filament.
     */
    val slicerProfilesDirectoryProperty = SlicerSettings.profilesDirectoryProperty
    /**
     * This property is SlicerSettings.profilesDirectoryProperty itself, not a copy, so changes
     * here are seen there.
     */
    var slicerProfilesDirectory by slicerProfilesDirectoryProperty

    val defaultPrinterNameProperty by stringProperty("")
    /**
     * defaultPrinter matches this against Printer.name, and the listener added in init passes the
     * match to SlicerSettings.
     */
    var defaultPrinterName by defaultPrinterNameProperty

    /**
     * save writes the printers in list order, so each printer's index is its node name.
     */
    val printers: MutableObservableList<Printer> = mutableListOf<Printer>().asMutableObservableList()

    /**
     * Null when no printer has exactly this name; with duplicate names, the first in the list
     * wins.
     */
    val defaultPrinter: Printer?
        get() = printers.firstOrNull { it.name == defaultPrinterName }

    /**
     * The single-valued settings, by their key in the preferences.
     */
    private val settings: Map<String, Property<*>> = mapOf(
        "apiURL" to apiURLProperty,
        "autoGenerate" to autoGenerateProperty,
        "showMenuBar" to showMenuBarProperty,
        "showToolBar" to showToolBarProperty,
        "showCustomiserToolBar" to showCustomiserToolBarProperty,
        "showStatusBar" to showStatusBarProperty,
        "iconSize" to iconSizeProperty,
        "fontSize" to fontSizeProperty,
        "darkTheme" to darkThemeProperty,
        "darkAccentColor" to darkAccentColorProperty,
        "lightAccentColor" to lightAccentColorProperty,
        "indentationColumns" to indentationColumnsProperty,
        "indentationTabs" to indentationTabsProperty,
        "slicerProfilesDirectory" to slicerProfilesDirectoryProperty,
        "defaultPrinterName" to defaultPrinterNameProperty,
        "slicerCommand" to BuildSettings.slicerCommandProperty,
        "scriptsCanAlterGCode" to BuildSettings.scriptsCanAlterGCodeProperty,
        "scriptsCanOverrideSlicerSettings" to BuildSettings.scriptsCanOverrideSlicerSettingsProperty
    )

    /**
     * Built before init calls load, so each entry is the value the property held beforehand, not a
     * stored one; fromText also uses it to pick a conversion.
     */
    private val defaults: Map<Property<*>, Any?> = settings.values.associateWith { it.value }

    private fun preferences(): Preferences = FooCADApp.preferences().node("settings")

    init {
        // load runs before the listeners below are added, so its changes fire none of them; it
        // sets SlicerSettings.printer itself at the end.
        load()
        // The slicer uses the default printer's profiles.
        defaultPrinterNameProperty.addListener { SlicerSettings.printer = defaultPrinter }
        printers.addListener { SlicerSettings.printer = defaultPrinter }
    }

    /**
     * True while [property] holds its default value.
     */
    fun hasDefaultValueProperty(property: Property<*>): ObservableBoolean {
        // For a property not in settings, defaults gives null, so the result is true only while
        // its value is null.
        @Suppress("UNCHECKED_CAST")
        return BooleanUnaryFunction(property as ObservableValue<Any?>) { it == defaults[property] }
    }

    fun restoreProperty(property: Property<*>) {
        // A property not in settings is set to null.
        @Suppress("UNCHECKED_CAST")
        (property as Property<Any?>).value = defaults[property]
    }

    private fun load() {
        val preferences = preferences()
        // A key absent from the preferences leaves its property unchanged. For example, fontSize
        // defaults to 14f, so a stored "16" takes the Float branch of fromText and becomes 16f.
        for ((key, property) in settings) {
            val text = preferences.get(key, null) ?: continue
            @Suppress("UNCHECKED_CAST")
            (property as Property<Any?>).value = fromText(text, defaults[property])
        }
        // Without the key, the list stays as it is; a stored empty string clears it, since empty
        // lines are dropped.
        preferences.get("extensionPlaces", null)?.let { text ->
            BuildSettings.extensionPlaces.clear()
            BuildSettings.extensionPlaces.addAll(text.lines().filter { it.isNotEmpty() }.map { Place(File(it)) })
        }
        preferences.get("extensionDirectoryExclusions", null)?.let { text ->
            BuildSettings.extensionDirectoryExclusions.clear()
            BuildSettings.extensionDirectoryExclusions.addAll(text.lines().filter { it.isNotEmpty() }.map { File(it) })
        }

        val printersNode = preferences.node("printers")
        // save names the children 0 to n-1, so reading n children by index finds each of them in
        // order.
        for (index in 0 until printersNode.childrenNames().size) {
            val node = printersNode.node(index.toString())
            val name = node.get("name", "")
            val printerProfile = node.get("printerProfile", "")
            val filamentProfile = node.get("filamentProfile", "")
            val useSubFolders = node.getBoolean("useSubFolders", false)
            printers.add(
                when (PrinterType.valueOf(node.get("type", PrinterType.OCTOPRINT.name))) {
                    PrinterType.OCTOPRINT -> OctoPrinter(
                        name, printerProfile, filamentProfile, node.get("url", ""), node.get("apiKey", ""), useSubFolders
                    )
                    PrinterType.FOLDER -> FolderPrinter(
                        name, printerProfile, filamentProfile, File(node.get("folder", home.path)), useSubFolders
                    )
                }
            )
        }
        // Set here because the listeners in init are added only after load.
        SlicerSettings.printer = defaultPrinter
        val overridesNode = preferences.node("slicerOverrides")
        SlicerSettings.overrideValues = SlicerValues.fromMap(overridesNode.keys().associateWith { overridesNode.get(it, "") }, ignoreErrors = true)
        // Set after the printer and the overrides, so that loading it counts as no change.
        SlicerSettings.lastChanged = Date(preferences.getLong("slicerLastChanged", 0L))
    }

    /**
     * Writes every setting, including the printers and the build module's settings.
     */
    fun save() {
        val preferences = preferences()
        for ((key, property) in settings) {
            preferences.put(key, toText(property.value))
        }
        // One path per line, matching the lines() split in load.
        preferences.put("extensionPlaces", BuildSettings.extensionPlaces.joinToString("\n") { it.file.path })
        preferences.put(
            "extensionDirectoryExclusions",
            BuildSettings.extensionDirectoryExclusions.joinToString("\n") { it.path }
        )
        // The lastChanged getter returns the later of the stored time and the newest profile
        // file's modification time, so the value written can come from a profile file.
        preferences.putLong("slicerLastChanged", SlicerSettings.lastChanged.time)
        // The slicer overrides by their SlicerValues field names, as SlicerValues.fromMap reads them.
        preferences.node("slicerOverrides").removeNode()
        // The node was removed just above, so overrides cleared since the last save leave no stale
        // keys.
        val overridesNode = preferences.node("slicerOverrides")
        for (field in SlicerValues::class.java.fields) {
            // Each public field is read by reflection; a null field writes no key, so load leaves
            // it out of the map.
            if (field.name != "Companion") field.get(SlicerSettings.overrideValues)?.let { overridesNode.put(field.name, it.toString()) }
        }

        // Removed and rebuilt so that a deleted printer leaves no leftover numbered node.
        preferences.node("printers").removeNode()
        val printersNode = preferences.node("printers")
        printers.forEachIndexed { index, printer ->
            val node = printersNode.node(index.toString())
            node.put("name", printer.name)
            node.put("printerProfile", printer.printerProfileName)
            node.put("filamentProfile", printer.filamentProfileName)
            when (printer) {
                is OctoPrinter -> {
                    node.put("type", PrinterType.OCTOPRINT.name)
                    node.put("url", printer.url)
                    node.put("apiKey", printer.apiKey)
                    node.putBoolean("useSubFolders", printer.useSubFolders)
                }
                is FolderPrinter -> {
                    node.put("type", PrinterType.FOLDER.name)
                    node.put("folder", printer.folder.path)
                    node.putBoolean("useSubFolders", printer.useSubFolders)
                }
            }
        }
        // Pushes the changes made above to the backing store.
        preferences.flush()
    }

    /**
     * The inverse of fromText for the types it handles; any other value is written with toString.
     */
    private fun toText(value: Any?): String = when (value) {
        is File -> value.path
        is Color -> value.toHashRGB()
        is Enum<*> -> value.name
        else -> value.toString()
    }

    /**
     * The conversion follows the type of the default: with a Boolean default, any text other than
     * true (ignoring case) reads as false. A malformed number throws NumberFormatException, and an
     * enum name with no match throws NoSuchElementException from first.
     */
    private fun fromText(text: String, default: Any?): Any? = when (default) {
        is Boolean -> text.toBoolean()
        is Int -> text.toInt()
        is Float -> text.toFloat()
        is File -> File(text)
        is Color -> Color.get(text)
        is Enum<*> -> default.declaringJavaClass.enumConstants.first { it.name == text }
        else -> text
    }
}
