package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * @see [PartsAction]
 */
class PartsTask(
    val typeList : List<String>? = null
) : ModelTask {

    /**
     * The output is a labelled layout, not a print job, so printability is not checked.
     */
    override val checkPrintable = false

    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {
        // PartsListTask uses the same "parts" suffix for its text output (a .txt file).
        val out = scadOutputFile(scriptFile, pieceName, customName, "parts")
        return PartsAction(shape, typeList, scriptFile, out)
    }

}
