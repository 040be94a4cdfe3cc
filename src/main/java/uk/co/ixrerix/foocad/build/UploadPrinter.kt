package uk.co.ixrerix.foocad.build

import java.io.File

/**
 * A printer which can be sent a gcode file without starting to print it.
 */
interface UploadPrinter : Printer {

    fun upload(gCode: File)

    /**
     * Cancels an upload in progress. Does nothing when there is none.
     */
    fun abortUpload()
}
