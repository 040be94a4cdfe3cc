package uk.co.ixrerix.foocad.build.task

import java.io.File

/**
 * For a script which already is the output (a .scad, .stl or .gcode file) : the file is used as it is.
 * It is never dirty, and is never deleted or written.
 */
class SourceFileAction(override val outputFile: File) : ModelAction {
    override val name = "Use ${outputFile.name}"

    override fun isDirty() = false

    override fun run() {}

    override fun clean() {}

    override fun abort() {}
}
