/*
 * A ModelAction with no output file; it is never dirty and does nothing on run, clean or abort.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

object NoAction : ModelAction {
    override val name: String
        get() = "No action"
    override val outputFile: File? = null

    override fun isDirty() = false

    override fun run() {
    }

    override fun clean() {}

    override fun abort() {}
}
