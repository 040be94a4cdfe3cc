/*
 * Finds, compiles and instantiates extension scripts, and stores the user's enabled flags and
 * ordering for post-processing extensions in Preferences. reload scans every extension place for
 * .feather files and maps package names to directories. It then either loads classes from a cached
 * extensions.jar in the first place or compiles the scripts and writes that jar. Both paths
 * replace the class loader and class-name list before findExtensions instantiates each class
 * implementing Extension. After a successful reload, loadExtensionParameters rebuilds the ordered
 * post-processing list from preferences, and saveExtensionParameters writes its current order and
 * flags back.
 */
package uk.co.ixrerix.foocad.extension

import java.io.File
import java.io.FileInputStream
import java.util.Date
import java.util.jar.JarFile
import java.util.jar.JarInputStream
import java.util.prefs.Preferences

import uk.co.ixrerix.feather.core.FeatherCompiler
import uk.co.ixrerix.feather.core.FileFeatherScript
import uk.co.ixrerix.foocad.FooCAD
import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.gui.FooCADApp
import uk.co.ixrerix.glok.collections.MutableObservableList
import uk.co.ixrerix.glok.collections.asMutableObservableList
import uk.co.ixrerix.glok.property.boilerplate.longProperty

object Extensions {

    /**
     * Starts as this object's own loader until a reload replaces it; findExtensions and
     * classLoader() both use whichever loader was set last.
     */
    private var extensionsClassLoader: ClassLoader = javaClass.classLoader

    /**
     * Fully qualified class names, filled either from the jar's entries or from the compiler
     * results; findExtensions tries to load every one.
     */
    private val allClassNames = mutableListOf<String>()

    private val allExtensions = mutableListOf<Extension>()

    /**
     * Holds model extensions followed by shape extensions, each group sorted by its stored order.
     */
    private val postProcessingExtensions =
        mutableListOf<EnabledExtension<PostProcessingExtension>>().asMutableObservableList()

    /**
     * Maps a dot-separated package path, relative to its extension place, to its directory;
     * rebuilt on each reload.
     */
    private val extensionDirectoriesMap = mutableMapOf<String, File>()

    /**
     * Receives exceptions from a failed jar load or compile; by default it prints the stack trace.
     */
    var exceptionHandler: ((Exception) -> Unit) = { it.printStackTrace() }

    val reloadTimeProperty by longProperty(0L)
    /**
     * Set to the wall-clock time of the last successful reload and stays 0 until one succeeds.
     */
    var reloadTime by reloadTimeProperty

    /**
     * Returns true if either the jar or the compile path succeeded; stored parameters are only
     * read after success.
     */
    fun reload(useCachedJarFile: Boolean = false): Boolean {
        val start = Date().time

        Log.println("Loading Extensions")

        // Cleared before rescanning so packages from removed directories do not linger.
        extensionDirectoriesMap.clear()
        val scriptFiles = mutableListOf<File>()
        BuildSettings.extensionPlaces.forEach { place ->
            include(scriptFiles, place.file, place.file.absolutePath)
        }

        // The cache lives in the first extension place; with no places jarFile is null, so the
        // cached path is skipped and compile writes no jar.
        val jarFolder = BuildSettings.extensionPlaces.firstOrNull()?.file
        val jarFile = jarFolder?.let { File(it, "extensions.jar") }
        val success = if (useCachedJarFile && jarFile != null && jarFile.exists()) {
            // On a failed jar load, falls back to compiling, which also rewrites the jar.
            reloadFromJar(jarFile) || run {
                Log.println("Loading cached extensions.jar failed. Recompiling from sources.")
                compile(scriptFiles, jarFile)
            }
        } else {
            compile(scriptFiles, jarFile)
        }

        if (success) {
            Log.println("Loaded extensions")
            Log.println("Time taken to load extensions : ${Date().time - start}ms")
            reloadTime = System.currentTimeMillis()

            loadExtensionParameters()
        }

        return success
    }

    private fun reloadFromJar(jarFile: File): Boolean {
        Log.println("Loading extensions from jar file : $jarFile")
        try {
            // A corrupt jar throws here, before anything changes, so that reload compiles the sources.
            JarFile(jarFile).close()
            extensionsClassLoader = FeatherCompiler.jarClassLoader(javaClass.classLoader, listOf(jarFile))
            // The lists are only cleared once the class loader exists, so a failure before this
            // point keeps the previous extensions.
            allExtensions.clear()
            postProcessingExtensions.clear()
            allClassNames.clear()

            // Ugly way to obtain a list of all the class names
            JarInputStream(FileInputStream(jarFile)).use { jarInputStream ->
                while (true) {
                    val entry = jarInputStream.nextJarEntry ?: break
                    val name = entry.name
                    if (name.endsWith(".class")) {
                        // Strips the six characters of ".class" and turns path separators into
                        // dots, e.g. "a/b/Foo.class" becomes "a.b.Foo".
                        val className = name.substring(0, name.length - 6).replace("/", ".")
                        allClassNames.add(className)
                    }
                    jarInputStream.closeEntry()
                }
            }
            findExtensions()

            return true

        } catch (e: Exception) {
            Log.println("Reloading extensions from cached jar file failed : $jarFile")
            Log.println(e.toString())
            exceptionHandler(e)
            return false
        }
    }

    private fun compile(scriptFiles: List<File>, jarFile: File?): Boolean {
        Log.println("Compiling Extensions")
        try {
            val compiler = FooCAD.createCompiler(true)

            // All scripts are compiled together in one call.
            val extensionsResults = compiler.compile(scriptFiles.map { FileFeatherScript(it) })
            extensionsClassLoader = extensionsResults.classLoader
            allExtensions.clear()
            postProcessingExtensions.clear()
            allClassNames.clear()
            allClassNames.addAll(extensionsResults.allClassNames)
            findExtensions()

            // A caching failure is only logged and does not change the result.
            if (jarFile != null) {
                try {
                    // Creates the first extension place if it does not exist yet.
                    jarFile.parentFile.mkdirs()
                    extensionsResults.createJar(jarFile)
                } catch (e: Exception) {
                    Log.println("Failed to cache extensions into jar file : $jarFile")
                    Log.println(e.toString())
                }
            }

            return true

        } catch (e: Exception) {
            Log.println("Failed to load extensions. (${e.javaClass.simpleName})")
            Log.println(e.toString())
            exceptionHandler(e)
            return false
        }
    }

    private fun findExtensions() {
        for (className in allClassNames) {
            try {
                val klass = extensionsClassLoader.loadClass(className)
                // Each matching class needs a no-argument constructor; a class that cannot be
                // loaded or constructed is printed and skipped while the rest still load.
                if (Extension::class.java.isAssignableFrom(klass)) {
                    val instance = klass.getDeclaredConstructor().newInstance() as Extension
                    allExtensions.add(instance)
                }
            } catch (e: Exception) {
                println("    Failed to load : $e")
            }
        }
    }

    private fun shapeExtensionsPreferences(ext: ShapeExtension): Preferences {
        val node = FooCADApp.preferences().node("modelExtensions")
        // The node name is the class name with dots replaced by hyphens, e.g. "a.b.C" becomes
        // "a-b-C".
        return node.node(ext.javaClass.name.replace(".", "-"))
    }
    private fun modelExtensionsPreferences(ext: ModelExtension): Preferences {

        val node = FooCADApp.preferences().node("modelExtensions")
        return node.node(ext.javaClass.name.replace(".", "-"))
    }

    /**
     * Appends without clearing, so it expects the list to be empty, as both reload paths leave it.
     */
    fun loadExtensionParameters() {
        val readModelExtensions = mutableListOf<EnabledExtension<PostProcessingExtension>>()
        allExtensions.filterIsInstance<ModelExtension>().forEach { extension ->
            val preferences = modelExtensionsPreferences(extension)
            val enabledExtension = EnabledExtension<PostProcessingExtension>(extension)
            // An extension with no saved order gets Int.MAX_VALUE and sorts after saved ones;
            // sortedBy is stable, so ties keep discovery order. Unsaved extensions start disabled.
            enabledExtension.order = preferences.getInt("order", Int.MAX_VALUE)
            enabledExtension.enabled = preferences.getBoolean("enabled", false)
            readModelExtensions.add(enabledExtension)
        }

        // Model extensions are added before shape extensions.
        postProcessingExtensions.addAll(readModelExtensions.sortedBy { it.order })

        val readShapeExtensions = mutableListOf<EnabledExtension<PostProcessingExtension>>()
        allExtensions.filterIsInstance<ShapeExtension>().forEach { extension ->
            val preferences = shapeExtensionsPreferences(extension)
            val enabledExtension = EnabledExtension<PostProcessingExtension>(extension)
            enabledExtension.order = preferences.getInt("order", Int.MAX_VALUE)
            enabledExtension.enabled = preferences.getBoolean("enabled", false)
            readShapeExtensions.add(enabledExtension)
        }

        postProcessingExtensions.addAll(readShapeExtensions.sortedBy { it.order })
    }

    /**
     * The stored order is the index among extensions of the same kind, e.g. list [M1, S1, M2]
     * stores M1=0, M2=1 and S1=0.
     */
    fun saveExtensionParameters() {
        postProcessingExtensions()
            .filter { it.extension is ModelExtension }
            .forEachIndexed { index, info ->
                val preferences = modelExtensionsPreferences(info.extension as ModelExtension)
                preferences.putBoolean("enabled", info.enabled)
                preferences.putInt("order", index)
            }

        postProcessingExtensions()
            .filter { it.extension is ShapeExtension }
            .forEachIndexed { index, info ->
                val preferences = shapeExtensionsPreferences(info.extension as ShapeExtension)
                preferences.putBoolean("enabled", info.enabled)
                preferences.putInt("order", index)
            }
    }

    fun classLoader() = extensionsClassLoader

    /**
     * Returns the internal list, whose contents change on the next reload.
     */
    fun classNames(): List<String> = allClassNames

    fun extensions(): List<Extension> = allExtensions

    fun scriptExtensions(): List<ScriptExtension> = allExtensions.filterIsInstance<ScriptExtension>()

    fun postProcessingExtensions(): MutableObservableList<EnabledExtension<PostProcessingExtension>> =
        postProcessingExtensions

    /**
     * Follows the list's order, so reordering the list changes the order extensions are returned
     * in.
     */
    fun enabledModelExtensions(): List<ModelExtension> =
        postProcessingExtensions
        .filter { it.enabled }
        .map { it.extension }
        .filterIsInstance<ModelExtension>()

    fun enabledShapeExtensions(): List<ShapeExtension> =
        postProcessingExtensions
            .filter { it.enabled }
            .map { it.extension }
            .filterIsInstance<ShapeExtension>()

    fun extensionDirectoryForPackage(pack: String): File? = extensionDirectoriesMap[pack]

    /**
     * Recursively adds the .feather files within [dir] to [scriptFiles],
     * and records which directory each package name maps to.
     */
    private fun include(scriptFiles: MutableList<File>, dir: File, basePath: String) {

        // An excluded directory is skipped along with all of its subdirectories.
        if (BuildSettings.extensionDirectoryExclusions.contains(dir)) {
            return
        }

        val absPath = dir.absolutePath
        // Every directory is under its own basePath, since recursion passes it unchanged; e.g.
        // basePath /ext and dir /ext/a/b give "a.b".
        if (absPath.startsWith(basePath)) {
            val pack = absPath.substring(basePath.length).replace(File.separator, ".").let {
                if (it.startsWith(".")) it.substring(1) else it
            }
            // If two places contain the same relative package, the place scanned later wins.
            extensionDirectoriesMap[pack] = dir
        }

        // Only direct .feather files are taken here; listFiles returns null on an I/O error or for
        // a non-directory, and then nothing is added.
        dir.listFiles()?.let { files ->
            val featherFiles = files.filter { it.isFile && it.extension == "feather" }
            scriptFiles.addAll(featherFiles)
        }
        dir.listFiles()?.filter { it.isDirectory }?.let { dirs ->
            dirs.forEach { include(scriptFiles, it, basePath) }
        }
    }
}
