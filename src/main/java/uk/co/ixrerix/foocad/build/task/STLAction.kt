/*
 * Builds an stl by running openscad on a scad file, with the stl as its output, and passes the
 * builder to nullOutputs before returning it.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.core.util.nullOutputs

internal class STLAction(
        inputFile: File,
        outputFile: File,
        scadAction: ModelAction
) : ProcessModelAction(inputFile, outputFile, scadAction) {

    override val name = "Build stl"

    override fun buildProcess(): ProcessBuilder {
        val builder = ProcessBuilder("openscad", "-o", outputFile!!.path, inputFile.path)
        nullOutputs(builder)
        return builder
    }

}
