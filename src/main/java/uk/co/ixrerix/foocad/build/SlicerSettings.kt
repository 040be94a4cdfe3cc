package uk.co.ixrerix.foocad.build

import java.io.File
import java.util.Date

import uk.co.ixrerix.foocad.build.boilerplate.optionalPrinterProperty
import uk.co.ixrerix.glok.property.boilerplate.fileProperty

/**
 * The slicer's settings : the profiles of the [printer] (Slic3r's layout, `<profilesDirectory>/printer/<name>.ini`
 * and `<profilesDirectory>/filament/<name>.ini`), plus the user's [overrideValues].
 * The application's settings (FooCADSettings) load and save them, and set [printer] to the default printer.
 */
object SlicerSettings {

    val profilesDirectoryProperty by fileProperty(File(System.getProperty("user.home"), ".Slic3r"))
    var profilesDirectory by profilesDirectoryProperty

    val printerProperty by optionalPrinterProperty(null)
    var printer by printerProperty

    /**
     * The user's own overrides, which win over the profiles.
     */
    var overrideValues = SlicerValues()
        set(v) {
            field = v
            changed()
        }

    /**
     * The slicer overrides of the script (or piece) most recently built, or null.
     */
    var scriptValues: SlicerValues? = null
        private set

    private var changedAt = Date(0)

    /**
     * The time of the last change to these settings, or to the profiles' files. gcode older than this is out of date.
     */
    var lastChanged: Date
        get() = Date(maxOf(changedAt.time, configFiles.maxOfOrNull { it.lastModified() } ?: 0L))
        set(v) {
            changedAt = v
        }

    /**
     * The profiles which exist, in the order the slicer loads them.
     */
    val configFiles: List<File>
        get() {
            val printer = printer ?: return emptyList()
            return listOf("printer" to printer.printerProfileName, "filament" to printer.filamentProfileName)
                .filter { it.second.isNotBlank() }
                .map { File(File(profilesDirectory, it.first), "${it.second}.ini") }
                .filter { it.exists() }
        }

    fun setScriptValues(values: SlicerValues?) {
        scriptValues = values
    }

    private fun changed() {
        changedAt = Date()
    }

    init {
        profilesDirectoryProperty.addListener { changed() }
        // What the model may override changes the gcode too.
        BuildSettings.scriptsCanOverrideSlicerSettingsProperty.addListener { changed() }
        // So does whether the model may alter the gcode.
        BuildSettings.scriptsCanAlterGCodeProperty.addListener { changed() }
        printerProperty.addChangeListener { _, _, new ->
            // Changing the printer's profiles is a change of settings too (while it is still the printer).
            new?.printerProfileNameProperty?.addListener { if (printer === new) changed() }
            new?.filamentProfileNameProperty?.addListener { if (printer === new) changed() }
            changed()
        }
    }
}
