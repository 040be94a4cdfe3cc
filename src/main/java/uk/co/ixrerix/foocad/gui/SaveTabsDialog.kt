package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.event.ActionEvent
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * A dialog asking whether unsaved tabs should be saved or discarded before they are closed.
 */
class SaveTabsDialog(val tabs: List<Tab>) : Dialog() {

    constructor(vararg tabs: Tab) : this(tabs.toList())

    init {
        title = if (tabs.size == 1) "Close unsaved tab?" else "Close unsaved tabs?"
        content = vBox {
            padding(20)

            // Only Savable tabs with unsaved changes are listed; saved or non-Savable tabs get no
            // label.
            for (tab in tabs.filter { it is Savable && !it.isSaved() }) {
                +label(tab.text)
            }
        }
        buttonTypes(arrayOf(ButtonType.SAVE, ButtonType.CANCEL, ButtonType.DISCARD))
    }

    /**
     * If all [tabs] are saved, then the dialog will not be shown, and nothing else happens.
     * If the dialog *is* shown (i.e. unsaved changes), then the event will be consumed, which allows the user
     * to cancel the attempt to close. [postAction] is called once the unsaved tabs have been discarded,
     * or have all been saved successfully.
     */
    fun promptIfNeeded(event: ActionEvent, postAction: (() -> Unit)? = null) {
        val unsaved = tabs.filter { it is Savable && !it.isSaved() }
        if (unsaved.isNotEmpty()) {
            // Consuming stops the close for now; the tabs are closed later only by a Discard or
            // Save reply.
            event.consume()

            // The stage comes from the first of all tabs, not of the unsaved ones, and it must
            // already be in a scene with a stage.
            val stage = tabs.first().scene!!.stage!!
            createStage(stage) {
                onClosed {
                    when (reply) {
                        ButtonType.DISCARD -> { closeTabs(unsaved); postAction?.invoke() }
                        ButtonType.SAVE -> {
                            saveAndCloseTabs(unsaved)
                            // A save can leave a tab unsaved (a tab without a file goes through
                            // saveAs), so postAction runs only if every listed tab now reports
                            // saved.
                            if (unsaved.none { it is Savable && !it.isSaved() }) postAction?.invoke()
                        }
                        else -> {} // Do nothing, so nothing is saved, and the current tab is still visible.
                    }
                }
            }.show()
        }
    }


    private fun closeTabs(tabs: List<Tab>) {
        for (tab in tabs) {
            // A tab that is not inside a TabPane is left where it is.
            val tabPane = tab.firstToRoot { it is TabPane } as? TabPane
            tabPane?.tabs?.remove(tab)
        }
    }

    private fun saveAndCloseTabs(tabs: List<Tab>) {
        for (tab in tabs) {
            if (tab is Savable) {
                tab.save()
                // Only tabs whose save took effect are removed, so any still unsaved stay open.
                if (tab.isSaved()) {
                    val tabPane = tab.firstToRoot { it is TabPane } as? TabPane
                    tabPane?.tabs?.remove(tab)
                }
            }
        }
    }

}
