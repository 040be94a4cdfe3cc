package uk.co.ixrerix.foocad.feather

import java.io.File
import java.nio.file.Path
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import org.junit.jupiter.api.io.TempDir
import uk.co.ixrerix.feather.core.FeatherCompiler
import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.feather.core.FileFeatherScript
import uk.co.ixrerix.feather.core.internal.parameterNames

class FeatherCompilerTest {

    @TempDir
    lateinit var dir: Path

    private val compiler = FeatherCompiler().apply { defaultImports.add("java.util.concurrent.*") }

    private fun script(name: String, text: String) =
        FileFeatherScript(File(dir.toFile(), name).apply { writeText(text.trimIndent()) })

    @Test
    fun compilesFeatherFormsAndReloadsFromJar() {
        val results = compiler.compile(listOf(script("Greeter.feather", """
            package demo

            import static java.lang.Math.*

            class Greeter {
                meth greet(who: String) = "Hello ${'$'}who " + max(1, 2) + " " + TimeUnit.SECONDS.toMillis(1)
            }
            """)))
        assertEquals(listOf("demo.Greeter"), results.allClassNames)
        val greet = results.classLoader.loadClass("demo.Greeter").getMethod("greet", String::class.java)
        assertEquals(listOf("who"), greet.parameterNames())

        val jar = File(dir.toFile(), "extensions.jar")
        results.createJar(jar)
        val klass = FeatherCompiler.jarClassLoader(javaClass.classLoader, listOf(jar)).loadClass("demo.Greeter")
        val greeter = klass.getDeclaredConstructor().newInstance()
        assertEquals("Hello you 2 1000", klass.getMethod("greet", String::class.java).invoke(greeter, "you"))
    }

    @Test
    fun errorsNameScriptRowAndColumn() {
        val box = script("box.foocad", """
            class Box : Missing() {
                fun size(): Int = "text"
            }
            """)
        val e = assertThrows<FeatherException> { compiler.compile(listOf(box)) }
        val position = e.position!!
        assertEquals(box.name, position.script.name)
        assertEquals(1, position.row)
        assertEquals(13, position.column)
        assertEquals(true, e.message!!.contains("box.foocad:2:23"), e.message)
    }
}
