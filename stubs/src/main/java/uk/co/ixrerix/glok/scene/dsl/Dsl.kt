// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the builder functions.
// Each builder makes the node, runs block with it as the receiver, and returns it.
package uk.co.ixrerix.glok.scene.dsl

import java.io.File
import uk.co.ixrerix.glok.control.Button
import uk.co.ixrerix.glok.control.CheckBox
import uk.co.ixrerix.glok.control.ChoiceBox
import uk.co.ixrerix.glok.control.ColorButton
import uk.co.ixrerix.glok.control.FileDialog
import uk.co.ixrerix.glok.control.FloatSpinner
import uk.co.ixrerix.glok.control.FormGrid
import uk.co.ixrerix.glok.control.FormRow
import uk.co.ixrerix.glok.control.HBox
import uk.co.ixrerix.glok.control.IntSpinner
import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.control.ListView
import uk.co.ixrerix.glok.control.MenuBar
import uk.co.ixrerix.glok.control.MenuButton
import uk.co.ixrerix.glok.control.MenuItem
import uk.co.ixrerix.glok.control.MixedTreeItem
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.SingleContainer
import uk.co.ixrerix.glok.control.Spacer
import uk.co.ixrerix.glok.control.SplitPane
import uk.co.ixrerix.glok.control.StyledTextArea
import uk.co.ixrerix.glok.control.SubMenu
import uk.co.ixrerix.glok.control.Tab
import uk.co.ixrerix.glok.control.TextField
import uk.co.ixrerix.glok.control.ToolBar
import uk.co.ixrerix.glok.control.VBox
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.scene.Color
import uk.co.ixrerix.glok.scene.Edges
import uk.co.ixrerix.glok.scene.Image
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Stage
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * Builds the nodes for the program's interface and sets a few of their appearance fields.
 * folderButton is the only builder here that adds behaviour of its own: its action opens a folder
 * dialog that starts at the property's current folder. The dialog is shown on the button's stage,
 * or on a new Stage when the button is not in a scene. A null result leaves the property
 * unchanged.
 */
fun button(text: String, block: Button.() -> Unit = {}) = Button(text).apply(block)

fun checkBox(block: CheckBox.() -> Unit = {}) = CheckBox().apply(block)

fun <T> choiceBox(block: ChoiceBox<T>.() -> Unit = {}) = ChoiceBox<T>().apply(block)

fun colorButton(block: ColorButton.() -> Unit = {}) = ColorButton().apply(block)

fun floatSpinner(block: FloatSpinner.() -> Unit = {}) = FloatSpinner().apply(block)

fun intSpinner(block: IntSpinner.() -> Unit = {}) = IntSpinner().apply(block)

/**
 * A button that chooses a folder, and writes it to property.
 */
fun folderButton(title: String, property: Property<File>) = Button("…").apply {
    onAction {
        FileDialog().apply {
            this.title = title
            initialDirectory = property.value
        }.showFolderDialog(scene?.stage ?: Stage()) { folder ->
            if (folder != null) property.value = folder
        }
    }
}

fun formGrid(block: FormGrid.() -> Unit = {}) = FormGrid().apply(block)

/**
 * A row that is not yet in a grid: add it with `+row(..)`. (FormGrid.row adds it at once.)
 */
fun row(label: String, block: FormRow.() -> Unit = {}) = FormRow(label).apply(block)

fun hBox(block: HBox.() -> Unit = {}) = HBox().apply(block)

fun vBox(block: VBox.() -> Unit = {}) = VBox().apply(block)

fun toolBar(block: ToolBar.() -> Unit = {}) = ToolBar().apply(block)

fun splitPane(block: SplitPane.() -> Unit = {}) = SplitPane().apply(block)

fun singleContainer(block: SingleContainer.() -> Unit = {}) = SingleContainer().apply(block)

fun imageView(image: Image?) = ImageView(image)

fun label(text: String, block: Label.() -> Unit = {}) = Label(text).apply(block)

fun <T> listView(block: ListView<T>.() -> Unit = {}) = ListView<T>().apply(block)

fun menuBar(block: MenuBar.() -> Unit = {}) = MenuBar().apply(block)

fun menuButton(text: String, block: MenuButton.() -> Unit = {}) = MenuButton(text).apply(block)

fun menuItem(text: String, block: MenuItem.() -> Unit = {}) = MenuItem(text).apply(block)

fun subMenu(text: String, block: SubMenu.() -> Unit = {}) = SubMenu(text).apply(block)

fun popupMenu(block: PopupMenu.() -> Unit = {}) = PopupMenu().apply(block)

fun <T : MixedTreeItem<T>> mixedTreeView(block: MixedTreeView<T>.() -> Unit = {}) = MixedTreeView<T>().apply(block)

fun tab(text: String, block: Tab.() -> Unit = {}) = Tab(text).apply(block)

fun textField(text: String, block: TextField.() -> Unit = {}) = TextField(text).apply(block)

fun textField(block: TextField.() -> Unit = {}) = TextField().apply(block)

fun styledTextArea(document: StyledTextDocument, block: StyledTextArea.() -> Unit = {}) = StyledTextArea(document).apply(block)

fun spacer() = Spacer()

// Appearance, only stored.

fun Node.padding(all: Int) {
    padding = Edges(all.toFloat())
}

fun Node.spacing(size: Int) {
    spacing = size.toFloat()
}

fun Node.style(selector: String) {
    styles.add(selector)
}

fun Node.plainBackground(color: Color) {
    background = color
}
