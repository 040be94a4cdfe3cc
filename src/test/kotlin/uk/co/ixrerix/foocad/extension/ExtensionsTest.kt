/*
 * Sets up one extension place in a temporary folder holding a model extension, a shape extension,
 * a script extension with a versioned helper class, and a folder that does not compile. It points
 * BuildSettings at that place, excludes the broken folder, and reloads Extensions once for the
 * whole class; the PER_CLASS lifecycle lets the @BeforeAll and @AfterAll methods be instance
 * methods. Tests then choose which post-processing extensions are on through enable(), build
 * models with FooCAD.findModel, and compare the SCAD text. Extensions, BuildSettings and the saved
 * preferences are global, so a test that needs a known set of enabled extensions calls enable()
 * itself.
 */
package uk.co.ixrerix.foocad.extension

import java.io.File
import java.net.URLClassLoader
import java.nio.file.Files
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import org.junit.jupiter.api.assertThrows
import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.foocad.APIGenerator
import uk.co.ixrerix.foocad.FooCAD
import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.core.primitives.Cube
import uk.co.ixrerix.foocad.core.toScadString
import uk.co.ixrerix.foocad.gui.FooCADApp
import uk.co.ixrerix.glok.places.Place

/**
 * The extensions are written as the Extensions dock's templates write them, into one extension place.
 */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class ExtensionsTest {

    /**
     * Scratch root for every file the tests write; clean() deletes it, together with everything
     * below it.
     */
    private val dir = Files.createTempDirectory("extensions").toFile()
    private val place = File(dir, "place")
    /**
     * The folder kept out of compiles by the exclusion; one test removes the exclusion to show
     * that this folder alone makes the compile fail.
     */
    private val broken = File(place, "broken")

    /**
     * Paths are relative to dir, and missing parent folders are created. trimIndent strips the
     * common indentation of the raw-string templates, so the written source starts at column one.
     */
    private fun write(path: String, text: String) =
        File(dir, path).apply { parentFile.mkdirs(); writeText(text.trimIndent()) }

    /**
     * A model of a single 10 mm cube, whose unprocessed SCAD is "cube( [10,10,10] );".
     */
    private fun box() = write("box.foocad", "class Box : Model { override fun build(): Shape3d = Cube(10.0) }")

    /**
     * Turns on exactly the named post-processing extensions and turns off all the others, so
     * enable() with no names turns every one off.
     */
    private fun enable(vararg names: String) {
        Extensions.postProcessingExtensions().forEach { it.enabled = it.extension.name in names }
    }

    /**
     * Deletes the saved settings of Mover and Shifter, stored under package-ClassName in
     * modelExtensions, so that flags saved by an earlier run or test start neither from a known
     * state.
     */
    private fun forgetSavedParameters() {
        for (name in listOf("mover-MoverExtension", "shifter-ShifterExtension")) {
            FooCADApp.preferences().node("modelExtensions").node(name).removeNode()
        }
    }

    @BeforeAll
    fun writeExtensions() {
        forgetSavedParameters()
        // A model extension that wraps the model and raises its shape by 1 along z.
        write("place/mover/MoverExtension.feather", """
            package mover

            class MoverExtension : AbstractModelExtension( "Mover" ) {

                override fun process( model : Model ) : Model {
                    return object : Model { override fun build() = model.build().translate(0.0, 0.0, 1.0) }
                }

            }
            """)
        // A shape extension that moves the built shape by 5 along x.
        write("place/shifter/ShifterExtension.feather", """
            package shifter

            class ShifterExtension : AbstractShapeExtension( "Shifter" ) {

                override fun process(shape: Shape3d): Shape3d {
                    return shape.translate(5.0, 0.0, 0.0)
                }

            }
            """)
        // A script extension with the single version v1, which imports every class of that version
        // and offers Greeter as a help class.
        write("place/greeting/GreetingExtension.feather", """
            package greeting

            class GreetingExtension : AbstractScriptExtension( "Greeting" ) {

                override meth versions() = listOf<String>( "v1" )

                override meth importClasses(version: String) = listOf<String>( "*" )
                override meth helpClasses(version: String) = listOf<String>( "Greeter" )
            }
            """)
        // ${'$'} writes a literal $ into the Feather source, so who is interpolated by Feather
        // when the extension runs, not by Kotlin when this test runs.
        write("place/greeting/v1/Greeter.feather", """
            package greeting.v1

            class Greeter(val who: String) {
                meth greet(times: Int) = "Hello ${'$'}who ".repeat(times)
            }
            """)
        // Broken extends the undeclared type Missing, so compiling this folder fails.
        write("place/broken/Broken.feather", "package broken\n\nclass Broken : Missing")
        // Clearing the list first means only this place is searched.
        BuildSettings.extensionPlaces.clear()
        BuildSettings.extensionPlaces.add(Place(place))
        // The exclusion has to be in place before the reload, or the broken folder fails the
        // compile.
        BuildSettings.extensionDirectoryExclusions.add(broken)
        assertTrue(Extensions.reload())
    }

    @AfterAll
    fun clean() {
        BuildSettings.extensionDirectoryExclusions.remove(broken)
        forgetSavedParameters()
        dir.deleteRecursively()
    }

    @Test
    fun findModelBuildsScriptWithoutImportsAndReportsErrorPosition() {
        // With every extension off, the cube comes out unchanged.
        enable()
        assertEquals("cube( [10,10,10] );\n", FooCAD.findModel(box()).build().toScadString())

        // Cub is not a known name. Its position is row 2, column 37: four spaces plus the 32
        // characters of "override fun build(): Shape3d = " place Cub's first letter at the 37th
        // character.
        val bad = write("bad.foocad", "class Bad : Model {\n    override fun build(): Shape3d = Cub(10.0)\n}")
        val position = assertThrows<FeatherException> { FooCAD.findModel(bad) }.position!!
        assertEquals(listOf(bad.path, 2, 37), listOf(position.script.name, position.row, position.column))
    }

    @Test
    fun reloadListsEnablesSavesAndReloadsFromJar() {
        // The names are sorted because the order is not being tested; the excluded broken folder
        // adds no name.
        assertEquals(listOf("Greeting", "Mover", "Shifter"), Extensions.extensions().map { it.name }.sorted())
        enable("Shifter")
        // Saving makes the next reload bring back Shifter as on and Mover as off.
        Extensions.saveExtensionParameters()

        assertTrue(Extensions.reload())
        // The script extension Greeting is not among the post-processing extensions.
        assertEquals(listOf("Mover", "Shifter"), Extensions.postProcessingExtensions().map { it.extension.name })
        assertEquals(listOf(false, true), Extensions.postProcessingExtensions().map { it.enabled })

        val jar = File(place, "extensions.jar")
        // Reloading with true builds extensions.jar in the place and loads every extension class
        // from that one jar.
        assertTrue(Extensions.reload(true))
        assertEquals(jar.toURI().toURL(), (Extensions.classLoader() as URLClassLoader).urLs.single())
        assertEquals(3, Extensions.extensions().size)
        assertEquals(Extensions.classNames().distinct(), Extensions.classNames())
        assertEquals(listOf(false, true), Extensions.postProcessingExtensions().map { it.enabled })

        // A broken cache is compiled again from the sources.
        jar.writeBytes(jar.readBytes().copyOf(100))
        assertTrue(Extensions.reload(true))
        assertEquals(3, Extensions.extensions().size)

        // Without the exclusion the broken directory fails the whole compile.
        BuildSettings.extensionDirectoryExclusions.remove(broken)
        // The finally block restores the exclusion and reloads, so later tests see the three
        // working extensions even when this assertion fails.
        try {
            assertEquals(false, Extensions.reload())
        } finally {
            BuildSettings.extensionDirectoryExclusions.add(broken)
            assertTrue(Extensions.reload())
        }
    }

    @Test
    fun enabledExtensionsProcessTheModelInOrder() {
        enable("Mover", "Shifter")
        // Mover's z lift is the inner translate and Shifter's x move the outer one, so the model
        // extension acts before the shape extension.
        val expected = Cube(10.0).translate(0.0, 0.0, 1.0).translate(5.0, 0.0, 0.0).toScadString()
        assertEquals(expected, FooCAD.findModel(box()).build().toScadString())
        enable("Shifter")
        assertEquals(Cube(10.0).translate(5.0, 0.0, 0.0).toScadString(), FooCAD.findModel(box()).build().toScadString())
        // Leaves every extension off for the tests that follow.
        enable()
    }

    @Test
    fun apiFileAndImportsOfScriptExtension() {
        val greeting = Extensions.scriptExtensions().single()
        // This writes Greeting.api into the v1 folder of the extension; the test reads the file
        // back from there.
        APIGenerator.checkAPIFile(greeting, "v1")
        val api = File(place, "greeting/v1/Greeting.api").readText()
        assertTrue(api.contains("Greeter( #who# : String )"), api)
        assertTrue(api.contains("meth #greet#(#times# : int ) : String"), api)

        val imports = greeting.importStatements("v1")
        // The "*" from importClasses becomes a wildcard import of the version's package.
        assertEquals("import greeting.v1.*\n", imports)
        // greet(2) on "x" gives "Hello x Hello x ", which is 2 × 8 = 16 characters, hence a cube
        // of 16.
        val script = write("hello.foocad", imports + """
            class Hello : Model { override fun build(): Shape3d = Cube(Greeter("x").greet(2).length.toDouble()) }
            """)
        assertEquals("cube( [16,16,16] );\n", FooCAD.findModel(script).build().toScadString())
    }
}
