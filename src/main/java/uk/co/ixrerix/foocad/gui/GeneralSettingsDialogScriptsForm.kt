/*
 * Fills the right side of three settings form rows, each an object called with its FormRow. Two of
 * them bind a control both ways to a BuildSettings property, so an edit reaches the setting at
 * once. The extension places row reads BuildSettings.extensionPlaces into its text only once, when
 * the row is built, and rebuilds that list on every edit.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.foocad.util.information
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.util.DefaultValueConverter

/**
 * Scripts can alter GCode.
 */
internal object ScriptsCanAlterGCodeRow : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = checkBox {
            selectedProperty.bidirectionalBind(BuildSettings.scriptsCanAlterGCodeProperty)
        }
    }
}

/**
 * Scripts can override Slicer Settings : YES, SOME or NO.
 */
internal object ScriptsCanOverrideSlicerSettingsRow : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = choiceBox<ScriptsCanOverrideSlicerSettings> {
            // Every enum value is offered, so any value the setting holds can be shown as the
            // selection.
            items.addAll(ScriptsCanOverrideSlicerSettings.values())
            selection.selectedItemProperty.bidirectionalBind(
                BuildSettings.scriptsCanOverrideSlicerSettingsProperty,
                DefaultValueConverter(ScriptsCanOverrideSlicerSettings.NO)
            )
        }
    }
}

/**
 * The extension places (which the Places dock also shows), one path after another.
 */
internal object ExtensionPlacesRow : (FormRow) -> Unit {
    override fun invoke(row: FormRow) {
        row.right = textField(BuildSettings.extensionPlaces.joinToString(File.pathSeparator) { it.file.path }) {
            growPriority = 1f
            textProperty.addChangeListener { _, _, paths ->
                BuildSettings.extensionPlaces.clear()
                BuildSettings.extensionPlaces.addAll(
                    paths.split(File.pathSeparator).filter { it.isNotBlank() }.map { Place(File(it.trim())) }
                )
            }
        }
        row.below = information("Extension places, separated by '${File.pathSeparator}'")
    }
}
