/*
 * Lists the two printer kinds, OCTOPRINT and FOLDER.
 */
package uk.co.ixrerix.foocad.build

enum class PrinterType {
    OCTOPRINT,
    FOLDER
}
