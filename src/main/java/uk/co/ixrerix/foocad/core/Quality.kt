package uk.co.ixrerix.foocad.core

import java.io.File
import kotlin.math.PI
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min

/**
 * How finely curves are approximated by straight segments, and the folder that relative file names
 * are resolved against (the script's folder, set by [reset] before each build).
 */
object Quality {

    /**
     * A whole circle is never split into more segments than 360 / this many degrees.
     */
    private const val minimumAngle = 6.0

    /**
     * Segments are split until no longer than this (but see [minimumAngle]).
     */
    private const val maximumSegmentLength = 1.0

    private var directory: File? = null

    fun reset(directory: File?) {
        this.directory = directory
    }

    /**
     * The number of segments for an arc of [degrees] at [radius]: the whole circle's count, scaled by
     * the angle swept (at least 1, and at least 5 for a whole circle).
     */
    fun arcSidesDegrees(radius: Double, degrees: Double): Int {
        val circleSides = max(5.0, min(360.0 / minimumAngle, 2 * PI * radius / maximumSegmentLength))
        return max(1, ceil(circleSides * min(degrees, 360.0) / 360.0 - 1e-9).toInt())
    }

    /**
     * An absolute [filename] as it is, a relative one from the folder given to [reset].
     */
    fun relativeFile(filename: String): File {
        val file = File(filename)
        return if (file.isAbsolute || directory == null) file else File(directory, filename)
    }
}
