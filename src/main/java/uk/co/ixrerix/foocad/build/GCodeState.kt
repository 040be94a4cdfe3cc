package uk.co.ixrerix.foocad.build

/**
 * The state of a [GCode] file at one of its lines: the position, extrusion, feed rate and estimated
 * time after that line. New lines can be inserted before or after it.
 */
interface GCodeState {
    val gcode: GCode
    val lineNumber: Int
    val command: String
    val x: Double
    val y: Double
    val z: Double

    /**
     * The total extrusion so far, which keeps counting across G92 resets.
     */
    val e: Double

    /**
     * In mm per minute.
     */
    val feedRate: Double

    /**
     * The estimated time (in seconds) up to this line.
     */
    val seconds: Double
    val isRelative: Boolean
    val isExtruderRelative: Boolean

    /**
     * The X or Y position changed and the extrusion increased on this line.
     */
    val isMoveAndExtrude: Boolean

    /**
     * [commands] are split at newlines. Returns this.
     */
    fun insertBefore(commands: String): GCodeState

    fun insertAfter(commands: String): GCodeState
}
