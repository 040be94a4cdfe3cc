package uk.co.ixrerix.foocad.build.task

import java.io.File

import kotlin.io.nameWithoutExtension

/**
 * Where the shape should be written to.
 * When scripts have multiple pieces, then the piece's name is added to the file's name too.
 */
fun scadOutputFile(scriptFile: File, pieceName: String?, customName: String?, extras: String?): File {
    val piecePart = if (pieceName == null) "" else "-$pieceName"
    val customPart = if (customName == null) "" else "-$customName"
    val extraPart = if (extras == null) "" else "-$extras"

    // For example, box.foocad with piece lid and no custom name or extras gives box-lid.scad
    // beside the script.
    val name = "${scriptFile.nameWithoutExtension}${piecePart}${customPart}${extraPart}.scad"

    return File(scriptFile.parentFile, name)
}
