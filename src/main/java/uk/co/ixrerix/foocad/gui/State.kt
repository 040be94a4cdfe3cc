/*
 * Exposes the selection of a TabPane as observable values that GUI code can bind to without
 * tracking tab changes itself. Typed views such as currentTextTabProperty narrow the selected tab
 * with a safe cast, so each is null unless the selected tab has that type. The indirect properties
 * go one step further and follow a property that lives on the selected tab, falling back to the
 * default passed here when no suitable tab is selected. Boolean flags and their negations derive
 * from the same selection.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.glok.collections.ObservableListSize
import uk.co.ixrerix.glok.control.TabPane
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.DefaultIndirectObservableValue
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.BooleanUnaryFunction
import uk.co.ixrerix.glok.property.boilerplate.DefaultIndirectObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.DefaultIndirectOptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.DefaultIndirectStringProperty
import uk.co.ixrerix.glok.property.boilerplate.ObservableBoolean
import uk.co.ixrerix.glok.property.boilerplate.OptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleOptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleStringProperty
import uk.co.ixrerix.glok.property.functions.not

class State(tabPane: TabPane) {

    val currentTabProperty = tabPane.selection.selectedItemProperty
    /**
     * Delegated read of currentTabProperty, so it gives the selection at the moment of access.
     */
    val currentTab by currentTabProperty

    val currentTextTabProperty: ObservableValue<TextTab?> = UnaryFunction(currentTabProperty) { it as? TextTab }

    val currentTextTab by currentTextTabProperty

    val currentFeatherTabProperty: ObservableValue<FeatherTab?> = UnaryFunction(currentTabProperty) { it as? FeatherTab }
    val currentFeatherTab by currentFeatherTabProperty

    val currentFooCADTabProperty: ObservableValue<FooCADTab?> = UnaryFunction(currentTabProperty) { it as? FooCADTab }
    val currentFooCADTab by currentFooCADTabProperty

    /**
     * Plain getter rather than an observable, so callers see the current tab only when they read
     * it and are not told of later changes.
     */
    val currentBuildableTab: BuildableTab?
        get() = currentTab as? BuildableTab

    val currentFeatherScriptTab: FeatherScriptTab?
        get() = currentTab as? FeatherScriptTab

    /**
     * True exactly when the tab list's size equals 0, for example after the last tab is closed.
     */
    val noTabsProperty = ObservableListSize(tabPane.tabs).equalTo(0)

    val currentTabIsTextTab: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { it is TextTab }

    /**
     * Negated counterpart of the flag above; each of the flags below is paired with one of these.
     */
    val currentTabIsNotTextTab = !currentTabIsTextTab

    val currentTabIsFeatherTab: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { it is FeatherTab }

    val currentTabIsNotFeatherTab = !currentTabIsFeatherTab

    val currentTabIsFooCADTab: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { it is FooCADTab }

    val currentTabIsNotFooCADTab = !currentTabIsFooCADTab

    val currentTabIsScadTab: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { it is ScadTab }

    val currentTabIsNotScadTab = !currentTabIsScadTab

    val currentTabIsBuildableTab: ObservableBoolean = BooleanUnaryFunction(currentTabProperty) { it is BuildableTab }

    val currentTabIsNotBuildableTab = !currentTabIsBuildableTab

    /**
     * Follows the selected FeatherTab's own error position, and is null when the selected tab is
     * not a FeatherTab.
     */
    val errorPositionProperty: ObservableValue<TextPosition?> =
        DefaultIndirectObservableValue(currentFeatherTabProperty, null) { it.errorPositionProperty }
    val errorPosition by errorPositionProperty

    /**
     * Writable and delegated to status below; when no FeatherTab is selected, it reads from the
     * SimpleStringProperty("") created here.
     */
    val statusProperty = DefaultIndirectStringProperty(currentFeatherTabProperty, SimpleStringProperty("")) { it.statusProperty }
    var status by statusProperty

    /**
     * Null for any tab that is not a TextTab, which lets canUndoProperty and canRedoProperty fall
     * back to false.
     */
    val textAreaProperty = UnaryFunction(currentTabProperty) { tab -> if (tab is TextTab) tab.textArea else null }
    val textArea by textAreaProperty

    /**
     * Chained through the text area's document history, so it follows whichever TextTab is
     * currently selected.
     */
    val canUndoProperty: ObservableBoolean =
        DefaultIndirectObservableBoolean(textAreaProperty, false) { it.document.history.undoableProperty }

    val canRedoProperty: ObservableBoolean =
        DefaultIndirectObservableBoolean(textAreaProperty, false) { it.document.history.redoableProperty }


    val modelProperty: ObservableValue<Model?> =
        DefaultIndirectObservableValue(currentFooCADTabProperty, null) { it.modelProperty }
    val model by modelProperty

    val pieceNamesProperty: ObservableValue<List<String>> =
        DefaultIndirectObservableValue(currentFooCADTabProperty, emptyList()) { it.pieceNamesProperty }
    val pieceNames by pieceNamesProperty

    /**
     * Writable; without a selected FooCADTab it is backed by a SimpleOptionalStringProperty
     * holding null.
     */
    val pieceNameProperty: OptionalStringProperty =
        DefaultIndirectOptionalStringProperty(currentFooCADTabProperty, SimpleOptionalStringProperty(null)) { it.pieceNameProperty }
    var pieceName by pieceNameProperty

    val customNameProperty = DefaultIndirectStringProperty(currentFooCADTabProperty, SimpleStringProperty("")) { it.customNameProperty }
    var customName by customNameProperty

    // When the selection changes, the previously selected FooCADTab's piece names are unbound.
    @Suppress("unused")
    private val currentTabListener = currentTabProperty.addChangeListener { _, oldTab, newTab ->
        (oldTab as? FooCADTab)?.let {
            // Runs only when the previous tab was a FooCADTab; a null or other tab skips the
            // unbind.
            it.pieceNamesProperty.unbind()
        }
    }

}
