package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.ObservableString
import uk.co.ixrerix.glok.property.functions.and
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.imageView
import uk.co.ixrerix.glok.scene.dsl.spacer
import uk.co.ixrerix.glok.scene.dsl.spacing
import uk.co.ixrerix.glok.scene.dsl.style

/**
 * The result is re-evaluated whenever value changes.
 */
internal fun isDirectory(value: ObservableString): BooleanUnaryFunction<String, ObservableString> =
        BooleanUnaryFunction(value, GeneralSettingsDialogIsDirectory)

/**
 * This form always grows and runs no extra action after a reset.
 */
internal fun withResetSettings(node: Node, vararg properties: Property<*>) = withResetSettings(node, true, properties)

/**
 * properties must not be empty, because first() throws on an empty array. When given, block runs
 * after every property has been restored.
 */
internal fun withResetSettings(node: Node, grow: Boolean, properties: Array<out Property<*>>, block: (() -> Unit)? = null): HBox {

    // The reset button is disabled while every property has its default value.
    var disabled: ObservableBoolean = FooCADSettings.hasDefaultValueProperty(properties.first())
    for (i in 1 until properties.size) {
        disabled = disabled and FooCADSettings.hasDefaultValueProperty(properties[i])
    }

    return hBox {
        if (grow) {
            growPriority = 1f
        }
        fillHeight = false
        alignment = Alignment.TOP_CENTER
        spacing(4)

        +node
        +spacer()

        +button("Reset") {

            disabledProperty.bindTo(disabled)

            style(".tinted")
            graphic = imageView(FooCADApp.resizableIcons.getResizable("refresh"))
            tooltip = TextTooltip("Reset to the default value")
            // The tooltip is the only text the user sees, since the label is hidden.
            contentDisplay = ContentDisplay.GRAPHIC_ONLY

            onAction {
                for (p in properties) {
                    FooCADSettings.restoreProperty(p)
                }
                block?.invoke()
            }
        }
    }
}
