/*
 * Creates a new script file from a template and opens it. Each public function passes newScript a
 * title, an extension and a lambda that turns the typed name into the file's text. newScript asks
 * for the name in a dialog. On OK with a non-blank name, it writes `<name>.<extension>` in the
 * directory unless that file exists, then opens the file through commands.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.dialog.dialog
import uk.co.ixrerix.glok.scene.Scene
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.textField

/**
 * Asks for a name, writes `<name>.foocad` in directory, beginning with importStatements, and opens it.
 */
fun newFooCADScript(directory: File, commands: FooCADCommands, importStatements: String, scene: Scene) {
    // For name Box the text is importStatements, the class Box template unindented by trimIndent,
    // then a newline. Nothing separates importStatements from the class line.
    newScript("New FooCAD Script", directory, "foocad", commands, scene) { name ->
        importStatements + """
            class $name : Model {

                override fun build() : Shape3d {
                    return Cube(10.0)
                }

            }
            """.trimIndent() + "\n"
    }
}

/**
 * Asks for a name, writes `<name>.feather` in directory, beginning with packageStatement, and opens it.
 */
fun newFeatherScript(directory: File, commands: FooCADCommands, packageStatement: String, scene: Scene) {
    newScript("New Feather Script", directory, "feather", commands, scene) { name ->
        packageStatement + "class $name {\n}\n"
    }
}

private fun newScript(
    title: String, directory: File, extension: String, commands: FooCADCommands, scene: Scene,
    script: (String) -> String
) {
    val nameField = textField("") {}
    val newDialog = dialog {
        this.title = title
        content = formGrid {
            padding(10)
            +row("Name") {
                right = nameField
            }
        }
        buttonTypes(ButtonType.OK, ButtonType.CANCEL) { reply ->
            val name = nameField.text.trim()
            // Cancel, or a name that is blank after trimming, writes and opens nothing.
            if (reply == ButtonType.OK && name.isNotEmpty()) {
                val file = File(directory, "$name.$extension")
                // An existing file is opened, never overwritten.
                if (file.exists()) {
                    Log.println("$file already exists")
                } else {
                    file.writeText(script(name))
                }
                commands.openFile(file)
            }
        }
    }
    // The scene must already be on a stage, as the !! throws a NullPointerException otherwise.
    newDialog.createStage(scene.stage!!).show()
}
