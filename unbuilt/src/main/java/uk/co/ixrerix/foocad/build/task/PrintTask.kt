/*
 * Prints a model by first rebuilding the wrapped task's G-code when it is stale, then sending that
 * task's output file to the printer. A shared abort flag lets abort() silence the success message
 * and the rethrow of a failure. abort() also cancels an upload in progress when the printer is an
 * UploadPrinter. Both flags are cleared once print returns or throws.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.build.UploadPrinter
import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.util.Log

class PrintTask(private val gCodeTask: ModelTask, private val printer: Printer)
    : AbstractModelTask("print" + gCodeTask.name, "print") {

    private var isAborting = false

    /**
     * Always dirty, so printing always takes place.
     */
    override fun isDirty(scriptFile: File, nameSuffix: String?) = true

    override fun generate(scriptFile: File, model: Model, pieceName: String?, shape: Shape, nameSuffix: String?) {
        // Cleared at the start so an abort from an earlier run cannot silence this one.
        isAborting = false
        if (gCodeTask.isDirty(scriptFile, nameSuffix)) {
            // This blocks, so the G-code file is complete before it is sent to the printer.
            gCodeTask.generateAndWait(scriptFile, model, pieceName, shape, nameSuffix)
        }
        print(scriptFile, nameSuffix)
    }

    private var isUploading = false

    private fun print(scriptFile: File, customName: String?) {
        isUploading = true
        try {
            printer.print(gCodeTask.outputFile(scriptFile, customName))
            if (! isAborting) {
                Log.println("Uploaded to printer ${printer.name}")
            }
        } catch(e: Exception) {
            // During an abort, the exception is taken as the result of the cancel, so it is
            // swallowed.
            if (! isAborting) {
                Log.println("Print failed : $e")
                throw e
            }
        } finally {
            isUploading = false
            isAborting = false
        }
    }

    override fun abort() {
        isAborting = true
        // Without an upload in progress or upload support, abort only sets the flag, which affects
        // the messages logged.
        if (isUploading && printer is UploadPrinter) {
            printer.abortUpload()
        }
    }

    override fun outputFile(sourceFile: File, nameSuffix: String?) = gCodeTask.inputFile(sourceFile, nameSuffix)

    override val isText = false
}
