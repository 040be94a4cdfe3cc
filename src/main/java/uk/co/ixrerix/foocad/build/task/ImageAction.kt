package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.core.util.nullOutputs

/**
 * openscad draws the scad file as a png image. Without a display (no DISPLAY variable), it is run
 * within xvfb-run, when that is installed.
 */
internal class ImageAction(
    val width: Int,
    val height: Int,
    inputFile: File,
    outputFile: File,
    scadAction: ModelAction
) : ProcessModelAction(inputFile, outputFile, scadAction) {

    override val name = "Build thumbnail"

    override fun buildProcess(): ProcessBuilder {
        val command = mutableListOf("openscad", "-o", outputFile!!.path, "--imgsize=$width,$height", "--viewall", "--autocenter", inputFile.path)
        if (System.getenv("DISPLAY").isNullOrBlank() && File("/usr/bin/xvfb-run").exists()) {
            command.addAll(0, listOf("xvfb-run", "-a"))
        }
        return nullOutputs(ProcessBuilder(command))
    }
}
