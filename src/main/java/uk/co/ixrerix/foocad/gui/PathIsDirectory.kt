/*
 * Tests whether a path string names an existing directory.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

internal object PathIsDirectory : (String) -> Boolean {
    override fun invoke(path: String): Boolean {
        return File(path).isDirectory
    }
}
