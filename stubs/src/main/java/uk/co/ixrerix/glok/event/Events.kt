// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): events and keys.
// Key combinations are only stored: the text driver fires actions by name.
package uk.co.ixrerix.glok.event

open class Event {
    var isConsumed = false
        private set

    fun consume() {
        isConsumed = true
    }
}

class ActionEvent : Event()

class MouseEvent(
    val sceneX: Float = 0f,
    val sceneY: Float = 0f,
    val isPrimary: Boolean = true,
    val clickCount: Int = 1
) : Event()

/**
 * How a handler joins those already set: added beside them, or replacing them.
 */
enum class HandlerCombination { AFTER, REPLACE }

data class KeyCombination(
    val key: Key,
    val control: Boolean = false,
    val shift: Boolean = false,
    val alt: Boolean = false
) {
    fun control() = copy(control = true)
    fun shift() = copy(shift = true)
    fun alt() = copy(alt = true)
}

enum class Key {
    C, E, G, J, L, N, O, P, S, U, W, Y, Z, DIGIT_1, DIGIT_2, DIGIT_3, DIGIT_4, DIGIT_5, F5, F6, F7, F9, F10, F11, ESCAPE;

    fun noMods() = KeyCombination(this)
    fun control() = KeyCombination(this, control = true)
    fun shift() = KeyCombination(this, shift = true)
    fun alt() = KeyCombination(this, alt = true)
}
