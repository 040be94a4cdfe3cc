package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * A kind of output which can be built from a model, such as a scad, stl or gcode file.
 */
interface ModelTask {

    /**
     * Should the model be checked for printability (by the post-processing extensions) first?
     */
    val checkPrintable: Boolean

    /**
     * Can the output be viewed as text?
     */
    val isText: Boolean
        get() = true

    /**
     * Plans the work (and the work it depends on) without doing any of it. See [ModelAction.run].
     * [pieceName], [customName] and [extras] are null when not used; they become part of the output's name.
     */
    fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction
}

/**
 * The file beside [inputFile], with the same name, and a different extension.
 * e.g. `box-lid.scad` -> `box-lid.stl`
 */
fun outputFile(inputFile: File, extension: String) = File(inputFile.parentFile, "${inputFile.nameWithoutExtension}.$extension")
