package uk.co.ixrerix.foocad.build

import java.io.File

import uk.co.ixrerix.foocad.build.boilerplate.scriptsCanOverrideSlicerSettingsProperty
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

/**
 * Settings used when building models. They are loaded and saved by the application's settings
 * (FooCADSettings).
 */
object BuildSettings {

    /**
     * The slicer's executable (a name found on the PATH, or a path).
     */
    val slicerCommandProperty by stringProperty("slic3r")
    var slicerCommand by slicerCommandProperty

    val scriptsCanOverrideSlicerSettingsProperty by scriptsCanOverrideSlicerSettingsProperty(ScriptsCanOverrideSlicerSettings.SOME)
    var scriptsCanOverrideSlicerSettings by scriptsCanOverrideSlicerSettingsProperty

    /**
     * When set, a model which is a [PostProcessor] may alter the gcode after slicing.
     */
    val scriptsCanAlterGCodeProperty by booleanProperty(true)
    var scriptsCanAlterGCode by scriptsCanAlterGCodeProperty

    /**
     * Folders searched for extensions (.feather files). The first also holds the compiled extensions.
     */
    val extensionPlaces: MutableObservableList<Place> =
        mutableListOf(Place(File(System.getProperty("user.home"), ".foocad/extensions"))).asMutableObservableList()

    /**
     * Folders (with their sub-folders) within [extensionPlaces] that are not compiled.
     */
    val extensionDirectoryExclusions: MutableSet<File> = mutableSetOf()
}
