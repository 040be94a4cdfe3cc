package uk.co.ixrerix.foocad.build

import java.io.File

import uk.co.ixrerix.glok.property.boilerplate.StringProperty

interface Printer {
    /**
     * A name that is suitable for the UI and log messages.
     */
    val nameProperty: StringProperty
    var name: String

    val printerProfileNameProperty: StringProperty
    var printerProfileName: String

    val filamentProfileNameProperty: StringProperty
    var filamentProfileName: String

    /**
     * OctoPrinter implements this by uploading the file and then starting the print.
     */
    fun print(gCode: File)
}
