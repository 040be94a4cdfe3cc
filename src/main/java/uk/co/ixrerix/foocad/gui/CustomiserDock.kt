package uk.co.ixrerix.foocad.gui

import java.lang.reflect.Field

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.WrappedModel
import uk.co.ixrerix.foocad.customAbout
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.toolBar

/**
 * The model a script made, inside the wrappers of the extensions.
 */
internal fun customisedModel(model: Model): Model = generateSequence(model) { (it as? WrappedModel)?.wrapped }.last()

/**
 * The model's `@Custom` fields, made accessible.
 */
internal fun customFields(model: Model): List<Field> =
    customisedModel(model).javaClass.declaredFields.filter { it.customAbout() != null }.onEach { it.isAccessible = true }

/**
 * Lists the current model's `@Custom` fields (their `about` as the tooltip) with their values. Values edited here
 * are kept by the tab ([FooCADTab.customValues]), and set on its model before each build.
 */
class CustomiserDock(harbour: Harbour, private val state: State) : Dock("customiser", harbour) {

    init {
        title = "Customiser"
        side = Side.RIGHT
        visible = false
        state.modelProperty.addListener { fill() }
        fill()
    }

    private fun fill() {
        val tab = state.currentFooCADTab
        val model = state.model
        content = formGrid {
            if (tab != null && model != null) for (field in customFields(model)) {
                row(field.name) {
                    right = textField(tab.customValues[field.name] ?: "${field.get(customisedModel(model))}") {
                        tooltip = TextTooltip(field.customAbout() ?: "")
                        textProperty.addListener { tab.customValues[field.name] = text }
                    }
                }
            }
        }
    }
}

/**
 * The customiser tool bar, under the main one, shown per the "Show Customiser Toolbar" setting. It holds the custom
 * name, which goes into the names of the output files.
 */
fun customiserToolBar(state: State) = toolBar {
    visibleProperty.bindTo(FooCADSettings.showCustomiserToolBarProperty)
    +label("Custom Name")
    +textField { textProperty.bidirectionalBind(state.customNameProperty) }
}
