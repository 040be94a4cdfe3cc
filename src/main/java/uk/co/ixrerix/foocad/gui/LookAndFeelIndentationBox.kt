package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.scene.dsl.checkBox
import uk.co.ixrerix.glok.scene.dsl.intSpinner
import uk.co.ixrerix.glok.scene.dsl.label

/**
 * The number of columns an indent takes, and whether it is made of tabs.
 */
internal object LookAndFeelIndentationBox : (HBox) -> Unit {

    override fun invoke(hBox: HBox): Unit = with(hBox) {
        +intSpinner {
            editor.prefColumnCount = 3
            valueProperty.bidirectionalBind(FooCADSettings.indentationColumnsProperty)
        }
        +label("Tabs")
        +checkBox {
            selectedProperty.bidirectionalBind(FooCADSettings.indentationTabsProperty)
        }
    }

}
