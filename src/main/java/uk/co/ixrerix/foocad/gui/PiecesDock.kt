package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.listView

/**
 * Lists `<Default>` (the whole model) and the current script's pieces; choosing one makes it the current piece,
 * as the tool bar's chooser does. It follows the current tab.
 */
class PiecesDock(harbour: Harbour, state: State) : Dock("pieces", harbour) {

    private val list = listView<String> {}

    init {
        title = "Pieces"
        side = Side.RIGHT
        visible = false
        content = list
        // Clearing the items clears the selection, which is ignored; the current piece is selected again.
        fun fill() {
            val pieceName = state.pieceName
            list.items.clear()
            list.items.add(DEFAULT)
            list.items.addAll(state.pieceNames)
            list.selection.selectedItem = pieceName ?: DEFAULT
        }
        fill()
        state.pieceNamesProperty.addListener { fill() }
        state.pieceNameProperty.addListener { list.selection.selectedItem = state.pieceName ?: DEFAULT }
        list.selection.selectedItemProperty.addListener {
            list.selection.selectedItem?.let { state.pieceName = if (it == DEFAULT) null else it }
        }
    }

    companion object {
        const val DEFAULT = "<Default>"
    }
}
