/*
 * Builds a dockable side panel with a tree of the loaded extensions, grouped into Script, Model
 * and Shape categories, plus the directories the build settings exclude. Each category asks the
 * Extensions registry for its extensions and maps each one to a directory through its package
 * name. Directory items list their script files only while expanded, and they register with a
 * FileWatcher only while expanded, so created or deleted files update just the visible part of the
 * tree. Every reload replaces the whole root, and the shared expandedPaths set restores the
 * expansion state afterwards. Popup menus create new extensions, scripts, help files, examples and
 * diagrams.
 */
package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.extension.Extension
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.foocad.extension.ModelExtension
import uk.co.ixrerix.foocad.extension.ScriptExtension
import uk.co.ixrerix.foocad.extension.ShapeExtension
import uk.co.ixrerix.foocad.extension.availableVersions
import uk.co.ixrerix.foocad.util.information
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.ButtonType
import uk.co.ixrerix.glok.control.ContentDisplay
import uk.co.ixrerix.glok.control.MixedTreeCell
import uk.co.ixrerix.glok.control.MixedTreeItem
import uk.co.ixrerix.glok.control.MixedTreeView
import uk.co.ixrerix.glok.control.Separator
import uk.co.ixrerix.glok.control.TextMixedTreeCell
import uk.co.ixrerix.glok.dialog.dialog
import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.dock.places.FileWatcher
import uk.co.ixrerix.glok.places.Place
import uk.co.ixrerix.glok.scene.ImageView
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.TextTooltip
import uk.co.ixrerix.glok.scene.dsl.button
import uk.co.ixrerix.glok.scene.dsl.choiceBox
import uk.co.ixrerix.glok.scene.dsl.formGrid
import uk.co.ixrerix.glok.scene.dsl.menuItem
import uk.co.ixrerix.glok.scene.dsl.mixedTreeView
import uk.co.ixrerix.glok.scene.dsl.padding
import uk.co.ixrerix.glok.scene.dsl.popupMenu
import uk.co.ixrerix.glok.scene.dsl.row
import uk.co.ixrerix.glok.scene.dsl.style
import uk.co.ixrerix.glok.scene.dsl.textField
import uk.co.ixrerix.glok.theme.Tantalum
import uk.co.ixrerix.glok.control.PopupMenu
import uk.co.ixrerix.glok.event.MouseEvent

/**
 * Shows the extensions that have been loaded, and allows new extensions to be created.
 */
class ExtensionsDock(harbour: Harbour, val commands: FooCADCommands) : Dock(ID, harbour) {

    companion object {
        const val ID = "extensions"

        /**
         * File extensions that refreshDirectory accepts when it lists a directory's files as
         * FileItems.
         */
        val filterFileExtensions: List<String> = mutableListOf("feather", "foocad", "txt", "api")
    }

    /**
     * File extensions whose creation or deletion makes the watcher update the tree. A created
     * directory is handled whatever its name.
     */
    private val treeFileExtensions = listOf("foocad", "feather", "txt", "api")

    private val watcher = object : FileWatcher() {

        // Finds the directory item for the new file's parent and rebuilds its children. For
        // example, creating pkg/Gear.feather refreshes the item whose directory is pkg, and that
        // refresh picks up the new file.
        override fun created(file: File) {
            val parentDirectory = file.parentFile
            if (file.isDirectory || treeFileExtensions.contains(file.extension)) {
                (treeView.root as? BaseItem)?.let { checkCreated(parentDirectory, it) }
            }
        }

        // Depth-first search. It stops descending at a directory item that matches, and it
        // refreshes every matching item it reaches.
        private fun checkCreated(parentDirectory: File?, item: BaseItem) {
            if (item is DirectoryItem && parentDirectory == item.directory) {
                item.refreshDirectory()
            } else {
                for (child in item.children) {
                    checkCreated(parentDirectory, child)
                }
            }
        }

        override fun deleted(file: File) {
            // A deleted directory is no longer a directory, so any path that is gone is looked for.
            if (! file.exists() || treeFileExtensions.contains(file.extension)) {
                (treeView.root as? BaseItem)?.let { deleteFromTree(file, it) }
            }
        }

        // Removes the first item found on each branch that matches the deleted path. A directory
        // item is collapsed first, so its expanded listener unwatches the directory before the
        // item leaves the tree.
        private fun deleteFromTree(file: File, item: BaseItem) {
            if (item is ExtensionsDock.DirectoryItem && item.directory == file) {
                item.expanded = false
                item.parent?.children?.remove(item)
            } else if (item is ExtensionsDock.FileItem && item.file == file) {
                item.parent?.children?.remove(item)
            } else {
                // Iterates over a copy because a recursive call may remove entries from this
                // children list.
                for (child in item.children.toList()) {
                    deleteFromTree(file, child)
                }
            }
        }

    }

    /**
     * Paths of the expanded items, keyed by BaseItem.path. The set outlives every rebuilt root, so
     * expansion survives a reload. It must be declared before treeView, because RootItem's
     * construction already reads it.
     */
    private var expandedPaths = mutableSetOf<String>()

    /**
     * The root is hidden, so the category items appear as the top level.
     */
    private val treeView = mixedTreeView<BaseItem> {
        showRoot = false
        root = RootItem()
    }

    init {
        title = "Extensions"

        // The dock can only be placed on the left or the right.
        allowedSides.remove(Side.TOP)
        allowedSides.remove(Side.BOTTOM)

        commands.build(Tantalum.iconSizeProperty) {
            titleButtons.add(button(FoocadActions.EXTENSIONS_RELOAD) { contentDisplay = ContentDisplay.GRAPHIC_ONLY })
            titleButtons.add(button("Settings") {
                style(".tinted")
                graphic = ImageView(FooCADApp.icons["settings_general"])
                onAction {
                    // The button can only be clicked while the dock is shown, so the scene and the
                    // stage are asserted to be present.
                    val stage = scene !!.stage !!
                    GeneralSettingsDialog.show(stage, SettingsTab.SCRIPTS)
                }
            })
        }

        content = treeView

        // Each reload time change discards the old tree. The new items restore their expansion
        // from expandedPaths.
        Extensions.reloadTimeProperty.addListener {
            treeView.root = RootItem()
        }
    }


    /**
     * Adds the directory to the exclusions and reloads. Through the reload listener, the tree is
     * rebuilt and the directory then appears under Excluded Directories.
     */
    private fun excludePackage(directory: File) {
        BuildSettings.extensionDirectoryExclusions.add(directory)
        Extensions.reload()
    }

    /**
     * Base of every tree node. The path string identifies a node across rebuilds and is the key
     * used in expandedPaths.
     */
    abstract inner class BaseItem(val path: String) : MixedTreeItem<BaseItem>() {

        init {
            expandedProperty.addChangeListener { _, _, expanded ->
                if (expanded) {
                    expandedPaths.add(path)
                } else {
                    expandedPaths.remove(path)
                }
            }
            // The expansion is deferred so that subclass initialisers, such as DirectoryItem's
            // listener, are registered before expanded changes. The listener then sees the change,
            // lists the directory and starts watching it.
            if (expandedPaths.contains(path)) {
                Platform.runLater {
                    expanded = true
                }
            }
        }
    }


    /**
     * A node for a directory whose children are the matching files. The directory is watched only
     * while the node is expanded.
     */
    open inner class DirectoryItem(val directory: File) : BaseItem(directory.path) {

        init {
            // Expanding rebuilds the children. Collapsing leaves them in place and only stops the
            // watching.
            expandedProperty.addChangeListener { _, _, expanded ->
                if (expanded) refreshDirectory()
                watchOrUnwatch()
            }
            watchOrUnwatch()
        }

        private fun watchOrUnwatch() {
            if (expanded) {
                watcher.watch(directory)
            } else {
                watcher.unwatch(directory)
            }
        }

        /**
         * Always clears the children, so a collapsed item is left empty. An expanded item lists
         * the regular, non-hidden files with an accepted extension, sorted in File's natural path
         * order. If listFiles returns null, there are no children.
         */
        open fun refreshDirectory() {
            children.clear()
            if (expanded) {
                directory.listFiles()?.let { contents ->
                    contents.filter { it.isFile && !it.isHidden && filterFileExtensions.contains(it.extension) }
                        .sorted()
                        .forEach {
                            children.add(FileItem(it))
                        }
                }
            }
        }

        override fun createCell(treeView: MixedTreeView<BaseItem>): MixedTreeCell<BaseItem> {
            return TextMixedTreeCell(treeView, this, directory.name).apply {
                onPopupTrigger {
                    showPopupMenu(it)
                }
            }
        }

        protected fun addTooltip(cell: MixedTreeCell<BaseItem>) {
            cell.tooltip = TextTooltip(directory.path)
        }


        /**
         * Opens the menu at the mouse position, owned by the harbour's stage.
         */
        fun showPopupMenu(event: MouseEvent) {
            val menu = createPopupMenu(event)
            menu.show(event.sceneX, event.sceneY, harbour.scene !!.stage !!)
        }

        /**
         * The import text depends on where the item sits. A ScriptVersionItem uses its own
         * version's imports plus a newline. A direct child of one, such as its examples directory,
         * uses the parent's imports. Any other item gets none. The package line exists only for a
         * ScriptVersionItem. For example, an extension class in com.example.gears with version v1
         * gives "package com.example.gears.v1" followed by a blank line.
         */
        open fun createPopupMenu(event: MouseEvent): PopupMenu {
            val parent = this.parent

            val importStatements =
                if (this is ScriptVersionItem) {
                    scriptExtension.importStatements(version) + "\n"
                } else {
                    if (parent is ScriptVersionItem) {
                        parent.scriptExtension.importStatements(parent.version)
                    } else {
                        ""
                    }
                }

            val packageStatement =
                if (this is ScriptVersionItem) {
                    "package ${scriptExtension.javaClass.packageName}.$version\n\n"

                } else {
                    ""
                }

            return popupMenu {
                browseAndTerminal(this, directory)

                +menuItem("New FooCAD Script …") {
                    onAction {
                        newFooCADScript(directory, commands, importStatements, treeView.scene !!)
                    }
                }
                +menuItem("New Feather Script …") {
                    onAction {
                        newFeatherScript(directory, commands, packageStatement, treeView.scene !!)
                    }
                }
                +menuItem("Exclude this package") {
                    onAction {
                        excludePackage(directory)
                    }
                }
            }
        }

    }

    /**
     * Top node with the three categories, in the order Script, Model, Shape. The excluded group is
     * added only when there are exclusions.
     */
    inner class RootItem : BaseItem("/") {

        init {
            children.add(ScriptExtensionsItem())
            children.add(ModelExtensionsItem())
            children.add(ShapeExtensionsItem())
            if (BuildSettings.extensionDirectoryExclusions.isNotEmpty()) {
                children.add(ExcludedDirectoriesItem())
            }
            // Expanded at once, because with the root hidden its children are the visible top
            // level.
            expanded = true
        }

        override fun createCell(treeView: MixedTreeView<BaseItem>) =
            TextMixedTreeCell(treeView, this, "All Extensions")

    }

    /**
     * A category node with the path "/Model", "/Shape" or "/Script". The type string is used for
     * the labels, for the dialog title, and to choose the template in newExtension.
     */
    abstract inner class ExtensionsItem(val type: String) : BaseItem("/$type") {

        override fun createCell(treeView: MixedTreeView<BaseItem>): MixedTreeCell<BaseItem> {
            return TextMixedTreeCell(treeView, this, "$type Extensions").apply {

                onPopupTrigger { event ->
                    val menu = popupMenu {
                        +menuItem("New $type Extension") {
                            onAction {
                                newExtension(type)
                            }
                        }
                        +menuItem("Refresh") {
                            onAction {
                                refresh()
                            }
                        }
                    }
                    menu.show(event.sceneX, event.sceneY, harbour.scene !!.stage !!)
                }
            }
        }

        abstract fun refresh()

        /**
         * Asks for a package, a name and an extensions place. On OK, it writes the extension class
         * file into the package directory and fires the reload action. Nothing is written if no
         * place is selected or the name is blank.
         */
        private fun newExtension(type: String) {

            val nameField = textField("") {}
            val packageField = textField("") {}
            val extensionsChoice = choiceBox<Place> {
                items.addAll(BuildSettings.extensionPlaces)
                selection.selectedIndex = 0
            }

            val newDialog = dialog {
                title = "New $type Extension"
                content = formGrid {
                    padding(10)

                    +row("Package Name") {
                        right = packageField
                        below = information("e.g. com.example.my_package")
                    }
                    +row("Extension Name") {
                        right = nameField
                    }
                    +row("Extensions Directory") {
                        right = extensionsChoice
                    }
                }

                buttonTypes(ButtonType.OK, ButtonType.CANCEL) { reply ->
                    if (reply == ButtonType.OK) {
                        val extensionsDirectory = extensionsChoice.selection.selectedItem?.file

                        if (extensionsDirectory != null && nameField.text.isNotBlank()) {
                            val packageDirectory = packageDirectoryIn(extensionsDirectory, packageField.text)
                            val extensionScriptFile = File(packageDirectory, nameField.text + "Extension.feather")
                            // "Model" and "Shape" have their own templates, and any other type
                            // gets the script template. Its versions() returns "v1", which matches
                            // the version directory created below.
                            val extensionScript = when (type) {
                                "Model" -> """
                                package ${packageField.text}
                                
                                class ${nameField.text}Extension : AbstractModelExtension( "${nameField.text}" ) {
                                
                                    override fun process( model : Model ) : Model {
                                        return model
                                    }
                                
                                }
                                """.trimIndent()

                                "Shape" -> """
                                package ${packageField.text}
                                
                                class ${nameField.text}Extension : AbstractShapeExtension( "${nameField.text}" ) {

                                    override fun process(shape: Shape3d): Shape3d {
                                        return shape
                                    }

                                }
                                """.trimIndent()

                                else -> """
                                package ${packageField.text}
                                
                                class ${nameField.text}Extension : AbstractScriptExtension( "${nameField.text}" ) {
                                    
                                    override meth versions() = listOf<String>( "v1" )

                                    // Uncomment and implement whichever are appropriate
                                    // override meth importClasses(version: String) = listOf<String>( "*" )
                                    // override meth importStaticClasses(version: String) = listOf<String>( "${nameField.text}" )
                                    // override meth importStaticMethods(version: String) = listOf<String>( "${nameField.text}.foo" )
                                    // override meth helpClasses(version: String) = listOf<String>( ... )

                                }
                                """.trimIndent()
                            }

                            // Creates every missing level of the package directory. writeText
                            // replaces an existing file with the same name.
                            packageDirectory.mkdirs()
                            extensionScriptFile.writeText(extensionScript)

                            // Script extensions also get a v1 package directory holding a class
                            // named after the extension.
                            if (type == "Script") {

                                val versionDirectory = File(packageDirectory, "v1")
                                val versionFile = File(versionDirectory, nameField.text + ".feather")
                                val versionScript = """
                                package ${packageField.text}.v1
                                
                                class ${nameField.text} {
                                }
                                
                                """.trimIndent()

                                // A single mkdir is enough, because packageDirectory was just
                                // created.
                                versionDirectory.mkdir()
                                versionFile.writeText(versionScript)
                            }

                            commands.fire(FoocadActions.EXTENSIONS_RELOAD)
                        }
                    }
                }
            }

            newDialog.createStage(treeView.scene !!.stage !!).show()
        }

        /**
         * Looks for the longest ancestor of the package that already exists as one directory named
         * with dots, and appends the rest of the name to it. For "com.example.gears", it tries
         * extDir/com.example, which gives com.example/gears. Next it tries extDir/com, which gives
         * com/example.gears. When neither exists, it falls back to extDir/com.example.gears.
         */
        private fun packageDirectoryIn(extDir: File, packageName: String): File {

            // Check for each ancestor of the package, and if found, any sub-packages will be
            // in that directory.

            var from = packageName.length
            while (true) {
                val lastDot = packageName.lastIndexOf('.', from)
                if (lastDot == - 1) {
                    return File(extDir, packageName)
                }
                val parentPackage = packageName.substring(0, lastDot)
                val result = File(extDir, parentPackage)
                if (result.exists()) {
                    val leaf = packageName.substring(lastDot + 1)
                    return File(result, leaf)
                }
                // The search continues just before the dot it found, so the next match is the next
                // shorter ancestor.
                from = lastDot - 1
            }
        }

    }


    /**
     * Lists the model extensions by name. An extension whose package has no directory is shown as
     * a BrokenItem.
     */
    inner class ModelExtensionsItem : ExtensionsItem("Model") {

        init {
            refresh()
        }

        /**
         * Collapsing first and re-expanding last leaves the category expanded after every refresh,
         * and that state is recorded in expandedPaths.
         */
        override fun refresh() {
            expanded = false
            children.clear()
            for (e in Extensions.extensions().filterIsInstance<ModelExtension>().sortedBy { it.name }) {
                val packageName = e.javaClass.packageName
                val dir = Extensions.extensionDirectoryForPackage(packageName)
                if (dir == null) {
                    children.add(BrokenItem("Directory for Model Extension '${e.name}' not found"))
                } else {
                    children.add(ModelExtensionItem(dir, e))
                }
            }
            expanded = true
        }

    }

    /**
     * Lists the shape extensions by name, in the same way as the model category.
     */
    inner class ShapeExtensionsItem : ExtensionsItem("Shape") {

        init {
            refresh()
        }

        override fun refresh() {
            expanded = false
            children.clear()
            for (e in Extensions.extensions().filterIsInstance<ShapeExtension>().sortedBy { it.name }) {
                val packageName = e.javaClass.packageName
                val dir = Extensions.extensionDirectoryForPackage(packageName)
                if (dir == null) {
                    children.add(BrokenItem("Directory for Shape Extension '${e.name}' not found"))
                } else {
                    children.add(ShapeExtensionItem(dir, e))
                }
            }
            expanded = true
        }
    }

    /**
     * Lists the script extensions by name. Their nodes also show one child per available version.
     */
    inner class ScriptExtensionsItem : ExtensionsItem("Script") {

        init {
            refresh()
        }

        override fun refresh() {
            expanded = false
            children.clear()
            for (e in Extensions.extensions().filterIsInstance<ScriptExtension>().sortedBy { it.name }) {
                val packageName = e.javaClass.packageName
                val dir = Extensions.extensionDirectoryForPackage(packageName)
                if (dir == null) {
                    children.add(BrokenItem("Directory for Script Extension ${e.name} not found"))
                } else {
                    children.add(ScriptExtensionItem(dir, e))
                }
            }
            expanded = true
        }
    }

    /**
     * Shows the extension's name, with its directory path as the tooltip. It reuses
     * DirectoryItem's file listing and popup menu.
     */
    abstract inner class ExtensionItem(directory: File, val extension: Extension) : DirectoryItem(directory) {
        override fun createCell(treeView: MixedTreeView<BaseItem>): MixedTreeCell<BaseItem> {
            return TextMixedTreeCell(treeView, this, extension.name).apply {
                tooltip = TextTooltip(directory.path)
                onPopupTrigger {
                    showPopupMenu(it)
                }
            }
        }
    }

    /**
     * A leaf node for a directory that could not be found. The description is part of the path, so
     * each different message has its own key in expandedPaths.
     */
    inner class BrokenItem(val description: String) : BaseItem("/broken/$description") {
        init {
            isLeaf = true
        }

        override fun createCell(treeView: MixedTreeView<ExtensionsDock.BaseItem>): MixedTreeCell<ExtensionsDock.BaseItem> {
            return TextMixedTreeCell(treeView, this, description)
        }
    }

    inner class ModelExtensionItem(directory: File, modelExtension: ModelExtension) :
        ExtensionItem(directory, modelExtension)

    inner class ShapeExtensionItem(directory: File, shapeExtension: ShapeExtension) :
        ExtensionItem(directory, shapeExtension)

    /**
     * The directory node of a script extension. Its children are the files followed by the version
     * directories.
     */
    inner class ScriptExtensionItem(directory: File, scriptExtension: ScriptExtension) :
        ExtensionItem(directory, scriptExtension) {

        /**
         * Unlike the base version, this does nothing while collapsed, so existing children stay
         * until the next expansion.
         */
        override fun refreshDirectory() {
            if (expanded) {
                super.refreshDirectory()
                (extension as ScriptExtension).let { scriptExtension ->
                    scriptExtension.availableVersions().forEach { version ->
                        val versionDir =
                            Extensions.extensionDirectoryForPackage("${scriptExtension.javaClass.packageName}.$version")
                        // A version whose package has no directory gets a BrokenItem instead of a
                        // node.
                        if (versionDir == null) {
                            children.add(BrokenItem("Directory for version '$version' not found"))
                        } else {
                            children.add(ScriptVersionItem(versionDir, scriptExtension, version))
                        }
                    }
                }

            }
        }
    }

    /**
     * Lists every excluded directory in sorted order, each with a Reinstate entry.
     */
    inner class ExcludedDirectoriesItem : BaseItem("/excluded") {

        init {
            for (dir in BuildSettings.extensionDirectoryExclusions.sorted()) {
                children.add(ExcludedDirectoryItem(dir))
            }
        }

        override fun createCell(treeView: MixedTreeView<ExtensionsDock.BaseItem>): MixedTreeCell<ExtensionsDock.BaseItem> {
            return TextMixedTreeCell(treeView, this, "Excluded Directories")
        }
    }

    /**
     * An excluded directory node. Its popup menu replaces the base menu, so it offers no script
     * creation and no further exclusion.
     */
    inner class ExcludedDirectoryItem(directory: File) : ExtensionsDock.DirectoryItem(directory) {

        override fun createCell(treeView: MixedTreeView<ExtensionsDock.BaseItem>): MixedTreeCell<ExtensionsDock.BaseItem> {
            val text = directory.path ?: "<not found>"
            return TextMixedTreeCell(treeView, this, text).apply {
                tooltip = TextTooltip(directory.path)
                onPopupTrigger {
                    showPopupMenu(it)
                }
            }
        }

        override fun createPopupMenu(event: MouseEvent): PopupMenu {
            return popupMenu {
                +menuItem("Reinstate") {
                    onAction {
                        // Reloading rebuilds the tree, and the directory then leaves the excluded
                        // group.
                        BuildSettings.extensionDirectoryExclusions.remove(directory)
                        Extensions.reload()
                    }
                }
                browseAndTerminal(this, directory)
            }
        }
    }


    /**
     * The package directory of one script extension version. It offers help, example and diagram
     * files on top of the base menu.
     */
    inner class ScriptVersionItem(
        directory: File,
        val scriptExtension: ScriptExtension,
        val version: String
    ) : DirectoryItem(directory) {

        /**
         * For an extension named Gears, this is examples/GearsDiagram.foocad inside the version
         * directory.
         */
        private val diagramFile = File(File(directory, "examples"), scriptExtension.name + "Diagram.foocad")
        private val helpFile = File(directory, "help.txt")

        /**
         * The examples directory, when present, is added after the files as a nested directory
         * node. Its menu then uses this version's imports.
         */
        override fun refreshDirectory() {
            super.refreshDirectory()

            if (expanded) {
                val exampleDir = File(directory, "examples")
                if (exampleDir.exists()) {
                    children.add(DirectoryItem(exampleDir))
                }
            }
        }

        /**
         * Builds on the base menu. A separator is added only when the base menu has items. The
         * help and diagram entries appear only while their files do not exist.
         */
        override fun createPopupMenu(event: MouseEvent): PopupMenu {
            val importStatements = scriptExtension.importStatements(version)
            val menu = super.createPopupMenu(event)

            menu.apply {
                if (items.isNotEmpty()) {
                    +Separator()
                }

                if (! helpFile.exists()) {
                    +menuItem("Add help.txt") {
                        onAction {
                            // Creates an empty help.txt before opening it in the editor.
                            helpFile.writeText("")
                            commands.openFile(helpFile)
                        }
                    }
                }
                +menuItem("Add Example") {
                    onAction {
                        val exampleDir = File(directory, "examples")
                        // Creates the examples directory if needed, so the new script has a place
                        // to go.
                        exampleDir.mkdir()
                        newFooCADScript(exampleDir, commands, importStatements, treeView.scene !!)
                    }
                }

                if (! diagramFile.exists()) {
                    +menuItem("Add Diagram") {
                        onAction {
                            // The version's import statements are placed in front of the diagram
                            // import, so the example can use both.
                            val script = importStatements + """
                                import static uk.co.ixrerix.foocad.diagram.v1.Diagram.*
                                
                                class ${scriptExtension.name}Diagram : Model {
                                    override fun build() : Shape3d {
                                        return Cube(1)
                                    }
                                }
                                """.trimIndent()
                            // Creates the examples directory if it is missing.
                            diagramFile.parentFile.mkdirs()
                            diagramFile.writeText(script)
                            commands.openFile(diagramFile)
                        }
                    }
                }
            }
            return menu
        }
    }


    /**
     * A leaf node for one file. A primary double click opens the file, and the popup offers copy,
     * rename and delete dialogs.
     */
    inner class FileItem(val file: File) : BaseItem(file.path) {

        init {
            isLeaf = true
        }

        override fun createCell(treeView: MixedTreeView<BaseItem>): MixedTreeCell<BaseItem> {
            return TextMixedTreeCell(treeView, this, file.name).apply {
                tooltip = TextTooltip(file.path)

                onMouseClicked { event ->
                    if (event.isPrimary && event.clickCount == 2) {
                        commands.openFile(file)
                    }
                }
                onPopupTrigger { event ->
                    val menu = popupMenu {
                        +menuItem("Copy …") {
                            onAction {
                                CopyFile(file, commands).createStage(treeView.scene !!.stage !!).show()
                            }
                        }
                        +menuItem("Rename …") {
                            onAction {
                                RenameFile(file, commands).createStage(treeView.scene !!.stage !!).show()
                            }
                        }
                        +menuItem("Delete …") {
                            onAction {
                                DeleteFile(file, commands).createStage(treeView.scene !!.stage !!).show()
                            }
                        }
                    }
                    menu.show(event.sceneX, event.sceneY, harbour.scene !!.stage !!)
                }
            }
        }
    }

}
