package uk.co.ixrerix.foocad.util

import java.io.File

import uk.co.ixrerix.foocad.core.util.Log

/**
 * The kinds of file that building a script writes beside it, besides the parts list (`<name>-parts.txt`).
 */
private val intermediateExtensions = listOf("scad", "stl", "gcode", "png")

/**
 * Deletes the files that building this script wrote: `<name>.<ext>` and `<name>-<anything>.<ext>`.
 * A file that belongs to another script with a longer name, such as `box-lid.scad` of `box-lid.foocad`
 * beside `box.foocad`, is kept.
 */
fun File.cleanIntermediateFiles() {
    val directory = absoluteFile.parentFile ?: return
    val siblings = directory.listFiles() ?: return
    val base = nameWithoutExtension
    val longerScripts = siblings
        .filter { it.extension == "foocad" && it.nameWithoutExtension.length > base.length }
        .map { it.nameWithoutExtension }
    for (file in siblings) {
        val isIntermediate = file.extension in intermediateExtensions || file.name.endsWith("-parts.txt")
        if (file.isFile && isIntermediate && file.isOutputOf(base) &&
            longerScripts.none { file.isOutputOf(it) }
        ) {
            Log.println("Deleting $file")
            file.delete()
        }
    }
}

private fun File.isOutputOf(base: String) = nameWithoutExtension == base || name.startsWith("$base-")
