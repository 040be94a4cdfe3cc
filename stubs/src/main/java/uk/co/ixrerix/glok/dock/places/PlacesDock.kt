// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the places dock, a tree of the
// folders in [places] and the files in them. Clicking a file opens it; folders have a popup menu, files one with
// Copy, Rename and Delete (dialogs from [fileDialogFactory]). Expanded folders are watched for changes.
package uk.co.ixrerix.glok.dock.places

import java.io.File
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.control.TreeCell
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.dialog.Dialog
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.Icons
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.popupMenu

interface FileDialogFactory {
    fun copyDialog(file: File): Dialog
    fun renameDialog(file: File): Dialog
    fun deleteDialog(file: File): Dialog
}

open class PlacesDock(harbour: Harbour) : Dock("places", harbour) {

    var icons: Icons? = null
    var iconName: String? = null

    /**
     * Which files are shown; folders are always shown.
     */
    var fileFilter: (File) -> Boolean = { true }
        set(value) {
            field = value
            rebuild()
        }

    var fileDialogFactory: FileDialogFactory? = null

    val places: MutableObservableList<Place> = mutableListOf<Place>().asMutableObservableList()

    val treeView = TreeView<File>()

    private val watcher = object : FileWatcher() {
        override fun created(file: File) = refreshFolderOf(file)
        override fun deleted(file: File) = refreshFolderOf(file)
    }

    init {
        title = "Places"
        treeView.showRoot = false
        treeView.cellFactory = { treeView, item ->
            val place = places.firstOrNull { it.file == item.value && item.parent === treeView.root }
            TreeCell(treeView, item, place?.name ?: item.value.name)
        }
        treeView.itemClicked = { item ->
            if (item.value.isDirectory) item.expanded = !item.expanded else openFile(item.value)
        }
        treeView.itemPopupMenu = { item ->
            if (item.value.isDirectory) createFolderPopupMenu(item) else createFilePopupMenu(item)
        }
        places.addListener { rebuild() }
        rebuild()
        content = treeView
    }

    open fun openFile(file: File) {}

    open fun editPlaces() {}

    open fun createFolderPopupMenu(item: TreeItem<File>): PopupMenu = popupMenu {
        +menuItem("Edit Places …") { onAction { editPlaces() } }
    }

    private fun createFilePopupMenu(item: TreeItem<File>) = popupMenu {
        val factory = fileDialogFactory ?: return@popupMenu
        fun open(dialog: Dialog) {
            dialog.createStage(this@PlacesDock.scene!!.stage!!).show()
        }
        +menuItem("Copy …") { onAction { open(factory.copyDialog(item.value)) } }
        +menuItem("Rename …") { onAction { open(factory.renameDialog(item.value)) } }
        +menuItem("Delete …") { onAction { open(factory.deleteDialog(item.value)) } }
    }

    /**
     * Expands the folders down to file, and selects it.
     */
    fun selectFile(file: File) {
        val target = file.absoluteFile
        for (placeItem in treeView.root?.children ?: emptyList()) {
            val found = find(placeItem, target)
            if (found != null) {
                treeView.selectedItem = found
                return
            }
        }
    }

    private fun find(item: TreeItem<File>, target: File): TreeItem<File>? {
        val file = item.value.absoluteFile
        if (file == target) return item
        if (!item.value.isDirectory || !target.startsWith(file)) return null
        item.expanded = true
        for (child in item.children) find(child, target)?.let { return it }
        return null
    }

    private fun rebuild() {
        treeView.root?.let { unwatch(it) }
        treeView.root = TreeItem(File("")).apply {
            for (place in places) children.add(folderItem(place.file))
        }
    }

    private fun folderItem(folder: File) = TreeItem(folder).apply {
        expandedProperty.addListener {
            if (expanded) {
                refresh(this)
                watcher.watch(folder)
            } else {
                watcher.unwatch(folder)
            }
        }
    }

    private fun unwatch(item: TreeItem<File>) {
        for (child in item.children) {
            if (child.expanded) watcher.unwatch(child.value)
            unwatch(child)
        }
    }

    private fun refresh(item: TreeItem<File>) {
        unwatch(item)
        item.children.clear()
        val contents = (item.value.listFiles() ?: arrayOf()).filter { !it.isHidden }
        for (folder in contents.filter { it.isDirectory }.sorted()) item.children.add(folderItem(folder))
        for (file in contents.filter { it.isFile && fileFilter(it) }.sorted()) {
            item.children.add(TreeItem(file).apply { isLeaf = true })
        }
    }

    private fun refreshFolderOf(file: File) {
        fun visit(item: TreeItem<File>) {
            if (item.expanded && item.value == file.parentFile) refresh(item) else item.children.forEach { visit(it) }
        }
        treeView.root?.children?.forEach { visit(it) }
    }
}
