/*
 * Editor tab for OpenSCAD scripts: a text tab whose Save As dialog offers a .scad filter, and
 * which builds with the shared DummyModel.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.foocad.build.DummyModel
import uk.co.ixrerix.glok.control.ExtensionFilter
import uk.co.ixrerix.glok.control.FileDialog

class ScadTab(file: File?) : TextTab(file), BuildableTab {

    override fun createModel(): DummyModel = DummyModel

    init {
        text = file?.name ?: "New SCAD file"
    }

    override fun saveAs(post: (() -> Unit)?) {
        FileDialog().apply {
            title = "Save OpenSCAD Script"
            extensions.addAll(
                ExtensionFilter("OpenSCAD File", "*.scad"),
                ExtensionFilter("All Files", "*")
            )
        }.showSaveDialog(scene!!.stage!!) { file: File? ->
            if (file != null) {
                // The file is set before save runs, so the save writes to the chosen path; nothing
                // happens if the dialog is cancelled.
                this@ScadTab.file = file
                save()
                text = file.name
                FooCADApp.recentFiles.remember(file)
                post?.invoke()
            }
        }
    }

}
