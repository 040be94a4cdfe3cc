/*
 * Implements Printer's name and profile-name properties, each backed by a string property whose
 * delegate serves the plain accessor, and leaves print to subclasses.
 */
package uk.co.ixrerix.foocad.build

import uk.co.ixrerix.glok.property.boilerplate.stringProperty

/**
 * Holds the properties common to all printers. An empty profile name means "none".
 */
abstract class AbstractPrinter(
    name: String,
    printerProfileName: String,
    filamentProfileName: String
) : Printer {

    override val nameProperty by stringProperty(name)
    override var name by nameProperty

    override val printerProfileNameProperty by stringProperty(printerProfileName)
    override var printerProfileName by printerProfileNameProperty

    override val filamentProfileNameProperty by stringProperty(filamentProfileName)
    override var filamentProfileName by filamentProfileNameProperty

    /**
     * So string conversion gives only the name; FolderPrinter overrides this to add its folder.
     */
    override fun toString() = name
}
