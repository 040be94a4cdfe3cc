// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): observable lists.
package uk.co.ixrerix.glok.collections

import uk.co.ixrerix.glok.property.DerivedValue
import uk.co.ixrerix.glok.property.Listeners
import uk.co.ixrerix.glok.property.Observable
import uk.co.ixrerix.glok.property.boilerplate.ObservableInt

interface ObservableList<T> : List<T>, Observable {
    /**
     * The listener is called after each change, with the elements added and removed.
     */
    fun addListChangeListener(listener: (added: List<T>, removed: List<T>) -> Unit)
}

interface MutableObservableList<T> : MutableList<T>, ObservableList<T>

/**
 * A view of list that tells its listeners of every change made through it.
 */
private class MutableObservableListWrapper<T>(private val list: MutableList<T>) : AbstractMutableList<T>(), MutableObservableList<T> {

    override val listeners = Listeners()
    private val changeListeners = mutableListOf<(List<T>, List<T>) -> Unit>()

    override fun addListChangeListener(listener: (added: List<T>, removed: List<T>) -> Unit) {
        changeListeners.add(listener)
    }

    private fun changed(added: List<T>, removed: List<T>) {
        for (listener in changeListeners.toList()) listener(added, removed)
        listeners.fire(this)
    }

    override val size get() = list.size

    override fun get(index: Int) = list[index]

    override fun add(index: Int, element: T) {
        list.add(index, element)
        changed(listOf(element), emptyList())
    }

    override fun addAll(index: Int, elements: Collection<T>): Boolean {
        val added = elements.toList()
        list.addAll(index, added)
        if (added.isNotEmpty()) changed(added, emptyList())
        return added.isNotEmpty()
    }

    override fun addAll(elements: Collection<T>) = addAll(size, elements)

    override fun removeAt(index: Int): T {
        val removed = list.removeAt(index)
        changed(emptyList(), listOf(removed))
        return removed
    }

    override fun set(index: Int, element: T): T {
        val removed = list.set(index, element)
        changed(listOf(element), listOf(removed))
        return removed
    }

    override fun clear() {
        val removed = list.toList()
        list.clear()
        if (removed.isNotEmpty()) changed(emptyList(), removed)
    }
}

fun <T> MutableList<T>.asMutableObservableList(): MutableObservableList<T> = MutableObservableListWrapper(this)

/**
 * The size of list, following its adds and removes.
 */
class ObservableListSize(private val list: ObservableList<*>) : DerivedValue<Int>(), ObservableInt {
    init {
        dependOn(list)
    }

    override fun compute() = list.size
}
