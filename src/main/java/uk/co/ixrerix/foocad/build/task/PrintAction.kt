/*
 * Calls super.run, then uploads its input file to the printer. Abort sets a flag so that an upload
 * error raised after abort is swallowed and not logged, and it cancels an upload in progress when
 * the printer is an UploadPrinter.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import uk.co.ixrerix.foocad.build.Printer
import uk.co.ixrerix.foocad.build.UploadPrinter
import uk.co.ixrerix.foocad.core.util.Log

/**
 *  See [PrintTask]
 */
class PrintAction(
    val printer: Printer,
    inputFile: File,
    gcodeAction: ModelAction
) : AbstractModelAction(inputFile, null, gcodeAction) {

    override val name = "Print"

    /**
     * Set by abort, possibly from another thread, while run is blocked in printer.print.
     */
    private var isAborting = false
    private var isUploading = false

    override fun run() {
        isAborting = false
        super.run()

        isUploading = true
        try {
            printer.print(inputFile)
            // After an abort, a normal return is not reported as uploaded.
            if (! isAborting) {
                Log.println("Uploaded to printer ${printer.name}")
            }
        } catch (e : Exception) {
            // An exception after abort is taken as the result of cancelling, so it is neither
            // logged nor rethrown.
            if (! isAborting) {
                Log.println("Print failed : $e")
                throw e
            }
        } finally {
            // Resetting both flags here stops a later abort from cancelling a finished upload and
            // gives the next run a clean start.
            isUploading = false
            isAborting = false
        }
    }

    override fun abort() {
        isAborting = true
        // Stops the slicing too, if it is still running.
        super.abort()
        // abortUpload is only called while print is in progress and only on an UploadPrinter;
        // other printers just get the flag.
        if (isUploading && printer is UploadPrinter) {
            printer.abortUpload()
        }
    }

}
