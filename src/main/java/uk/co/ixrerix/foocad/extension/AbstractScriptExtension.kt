package uk.co.ixrerix.foocad.extension

/**
 * Defaults: nothing is imported, and no class is listed in the API help file.
 */
abstract class AbstractScriptExtension(override val name: String) : ScriptExtension {

    override fun importClasses(version: String): List<String> = emptyList()

    override fun importStaticClasses(version: String): List<String> = emptyList()

    override fun importStaticMethods(version: String): List<String> = emptyList()

    override fun helpClasses(version: String): List<String> = emptyList()
}
