package uk.co.ixrerix.foocad.build

import java.io.File
import java.lang.ref.WeakReference
import kotlin.math.sqrt

/**
 * Provides access to an exported gcode file (for 3D printing).
 * Users can iterate through each of the lines in the gcode file.
 * But also lines can be inserted (either before or after the current line).
 * User's can also search for the gcode before a certain time, or extrusion or layer (height).
 */
class GCode(private val file: File) {

    private var dirty = false

    /**
     * The file is read only on first access to the lines, so building a GCode costs nothing until
     * it is iterated, searched or printed.
     */
    private val lines: MutableList<String> by lazy { file.readLines().toMutableList() }

    /**
     * Weak references let snapshots nobody holds be garbage collected, while live ones can still
     * be shifted when lines are inserted.
     */
    private val states = mutableListOf<WeakReference<GCodeStateData>>()

    internal fun iterator(): Iterator<GCodeState> {
        return GCodeIterator()
    }

    fun save() {
        if (dirty) {
            // Nothing is written unless an insert has happened since loading.
            file.writeText(this.toString())
        }
    }

    internal fun insertAt(lineNumber: Int, commands: String) {
        dirty = true
        // Each newline gives a separate line. A trailing newline adds an extra empty line.
        val toInsert = commands.split("\n")
        lines.addAll(lineNumber, toInsert)

        for (weakState in states) {
            val state = weakState.get()
            if (state != null) {
                // Snapshots at or after the insertion point move down by the inserted count.
                // Inserting 2 lines at index 5 moves a snapshot on line 5 to line 7, so it still
                // points at the same command.
                if (lineNumber <= state.lineNumber) {
                    state.lineNumber += toInsert.size
                }
            }
        }

        // Remove the weak references, which are now null.
        // Simpler that calling iterate.remove()
        states.removeIf { it.get() == null }
    }

    /**
     * Finds the state of the gcode when crossing certain times (in seconds),
     * and returns a GCodeState for each.
     *
     * It is safe to insertBefore or insertAfter, because each result is a snapshot
     * whose line number is kept up to date as lines are inserted.
     */
    fun findTimes(seconds: List<Double>): List<GCodeState> {
        // An empty target list returns an empty result without reading the file. Targets are
        // expected in ascending order; a later target that has already been passed is reported at
        // the very next line.
        var nextSeconds = seconds.firstOrNull() ?: return emptyList()
        var nextIndex = 0

        val results = mutableListOf<GCodeState>()
        var prevState: GCodeStateData? = null

        for (state in GCodeIterator()) {
            if (state.seconds >= nextSeconds) {
                // The snapshot is of the line before the time was crossed, or the first line if it
                // is crossed immediately.
                results.add(GCodeStateData(prevState ?: state))

                nextIndex ++
                nextSeconds = seconds.getOrNull(nextIndex) ?: break // Return the list of found values
            }

            // A copy, because the iterator itself moves on to the next line.
            prevState = GCodeStateData(state, register = false)
        }
        return results
    }

    fun findTime(seconds: Double): GCodeState? = findTimes( listOf(seconds) ).firstOrNull()

    /**
     * Finds the state of the gcode when crossing certain heights (layers),
     * and returns a GCodeState for each.
     *
     * It is safe to insertBefore or insertAfter, because each result is a snapshot
     * whose line number is kept up to date as lines are inserted.
     */
    fun findHeights(heights: List<Double>): List<GCodeState> {
        var nextHeight = heights.firstOrNull() ?: return emptyList()
        var nextIndex = 0

        val results = mutableListOf<GCodeState>()
        var foundHeightChangeState: GCodeStateData? = null
        var latestMoveAndExtrude = 0.0

        var prevZ = 0.0

        for (state in GCodeIterator()) {

            // A change of Z only makes a candidate. It is reported later, once extrusion is
            // confirmed at the new height.
            if (state.z != prevZ) {
                // The height has changed, is the new height AFTER the requested point?
                if (state.z >= nextHeight - 0.001) {
                    foundHeightChangeState = GCodeStateData(state)
                } else {
                    foundHeightChangeState = null
                }
            }

            // This must run before the update below, so latestMoveAndExtrude is still the previous
            // layer's height. Z hops without extrusion replace or clear the candidate first.
            if (foundHeightChangeState != null && state.isMoveAndExtrude && state.z > latestMoveAndExtrude) {
                results.add(foundHeightChangeState)
                foundHeightChangeState = null

                nextIndex ++
                nextHeight = heights.getOrNull(nextIndex) ?: break // Return the list of found values
            }

            if (state.z != prevZ) {
                prevZ = state.z
            }
            if (state.isMoveAndExtrude) {
                latestMoveAndExtrude = state.z
            }
        }
        return results
    }

    fun findHeight(height: Double): GCodeState? = findHeights( listOf(height)).firstOrNull()


    /**
     * Finds the state of the gcode when crossing certain extrusion amounts (in mm),
     * and returns a GCodeState for each.
     *
     * It is safe to insertBefore or insertAfter, because each result is a snapshot
     * whose line number is kept up to date as lines are inserted.
     */
    fun findExtrusions(extrusions: List<Double>): List<GCodeState> {
        var nextExtr = extrusions.firstOrNull() ?: return emptyList()
        var nextIndex = 0

        val results = mutableListOf<GCodeState>()

        for (state in GCodeIterator()) {
            // e keeps counting across G92 resets, so targets are total extrusion, not per-reset
            // values.
            if (state.e >= nextExtr) {
                results.add(GCodeStateData(state))

                nextIndex ++
                nextExtr = extrusions.getOrNull(nextIndex) ?: break // Return the list of found values
            }
        }
        return results
    }

    fun findExtrusion(extrusion: Double): GCodeState? = findExtrusions( listOf(extrusion)).firstOrNull()

    /**
     * Used by [findTimes] etc.
     * Unlike [GCodeIterator] these values (other than lineNumber) don't change, so can be looked at later,
     * and can be declared as `val`
     */
    private inner class GCodeStateData(from: GCodeState, register: Boolean = true) : GCodeState {
        // This is a var because inserts shift it. Every other field is fixed when the snapshot is
        // taken.
        override var lineNumber = from.lineNumber
        override val command = from.command
        override val x = from.x
        override val y = from.y
        override val z = from.z
        override val isMoveAndExtrude = from.isMoveAndExtrude
        override val e = from.e
        override val feedRate = from.feedRate
        override val seconds = from.seconds
        override val isRelative = from.isRelative
        override val isExtruderRelative = from.isExtruderRelative
        override val gcode: GCode
            get() = this@GCode

        init {
            // Registering here is what keeps this snapshot's line number in step with later
            // inserts.
            if (register) states.add(WeakReference(this))
        }

        override fun insertBefore(commands: String): GCodeState {
            dirty = true
            val toInsert = commands.split("\n")
            // This state is shifted within the loop, so remember where the lines went.
            val insertAt = lineNumber
            this@GCode.lines.addAll(insertAt, toInsert)

            for (weakState in states) {
                val state = weakState.get()
                if (state != null) {
                    // >= also moves this snapshot, so it stays on its own command after the new
                    // lines.
                    if (state.lineNumber >= insertAt) {
                        state.lineNumber += toInsert.size
                    }
                }
            }

            return this
        }

        override fun insertAfter(commands: String): GCodeState {
            dirty = true
            val toInsert = commands.split("\n")
            this@GCode.lines.addAll(lineNumber + 1, toInsert)


            for (weakState in states) {
                val state = weakState.get()
                if (state != null) {
                    // This snapshot is not shifted, because the new lines go after it.
                    if (state.lineNumber > lineNumber) {
                        state.lineNumber += toInsert.size
                    }
                }
            }

            return this
        }

    }

    private inner class GCodeIterator : Iterator<GCodeState>, GCodeState {

        override val gcode: GCode
            get() = this@GCode

        /**
         * Starts at -1 so the first next() reads line 0.
         */
        override var lineNumber = -1

        override var command: String = ""

        override var x = 0.0
        override var y = 0.0
        override var z = 0.0
        private var runningTotalE = 0.0
        private var resetE = 0.0

        // Firmware starts in absolute mode, until G91 / M83.
        override var isRelative = false
        override var isExtruderRelative = false
        /**
         * This feed rate is used until the first F word is seen. It is in mm per minute, hence the
         * *60 when computing seconds.
         */
        override var feedRate = 10_000.0
        override var seconds = 0.0
        override var isMoveAndExtrude = false

        override val e: Double
            // TODO Is the resetE correct? Needs testing!
            get() = runningTotalE + resetE

        private var slots = mutableMapOf<String, GCodeStateData>()

        override fun hasNext(): Boolean {
            // Uses the current size, so lines inserted ahead of the iterator are visited too.
            return lineNumber < lines.size - 1
        }

        override fun next(): GCodeState {
            lineNumber++

            command = lines[lineNumber]
            processCommand(command)

            return this
        }

        override fun insertBefore(commands: String): GCodeState {
            dirty = true
            insertAt(lineNumber, commands)
            // Move past the inserted lines, so this line is not visited again.
            lineNumber += commands.split("\n").size
            return this
        }

        override fun insertAfter(commands: String): GCodeState {
            dirty = true
            insertAt(lineNumber + 1, commands)
            return this
        }

        private fun processCommand(command: String) {
            // Repeated spaces give empty parts, which are skipped below. Words whose value doesn't
            // parse as a number are ignored.
            val parts = command.split(" ")
            val code = parts.firstOrNull()
            val oldX = x
            val oldY = y
            val oldE = e

            when (code) {
                "G0" -> processMoveOrReset(parts, isReset = false)
                "G1" -> processMoveOrReset(parts, isReset = false)
                "G2" -> processMoveOrReset(parts, isReset = false)
                "G3" -> processMoveOrReset(parts, isReset = false)
                "G60" -> savePosition(parts)
                "G90" -> isRelative = false
                "G91" -> isRelative = true
                "G92" -> processMoveOrReset(parts, isReset = true)
                "M82" -> isExtruderRelative = false
                "M83" -> isExtruderRelative = true
            }

            // XY must change and E must increase. Z-only moves, travel and retractions don't
            // count.
            isMoveAndExtrude = ((x != oldX) || (y != oldY)) && e > oldE
        }


        private fun savePosition(parts: List<String>) {
            // G60 without an S word saves to slot "0".
            slots[slotName('S', parts) ?: "0"] = GCodeStateData(this)
        }

        private fun restorePos(parts: List<String>) {
            val saved = slots[slotName('R', parts) ?: return] ?: return

            x = saved.x
            y = saved.y
            z = saved.z
        }

        private fun slotName(prefix: Char, parts: List<String>): String? {
            for (part in parts) {
                // The length check stops a bare "S" or "R" giving an empty slot name.
                if (part.startsWith(prefix) && part.length > 1) {
                    return part.substring(1)
                }
            }
            return null
        }


        private fun processMoveOrReset(parts: List<String>, isReset: Boolean) {

            // A saved position is restored before the move's own coordinates are applied.
            restorePos(parts)

            var dx = 0.0
            var dy = 0.0

            // Starts at 1 to skip the command word.
            for (index in 1..<parts.size) {
                val part = parts[index]
                if (part.isEmpty()) continue

                val char = part[0]

                if (char == 'F') {
                    part.substring(1).toDoubleOrNull()?.let { feedRate = it }
                }
                if (char == 'E' || char == 'X' || char == 'Y' || char == 'Z') {
                    part.substring(1).toDoubleOrNull()?.let {
                        val isRelative = if (char == 'E') {
                            isExtruderRelative
                        } else {
                            isRelative
                        }

                        var change = 0.0
                        if (isRelative) {
                            change = it
                        } else {
                            when (char) {
                                'E' -> change = it - runningTotalE
                                'X' -> change = it - x
                                'Y' -> change = it - y
                                'Z' -> change = it - z

                            }
                        }

                        when (char) {
                            'E' -> {
                                if (isReset) {
                                    // resetE absorbs the reset so e stays continuous. With
                                    // runningTotalE 50, G92 E0 adds 50 to resetE and sets
                                    // runningTotalE to 0, and e remains 50.
                                    resetE += runningTotalE - it
                                    runningTotalE = it
                                } else {
                                    runningTotalE += change
                                }
                            }

                            'X' -> if (isReset) {
                                x = it
                            } else {
                                x += change; dx = change
                            }

                            'Y' -> if (isReset) {
                                y = it
                            } else {
                                y += change; dy = change
                            }

                            'Z' -> if (isReset) {
                                z = it
                            } else {
                                z += change
                            }
                        }
                    }
                }
            }

            // Only XY distance adds time, so Z-only and E-only moves take none. dx 3, dy 4 at
            // F3000 gives 5 / 3000 * 60 = 0.1 s.
            if (dx != 0.0 || dy != 0.0) {
                val distance = sqrt(dx * dx + dy * dy)
                seconds += (distance / feedRate) * 60.0
            }
        }

        override fun toString(): String {
            return "$command ($x,$y,$z) e=$e time=$seconds"
        }
    }

    override fun toString(): String {
        // The postfix keeps a trailing newline at the end of the saved file.
        return lines.joinToString("\n", postfix = "\n")
    }

}
