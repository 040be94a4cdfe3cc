/*
 * A dialog base for copying or renaming a file, where subclasses supply the actual operation
 * through fileOperation. The target folder and the name without its extension are editable
 * properties, and newFileProperty combines them with the original extension. OK stays disabled
 * until the folder exists and the target differs from the original. run applies the operation to
 * the file and, for .foocad files, to each selected associated file.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.util.errorMessage
import uk.co.ixrerix.foocad.util.isDirectory
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.withFolderButton
import uk.co.ixrerix.glok.property.boilerplate.FileBinaryFunction
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.fileProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.property.functions.isDirectory
import uk.co.ixrerix.glok.property.functions.not
import uk.co.ixrerix.glok.property.functions.or
import uk.co.ixrerix.glok.property.functions.StringToFile
import uk.co.ixrerix.glok.scene.Alignment
import uk.co.ixrerix.glok.scene.dsl.hBox
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.textField

abstract class CopyOrRename(
    operation: String,
    file: File,
    commands: FooCADCommands
) : FileOperationDialog(operation, file, commands) {

    protected val toDirectoryProperty by fileProperty(file.absoluteFile.parentFile)
    protected var toDirectory by toDirectoryProperty

    protected val newNameProperty by stringProperty(file.nameWithoutExtension)
    protected var newName by newNameProperty

    /**
     * With dir "/a" and name "gear", original "part.foocad" maps to "/a/gear.foocad"; the
     * extension cannot be changed.
     */
    protected val newFileProperty = FileBinaryFunction(toDirectoryProperty, newNameProperty) { dir, name ->
        File(dir, "${name}.${originalFile.extension}")
    }
    val newFile: File by newFileProperty

    /**
     * Blocks a missing folder and an unchanged target, where the same folder and name would make
     * the operation a no-op.
     */
    override val okDisabledProperty: ObservableBoolean =
        !isDirectory(toDirectoryProperty) or newFileProperty.equalTo(originalFile)

    /**
     * Exceptions thrown here are caught in run and either reported to the user or logged.
     */
    abstract fun fileOperation(sourceFile: File, destFile: File)

    override fun top(grid: FormGrid) {
        with(grid) {
            + row("Name") {
                right = hBox {
                    alignment = Alignment.CENTER_LEFT

                    + textField {
                        textProperty.bidirectionalBind(newNameProperty)
                    }
                    + label(".${originalFile.extension}")
                }
            }

            + row("Folder") {
                right = textField {
                    growPriority = 1f

                    prefColumnCount = 30
                    // StringToFile converts between the field's text and the File in both
                    // directions.
                    textProperty.bidirectionalBind(toDirectoryProperty, StringToFile)
                    // Tests the raw text, so the error shows while typing even before the
                    // conversion yields a usable folder.
                    below = errorMessage("Folder not found", !isDirectory(textProperty))
                    // Places the caret at the end with no selection.
                    caretIndex = text.length
                    anchorIndex = caretIndex

                }.withFolderButton("$operation to Folder")
            }
        }
    }

    override fun run(): Boolean {
        try {
            fileOperation(originalFile, newFile)
            Log.println("$operation : $originalFile to $newFile")
        } catch (e: Exception) {
            // Falls back to the exception's class name when it has no message; returning false
            // without closing keeps the dialog open.
            message = e.message ?: "$operation failed (${e::class.java.simpleName})"
            Log.println(message)
            return false
        }
        // If the file is a .foocad file, its selected associated files are processed too.
        if (originalFile.extension == "foocad") {
            val originalName = originalFile.nameWithoutExtension

            processAssociatedFiles
                .forEach { (foundFile, selected) ->
                    if (selected) {
                        val foundName = foundFile.nameWithoutExtension
                        // Drops the first originalName.length characters, so with original "part",
                        // found "part_top.stl" and new name "gear", the result is "gear_top.stl".
                        val suffix = foundName.substring(originalName.length)
                        val newFileName = "${newName}${suffix}.${foundFile.extension}"
                        val newFile = File(toDirectory, newFileName)
                        // Existing files are never overwritten, and failures here are only logged,
                        // so run still succeeds.
                        if (newFile.exists()) {
                            Log.println("Skipping $foundFile because $newFile already exists")
                        } else {
                            try {
                                fileOperation(foundFile, newFile)
                                Log.println("$operation : $foundFile to $newFile")
                            } catch (e: Exception) {
                                Log.println("Failed to $operation $foundFile (${e::class.java.simpleName})")
                            }
                        }
                    }
                }
        }
        stage.close()
        return true
    }

}
