/*
 * Stand-in for the compiler of the feather script language (the maker's own language, which can't be had).
 * Scripts are Kotlin, plus the two forms that the program's own templates use: `meth` for `fun`, and
 * `import static a.b.C.*` for `import a.b.C.*`. They are compiled by kotlin-compiler-embeddable, as .kt copies
 * with the default imports added on an existing line, so that rows stay those of the script.
 */
package uk.co.ixrerix.feather.core

import java.io.File
import java.net.URL
import java.net.URLClassLoader
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.jar.Attributes
import java.util.jar.JarEntry
import java.util.jar.JarFile
import java.util.jar.JarOutputStream
import java.util.jar.Manifest
import org.jetbrains.kotlin.cli.common.ExitCode
import org.jetbrains.kotlin.cli.common.arguments.K2JVMCompilerArguments
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSeverity
import org.jetbrains.kotlin.cli.common.messages.CompilerMessageSourceLocation
import org.jetbrains.kotlin.cli.common.messages.MessageCollector
import org.jetbrains.kotlin.cli.jvm.K2JVMCompiler
import org.jetbrains.kotlin.config.Services

/**
 * Compiles scripts into classes loaded by a child of [parentClassLoader].
 * The compiler sees the classes of [parentClassLoader] and of the running program.
 */
class FeatherCompiler {

    var parentClassLoader: ClassLoader = FeatherCompiler::class.java.classLoader

    /**
     * Import targets such as "a.b.*", which every script gets.
     */
    val defaultImports = mutableListOf<String>()

    /**
     * Compiles [scripts] together, as one unit.
     * @throws FeatherException when any of them has an error.
     */
    fun compile(scripts: List<FileFeatherScript>): CompilationResults {
        val directory = Files.createTempDirectory(workDirectory.toPath(), "compile").toFile()
        val outputDirectory = File(directory, "classes")
        outputDirectory.mkdirs()
        if (scripts.isEmpty()) return CompilationResults(outputDirectory, parentClassLoader)

        val sources = scripts.mapIndexed { index, script ->
            KotlinSource(script, File(directory, "src/$index/${script.file.nameWithoutExtension}.kt"))
        }
        sources.forEach { it.write() }

        val errors = mutableListOf<Pair<String, FeatherPosition?>>()
        val collector = object : MessageCollector {
            override fun clear() = errors.clear()
            override fun hasErrors() = errors.isNotEmpty()
            override fun report(severity: CompilerMessageSeverity, message: String, location: CompilerMessageSourceLocation?) {
                if (severity.isError) {
                    val position = location?.let { loc ->
                        sources.firstOrNull { File(loc.path).absoluteFile == it.kotlinFile.absoluteFile }?.position(loc.line, loc.column)
                    }
                    errors.add(Pair(if (position == null) message else "$position: $message", position))
                }
            }
        }
        val arguments = K2JVMCompilerArguments().apply {
            destination = outputDirectory.path
            classpath = classpath().joinToString(File.pathSeparator)
            noStdlib = true
            noReflect = true
            javaParameters = true
            jvmTarget = "17"
            moduleName = directory.name
            suppressWarnings = true
            freeArgs = sources.map { it.kotlinFile.path }
        }
        val exitCode = try {
            synchronized(FeatherCompiler) { K2JVMCompiler().exec(collector, Services.EMPTY, arguments) }
        } catch (e: Throwable) {
            directory.deleteRecursively()
            throw FeatherException("The compiler failed : $e", null, e)
        }
        File(directory, "src").deleteRecursively()
        if (errors.isNotEmpty() || exitCode != ExitCode.OK) {
            directory.deleteRecursively()
            throw FeatherException(
                errors.joinToString("\n") { it.first }.ifEmpty { "Compilation failed ($exitCode)" },
                errors.firstNotNullOfOrNull { it.second }
            )
        }
        return CompilationResults(outputDirectory, parentClassLoader)
    }

    /**
     * The class path given to the compiler: the URLs of [parentClassLoader] and its parents, the JVM's class path
     * (with the Class-Path of a manifest-only jar, as surefire uses), and where this class and the Kotlin library
     * were loaded from.
     */
    private fun classpath(): Collection<File> {
        val files = LinkedHashSet<File>()
        fun add(file: File) {
            if (!file.exists() || !files.add(file.absoluteFile)) return
            if (file.isFile && file.extension == "jar") {
                val manifestClassPath = JarFile(file).use { it.manifest?.mainAttributes?.getValue(Attributes.Name.CLASS_PATH) }
                manifestClassPath?.split(" ")?.filter { it.isNotBlank() }?.forEach { entry ->
                    val url = URL(file.toURI().toURL(), entry)
                    if (url.protocol == "file") add(File(url.toURI()))
                }
            }
        }

        var loader: ClassLoader? = parentClassLoader
        while (loader != null) {
            if (loader is URLClassLoader) {
                loader.urLs.filter { it.protocol == "file" }.forEach { add(File(it.toURI())) }
            }
            loader = loader.parent
        }
        System.getProperty("java.class.path").split(File.pathSeparator).filter { it.isNotBlank() }.forEach { add(File(it)) }
        listOf(FeatherCompiler::class.java, Unit::class.java).forEach { klass ->
            klass.protectionDomain.codeSource?.location?.let { add(File(it.toURI())) }
        }
        // The compiler's own jar holds nothing that scripts use.
        return files.filterNot { it.name.startsWith("kotlin-compiler-embeddable") }
    }

    /**
     * A script's Kotlin copy: `meth` and `import static` rewritten in place, and the default imports added after the
     * package name (or before the first line when there is none), so that only that one line's columns move.
     */
    private inner class KotlinSource(val script: FileFeatherScript, val kotlinFile: File) {
        private var insertRow = 1
        private var insertColumn = 1
        private var insertLength = 0

        fun write() {
            val lines = script.file.readText().split("\n").map { line ->
                line.replace(methPattern) { it.groupValues[1] + "fun " }
                    .replace(importStaticPattern) { it.groupValues[1] + " ".repeat(7) }
            }.toMutableList()
            val imports = defaultImports.joinToString("") { "import $it; " }
            val firstCode = lines.indexOfFirst { line ->
                val trimmed = line.trim()
                trimmed.isNotEmpty() && !trimmed.startsWith("//") && !trimmed.startsWith("/*") && !trimmed.startsWith("*")
            }
            val packageMatch = if (firstCode < 0) null else packagePattern.find(lines[firstCode])
            if (packageMatch == null) {
                lines[0] = imports + lines[0]
            } else {
                insertRow = firstCode + 1
                insertColumn = packageMatch.range.last + 2
                lines[firstCode] = lines[firstCode].substring(0, insertColumn - 1) + "; " + imports +
                    lines[firstCode].substring(insertColumn - 1)
            }
            insertLength = imports.length + if (packageMatch == null) 0 else 2
            kotlinFile.parentFile.mkdirs()
            kotlinFile.writeText(lines.joinToString("\n"))
        }

        fun position(row: Int, column: Int) = FeatherPosition(
            script, row, if (row == insertRow && column >= insertColumn + insertLength) column - insertLength else column
        )
    }

    companion object {
        private val methPattern = Regex(
            """^(\s*(?:(?:@\w+(?:\([^)]*\))?|override|open|abstract|final|private|protected|public|internal|inline|operator|infix|tailrec|suspend|external)\s+)*)meth(?=\s)"""
        )
        private val importStaticPattern = Regex("""^(\s*import\s+)static\s""")
        private val packagePattern = Regex("""^\s*package\s+[\w.`]+""")

        /**
         * Holds every compile's output until the program ends.
         */
        private val workDirectory: File by lazy {
            Files.createTempDirectory("feather").toFile().also { directory ->
                Runtime.getRuntime().addShutdownHook(Thread { directory.deleteRecursively() })
            }
        }

        fun jarClassLoader(parent: ClassLoader, jars: List<File>): ClassLoader =
            URLClassLoader(jars.map { it.toURI().toURL() }.toTypedArray(), parent)
    }
}

/**
 * The classes that [FeatherCompiler.compile] wrote into [outputDirectory].
 */
class CompilationResults(val outputDirectory: File, parent: ClassLoader) {

    val classLoader: ClassLoader = URLClassLoader(arrayOf(outputDirectory.toURI().toURL()), parent)

    /**
     * The binary names (a.b.C, a.b.C$D) of all the compiled classes.
     */
    val allClassNames: List<String> = outputDirectory.walk()
        .filter { it.isFile && it.extension == "class" }
        .map { it.relativeTo(outputDirectory).invariantSeparatorsPath.removeSuffix(".class").replace('/', '.') }
        .toList()

    /**
     * Writes all the output, class files and the Kotlin module file, into [jar].
     * It is written beside and then moved, so a loader still reading an older [jar] is not disturbed.
     */
    fun createJar(jar: File) {
        val manifest = Manifest().apply { mainAttributes[Attributes.Name.MANIFEST_VERSION] = "1.0" }
        val temporary = File(jar.absoluteFile.parentFile, jar.name + ".part")
        JarOutputStream(temporary.outputStream(), manifest).use { out ->
            outputDirectory.walk().filter { it.isFile }.forEach { file ->
                out.putNextEntry(JarEntry(file.relativeTo(outputDirectory).invariantSeparatorsPath))
                file.inputStream().use { it.copyTo(out) }
                out.closeEntry()
            }
        }
        Files.move(temporary.toPath(), jar.toPath(), StandardCopyOption.REPLACE_EXISTING)
    }
}
