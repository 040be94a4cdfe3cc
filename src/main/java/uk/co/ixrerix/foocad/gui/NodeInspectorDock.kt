package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.control.TreeCell
import uk.co.ixrerix.glok.control.TreeItem
import uk.co.ixrerix.glok.control.TreeView
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.Node
import uk.co.ixrerix.glok.scene.Side

/**
 * Shows the main window's node tree, each node's type and text, nested as in the window. The tree is made afresh
 * each time the dock is shown.
 */
class NodeInspectorDock(harbour: Harbour) : Dock("nodeInspector", harbour) {

    private val treeView = TreeView<Node>().apply {
        cellFactory = { treeView, item -> TreeCell(treeView, item, "${item.value.javaClass.simpleName} ${item.value.describe()}") }
    }

    init {
        title = "Node Inspector"
        side = Side.RIGHT
        visible = false
        content = treeView
        visibleProperty.addListener { if (visible) treeView.root = scene?.root?.let { item(it) } }
    }

    private fun item(node: Node): TreeItem<Node> = TreeItem(node).apply {
        expanded = true
        isLeaf = node.childNodes.isEmpty()
        node.childNodes.forEach { children.add(item(it)) }
    }
}
