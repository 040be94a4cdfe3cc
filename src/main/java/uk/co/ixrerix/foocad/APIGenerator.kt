/*
 * Builds a plain-text API help file for a script extension by reflecting over the classes it names
 * as help classes, and writes headings, signatures and documentation in a small markup of
 * underscores, hash marks, brackets and §-delimited links. checkAPIFile compares the .api file's
 * modification time with the newest .feather file and help.txt in the extension's version
 * directory. It calls generateAPIFile only when the .api file is missing or older. generateAPIFile
 * loads each help class and hands it to generateClass, which splits members into static and
 * instance groups and emits them through generateConstructors, generateFields and generateMethods.
 */
package uk.co.ixrerix.foocad

import java.io.File
import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import kotlin.math.max
import uk.co.ixrerix.feather.core.FeatherPosition
import uk.co.ixrerix.feather.core.internal.documentation
import uk.co.ixrerix.feather.core.internal.parameterNames
import uk.co.ixrerix.feather.core.internal.toFeatherPosition
import uk.co.ixrerix.foocad.core.util.Custom
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.foocad.extension.ScriptExtension

object APIGenerator {

    /**
     * Object methods dropped from listings, matched by name alone, so any declared method with one
     * of these names is hidden whatever its parameters.
     */
    private val standardMethods = listOf("equals", "getClass", "hashCode", "notify", "notifyAll", "toString", "wait")

    /**
     * Any exception is caught and printed here, so a failed regeneration never reaches the caller.
     */
    fun checkAPIFile(scriptExtension: ScriptExtension, version: String) {
        try {
            val name = scriptExtension.javaClass.name
            val lastDot = name.lastIndexOf('.')
            // A class in the default package has no dot, so there is no package to locate a
            // directory from and nothing is done.
            if (lastDot < 0) return
            // For example "a.b.Ext" gives lastDot 3 and packageName "a.b".
            val packageName = name.substring(0..<lastDot)

            // Find the latest feather file
            val versionDirectory = Extensions.extensionDirectoryForPackage("$packageName.$version") ?: return

            // Starting at zero means that, with no feather files and no help.txt, an existing api
            // file always counts as current and only a missing one is generated.
            var lastModified = 0L
            // listFiles gives null when the path is not a readable directory, and the loop is then
            // skipped.
            versionDirectory.listFiles()?.forEach { file ->
                if (file.isFile && file.extension == "feather") {
                    lastModified = max(lastModified, file.lastModified())
                }
            }
            val helpFile = File(versionDirectory, "help.txt")
            if (helpFile.exists()) {
                lastModified = max(lastModified, helpFile.lastModified())
            }

            // An extension named "Foo" gets "Foo.api" beside its sources.
            val apiFile = File(versionDirectory, scriptExtension.name + ".api")
            // An api file with the same timestamp as the newest source counts as current.
            if (!apiFile.exists() || apiFile.lastModified() < lastModified) {
                generateAPIFile(scriptExtension, version, apiFile)
            }
        } catch (e: Exception) {
            println("Error generating api help file for $scriptExtension version $version ($e)")
            e.printStackTrace()
        }
    }

    fun generateAPIFile(extension: ScriptExtension, version: String, apiFile: File) {
        val helpClasses = extension.helpClasses(version)

        // Names whose class cannot be loaded are dropped, and the remaining classes keep the order
        // of helpClasses.
        val classes = helpClasses.mapNotNull { simpleName ->
            try {
                // The package "a.b", version "v1" and simple name "Box" give "a.b.v1.Box".
                Extensions.classLoader().loadClass(extension.javaClass.packageName + "." + version + "." + simpleName)
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        val helpFile = File(apiFile.parentFile, "help.txt")

        val sb = StringBuilder()
        // substring(1) drops the version's first character, so "v1.2" is shown as "1.2".
        sb.append("_#${extension.name} (Version ${version.substring(1)})#_\n")

        if (helpFile.exists()) {
            sb.append("\n")
            sb.append(helpFile.readText())
        }
        // The separator is a line of 60 dashes followed by a blank line. It follows the
        // introduction and every class.
        val separator = "\n" + "-".repeat(60) + "\n\n"
        sb.append(separator)

        for (klass in classes) {
            generateClass(sb, helpClasses, klass)
            sb.append(separator)
        }
        sb.append("\n")

        apiFile.writeText(sb.toString())
    }

    /**
     * Underscores are removed from the name, so "_size" of type Box, where Box is a help class,
     * becomes "#size# : [Box]". A null name writes only the type.
     */
    private fun appendNameAndType(sb: StringBuilder, name: String?, type: Class<*>, helpClasses: List<String>) {
        if (name != null) {
            sb.append("#${name.replace("_", "")}# : ")
        }
        if (helpClasses.contains(type.simpleName)) {
            sb.append("[${type.simpleName}]")
        } else {
            sb.append(type.simpleName)
        }
    }

    /**
     * This is the type-only part of appendNameAndType: a type is bracketed only when its simple
     * name is one of the help classes.
     */
    private fun appendType(sb: StringBuilder, type: Class<*>, helpClasses: List<String>) {
        type.simpleName.also { name ->
            if (helpClasses.contains(name)) {
                sb.append("[${type.simpleName}]")
            } else {
                sb.append(type.simpleName)
            }
        }
    }

    /**
     * Each line of the text is prefixed with the indent, and the block always ends with a blank
     * line. Null text adds nothing.
     */
    private fun appendDocumentation(sb: StringBuilder, documentationText: String?, indent: String) {
        if (documentationText != null) {
            val indentedText =
                if (indent == "") documentationText
                else documentationText.split("\n").joinToString("\n") { line ->
                    indent + line
                }
            sb.append(indentedText)
            sb.append("\n")
            sb.append("\n")
        }
    }

    /**
     * With a position, this writes §text|script|row|column§. Without one, underscores are escaped
     * with a backslash instead of being removed as in appendNameAndType.
     */
    private fun appendLink(sb: StringBuilder, text: String, position: FeatherPosition?) {
        if (position != null) {
            sb.append("§$text|${position.script.name}|${position.row}|${position.column}§")
        } else {
            sb.append("#" + text.replace("_", "\\_") + "#")
        }
    }

    private fun generateClass(sb: StringBuilder, helpClasses: List<String>, klass: Class<*>) {
        if (Modifier.isInterface(klass.modifiers)) {
            sb.append("_Interface_ : ")
        } else {
            sb.append("_Class_ : ")
        }

        appendLink(sb, klass.simpleName, klass.toFeatherPosition())
        val superclass = klass.superclass
        // An interface's superclass is null, and Object is skipped, so only a real parent class
        // gives an extends clause.
        if (superclass != null && superclass != Any::class.java) {
            sb.append(" extends ")
            appendType(sb, superclass, helpClasses)
        }
        sb.append("\n\n")

        appendDocumentation(sb, klass.documentation(), "")

        // Class.fields returns only public fields, inherited ones included, and names starting
        // with "_" are left out.
        val allFields = klass.fields
            .filter { it.name.startsWith("_") == false && it.isSynthetic == false }

        val classFields = allFields
            .filter { Modifier.isStatic(it.modifiers) }

        val fields = allFields
            .filter { Modifier.isStatic(it.modifiers) == false }

        // declaredMethods includes non-public methods but none inherited. Names starting with "_"
        // or "get_" are excluded.
        val allMethods = klass.declaredMethods
            .filter {
                it.name.startsWith("_") == false && it.name.startsWith("get_") == false
                        && standardMethods.contains(it.name) == false && it.isSynthetic == false
            }

        val functions = allMethods
            .filter { Modifier.isStatic(it.modifiers) }

        val methods = allMethods
            .filter { Modifier.isStatic(it.modifiers) == false }

        val constructors = klass.declaredConstructors.toList()

        // Constructors are listed only when the class has instance methods or instance fields, so
        // a class with only static members shows none.
        if (methods.isNotEmpty() || fields.isNotEmpty()) {
            generateConstructors(sb, helpClasses, constructors)
        }
        generateFields(sb, classFields, helpClasses)
        generateFields(sb, fields, helpClasses)
        generateMethods(sb, functions, helpClasses)
        generateMethods(sb, methods, helpClasses)

        sb.append("\n")

    }

    private fun generateConstructors(sb: StringBuilder, helpClasses: List<String>, constructors: List<Constructor<*>>) {
        if (constructors.isEmpty()) return
        sb.append("_Constructors_\n")
        sb.append("\n")
        // declaredConstructors includes non-public constructors. They are listed from fewest
        // parameters to most.
        for (constructor in constructors.sortedBy { it.parameterCount }) {
            val parameterNames = constructor.parameterNames()

            appendDocumentation(sb, constructor.documentation(), "")
            sb.append("    ")
            sb.append(constructor.declaringClass.simpleName + "( ")

            var isFirstParameter = true
            for ((i, p) in constructor.parameters.withIndex()) {
                // When parameterNames returns null, only the parameter types are written.
                val parameterName = parameterNames?.get(i)
                if (!isFirstParameter) sb.append(", ")
                // As in generateMethods, a vararg is written as its element type followed by "...".
                appendNameAndType(sb, parameterName, if (p.isVarArgs) p.type.componentType else p.type, helpClasses)
                if (p.isVarArgs) sb.append("...")
                isFirstParameter = false
            }
            sb.append(" )\n")
        }
        sb.append("\n")
    }

    private fun generateFields(sb: StringBuilder, fields: List<Field>, helpClasses: List<String>) {
        if (fields.isEmpty()) return
        // The heading comes from the first field's modifiers. generateClass always passes an
        // all-static or all-instance list.
        if (Modifier.isStatic(fields.first().modifiers)) {
            sb.append("_Class Fields_\n")
        } else {
            sb.append("_Fields_\n")
        }
        sb.append("\n")

        // Fields are sorted by name. Static ones are marked "class", and final ones are shown as
        // "val".
        for (field in fields.sortedBy { it.name }) {
            sb.append("    ")
            if (Modifier.isStatic(field.modifiers)) {
                sb.append("class ")
            }
            if (Modifier.isFinal(field.modifiers)) {
                sb.append("val ")
            } else {
                sb.append("var ")
            }
            appendNameAndType(sb, field.name, field.type, helpClasses)
            sb.append("\n")

            // When there is no documentation, the about text of a Custom annotation is used.
            val documentationText = field.documentation() ?: field.customAbout()
            appendDocumentation(sb, documentationText, "    ")
        }
        sb.append("\n")
    }

    private fun generateMethods(sb: StringBuilder, methods: List<Method>, helpClasses: List<String>) {
        if (methods.isEmpty()) return
        // As in generateFields, the first method decides the heading, and static methods appear as
        // "func".
        if (Modifier.isStatic(methods.first().modifiers)) {
            sb.append("_Functions_\n")
        } else {
            sb.append("_Methods_\n")
        }
        sb.append("\n")

        for (method in methods.sortedWith(methodComparator)) {

            val parameterNames = method.parameterNames()

            sb.append("    ")
            if (Modifier.isStatic(method.modifiers)) {
                sb.append("func ")
            } else {
                sb.append("meth ")
            }
            appendLink(sb, method.name, method.toFeatherPosition())
            sb.append("(")

            var isFirstParameter = true
            for ((i, p) in method.parameters.withIndex()) {
                val parameterName = parameterNames?.get(i)
                if (!isFirstParameter) sb.append(", ")

                if (p.isVarArgs) {
                    appendNameAndType(sb, parameterName, p.type.componentType, helpClasses)
                    sb.append("...")
                } else {
                    appendNameAndType(sb, parameterName, p.type, helpClasses)
                }
                isFirstParameter = false
            }
            sb.append(" )")
            // A void return type has the simple name "void", and such methods get no ": type"
            // suffix.
            if (method.returnType.simpleName != "void") {
                sb.append(" : ")
                appendNameAndType(sb, null, method.returnType, helpClasses)
            }
            sb.append("\n")
            appendDocumentation(sb, method.documentation(), "    ")
        }
        sb.append("\n")
    }

}

/**
 * The order is by name, then parameter count, then parameter simple names. For foo(int) and
 * foo(String), "String" sorts first because compareTo is case-sensitive ('S' is 83 and 'i' is
 * 105).
 */
val methodComparator = Comparator<Method> { a, b ->
    val byName = a.name.compareTo(b.name)
    if (byName == 0) {
        val byParamCount = a.parameterCount.compareTo(b.parameterCount)
        if (byParamCount == 0) {
            val aTypes = a.parameterTypes.toList()
            val bTypes = b.parameterTypes.toList()
            var byType = 0
            // Both lists have equal length at this point, so bTypes[index] is always in range.
            for ((index, aType) in aTypes.withIndex()) {
                val bType = bTypes[index]
                byType = aType.simpleName.compareTo(bType.simpleName)
                if (byType != 0) break
            }
            // Zero when every simple name matches, so types with the same simple name from
            // different packages compare equal.
            byType
        } else {
            byParamCount
        }
    } else {
        byName
    }
}


/**
 * This gives the about value of the first Custom annotation on the field, or null when there is
 * none.
 */
fun Field.customAbout(): String? = annotations.filterIsInstance<Custom>().firstOrNull()?.about
