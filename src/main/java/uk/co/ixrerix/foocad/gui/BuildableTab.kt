package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Model

/**
 * A tab whose file the build actions can build. The file is the script file of the build tasks.
 */
interface BuildableTab {
    /**
     * Called off the GUI thread, as part of a build.
     */
    fun createModel(): Model
}
