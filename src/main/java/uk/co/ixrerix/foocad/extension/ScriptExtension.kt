package uk.co.ixrerix.foocad.extension

import uk.co.ixrerix.foocad.core.util.Log

/**
 * Adds classes that scripts can use. Each version, such as "v1", is the sub-package
 * `<extension package>.<version>`; the last of [versions] is the current one.
 */
interface ScriptExtension : Extension {

    fun versions(): List<String>

    /**
     * Simple names of the version package's classes to import, or "*" for all of them.
     */
    fun importClasses(version: String): List<String>

    /**
     * Classes whose static members are all imported.
     */
    fun importStaticClasses(version: String): List<String>

    /**
     * Single static members, as "Class.member".
     */
    fun importStaticMethods(version: String): List<String>

    /**
     * Simple names of the version package's classes that the API help file lists.
     */
    fun helpClasses(version: String): List<String>

    /**
     * The import lines that a script needs, each ending with a new line; empty when there is
     * nothing to import.
     */
    fun importStatements(version: String): String {
        val pack = "${javaClass.packageName}.$version"
        return importClasses(version).joinToString("") { "import $pack.$it\n" } +
            importStaticClasses(version).joinToString("") { "import static $pack.$it.*\n" } +
            importStaticMethods(version).joinToString("") { "import static $pack.$it\n" }
    }
}

/**
 * The extension's versions, the current one last. Versions whose directory is missing are kept;
 * an extension whose versions() fails has none.
 */
fun ScriptExtension.availableVersions(): List<String> =
    try {
        versions()
    } catch (e: Exception) {
        Log.println("Failed to list the versions of extension $name : $e")
        emptyList()
    }
