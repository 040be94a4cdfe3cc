package uk.co.ixrerix.foocad

import java.io.File
import java.lang.reflect.Modifier

import uk.co.ixrerix.feather.core.FeatherCompiler
import uk.co.ixrerix.feather.core.FileFeatherScript
import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.WrappedModel
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.extension.Extensions

object FooCAD {

    /**
     * Scripts and extensions use these packages without import lines.
     */
    private val defaultImports = listOf(
        "uk.co.ixrerix.foocad.core.*",
        "uk.co.ixrerix.foocad.core.primitives.*",
        "uk.co.ixrerix.foocad.core.compounds.*",
        "uk.co.ixrerix.foocad.core.util.*",
        "uk.co.ixrerix.foocad.build.*",
        "uk.co.ixrerix.foocad.construction.*",
        "uk.co.ixrerix.foocad.extension.*"
    )

    /**
     * Extensions are compiled against the program alone, so that a recompile never sees the old
     * extension classes. Scripts are compiled against the current extensions too.
     */
    fun createCompiler(forExtensions: Boolean): FeatherCompiler {
        val compiler = FeatherCompiler()
        compiler.parentClassLoader = if (forExtensions) FooCAD::class.java.classLoader else Extensions.classLoader()
        compiler.defaultImports.addAll(defaultImports)
        return compiler
    }

    /**
     * Compiles a .foocad script and creates its Model with the no-argument constructor, processed
     * by the enabled post-processing extensions.
     * Every failure is an Exception; a compile error's names the script, row and column.
     */
    fun findModel(file: File): Model {
        try {
            val results = createCompiler(false).compile(listOf(FileFeatherScript(file)))
            val modelClass = results.allClassNames
                .map { results.classLoader.loadClass(it) }
                .firstOrNull { Model::class.java.isAssignableFrom(it) && !Modifier.isAbstract(it.modifiers) }
                ?: throw Exception("No Model class found in $file")
            return postProcess(modelClass.getDeclaredConstructor().newInstance() as Model)
        } catch (e: LinkageError) {
            // Such as NoClassDefFoundError, which would otherwise end the calling thread.
            throw Exception(e.toString(), e)
        }
    }

    /**
     * The enabled model extensions, then the enabled shape extensions, each in the saved order.
     */
    private fun postProcess(model: Model): Model {
        var result = model
        for (extension in Extensions.enabledModelExtensions()) {
            result = extension.process(result)
        }
        val shapeExtensions = Extensions.enabledShapeExtensions()
        if (shapeExtensions.isEmpty()) return result
        return object : WrappedModel(result) {
            override fun adjust(shape: Shape3d) = shapeExtensions.fold(shape) { s, extension -> extension.process(s) }
        }
    }
}
