package uk.co.ixrerix.foocad.core

import java.io.PrintWriter

/**
 * Where, and how, [Shape.toScad] writes.
 */
class ScadOutputConfig(val writer: PrintWriter) {

    /**
     * Set while an outer colour is being written, so that inner colours emit nothing.
     */
    var ignoreColor = false

    /**
     * The convexity used by shapes which have none of their own.
     */
    var defaultConvexity: Int? = null
}
