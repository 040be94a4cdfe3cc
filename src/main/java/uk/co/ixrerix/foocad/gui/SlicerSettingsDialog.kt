package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.SlicerSettings
import uk.co.ixrerix.foocad.build.SlicerValues
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * Edits the user's slicer overrides ([SlicerSettings.overrideValues]), which win over the printer's profiles: one row
 * a field of [SlicerValues] (those that can be given as text), empty meaning not set. OK stores and saves them,
 * unless a value is of the wrong kind (text where a number is needed): the message then says which.
 */
class SlicerSettingsDialog : Dialog() {

    private val kinds = listOf(Boolean::class.javaObjectType, Int::class.javaObjectType, Double::class.javaObjectType)

    /**
     * The text of each field's row, by the field's name.
     */
    private val texts = SlicerValues::class.java.fields.filter { it.type in kinds }
        .associate { it.name to SimpleStringProperty(it.get(SlicerSettings.overrideValues)?.toString() ?: "") }

    private val message = label("")

    init {
        title = "Slicer Settings"
        closeOnReply = false
        content = vBox {
            +formGrid {
                for ((name, text) in texts) row(name) {
                    // A yes/no value is chosen, so that no other text can be given.
                    right = if (SlicerValues::class.java.getField(name).type != Boolean::class.javaObjectType) {
                        textField { textProperty.bidirectionalBind(text) }
                    } else choiceBox<String> {
                        items.addAll(listOf("", "true", "false"))
                        selection.selectedItem = text.value
                        selection.selectedItemProperty.addListener { text.value = selection.selectedItem ?: "" }
                    }
                }
            }
            +message
        }
        buttonTypes(ButtonType.OK, ButtonType.CANCEL) { reply -> if (reply == ButtonType.OK) ok() else stage.close() }
    }

    private fun ok() {
        val values = texts.mapValues { it.value.value.trim() }.filterValues { it.isNotEmpty() }
        // Each value on its own, so that the message names the wrong ones.
        val wrong = values.filter { runCatching { SlicerValues.fromMap(mapOf(it.toPair())) }.isFailure }.keys
        if (wrong.isNotEmpty()) {
            message.text = "Not a number : ${wrong.joinToString()}"
            return
        }
        SlicerSettings.overrideValues = SlicerValues.fromMap(values)
        FooCADSettings.save()
        stage.close()
    }
}
