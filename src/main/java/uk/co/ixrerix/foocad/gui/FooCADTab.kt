package uk.co.ixrerix.foocad.gui

import java.io.File
import java.util.concurrent.ConcurrentHashMap

import uk.co.ixrerix.feather.core.FeatherException
import uk.co.ixrerix.foocad.FooCAD
import uk.co.ixrerix.foocad.FooCADSettings
import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.task.ScadTask
import uk.co.ixrerix.foocad.core.Quality
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.extension.Extensions
import uk.co.ixrerix.glok.application.Platform
import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.property.Property
import uk.co.ixrerix.glok.property.SimpleProperty
import uk.co.ixrerix.glok.property.boilerplate.OptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.SimpleOptionalStringProperty
import uk.co.ixrerix.glok.property.boilerplate.StringProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * A tab for a .foocad script. The script is compiled when it is opened and whenever it is saved;
 * the model and its piece names follow the last compile that succeeded.
 */
class FooCADTab(file: File?, private val commands: FooCADCommands, textDocument: StyledTextDocument? = null) :
    FeatherTab(file, textDocument, "FooCAD Script", "foocad"), BuildableTab {

    val modelProperty: Property<Model?> = SimpleProperty(null)
    var model by modelProperty

    val pieceNamesProperty: Property<List<String>> = SimpleProperty(emptyList())
    var pieceNames by pieceNamesProperty

    /**
     * The piece to build, null for the whole model.
     */
    val pieceNameProperty: OptionalStringProperty = SimpleOptionalStringProperty(null)
    var pieceName by pieceNameProperty

    val customNameProperty: StringProperty by stringProperty("")
    var customName by customNameProperty

    /**
     * The values edited in the customiser, by the name of the model's `@Custom` field; they outlast recompiles.
     */
    val customValues: MutableMap<String, String> = ConcurrentHashMap()

    /**
     * The last model compiled (by a job thread), with what it was compiled from.
     */
    @Volatile
    private var compiled: Pair<String, Model>? = null

    init {
        if (file != null) compile()
    }

    override fun save() {
        // A new script is saved through Save As, which calls save() again once it has a file.
        val hasFile = file != null
        super.save()
        if (hasFile && isSaved()) {
            compile()
            if (FooCADSettings.autoGenerateProperty.value) commands.build(ScadTask, this)
        }
    }

    /**
     * Compiles the script as a job, and shows the result in the status and the error position.
     */
    fun compile() {
        val file = file ?: return
        status = "Compiling ${file.name}"
        commands.runJob("Compile ${file.name}") {
            try {
                val model = createModel()
                Platform.runLater {
                    this.model = model
                    pieceNames = model.pieceNames()
                    errorPosition = null
                    status = ""
                }
            } catch (e: Exception) {
                val position = generateSequence<Throwable>(e) { it.cause }
                    .firstNotNullOfOrNull { (it as? FeatherException)?.position }
                Platform.runLater {
                    errorPosition = position?.let { TextPosition(it.row - 1, it.column - 1) }
                    status = e.message ?: e.toString()
                    Log.println("${file.name} : $status")
                }
            }
        }
    }

    /**
     * Sets the customiser's values on the model's `@Custom` fields (before each build). A value that does not fit its
     * field (text where a number is needed) is logged, and not set.
     */
    fun customise(model: Model) {
        val customised = customisedModel(model)
        for (field in customFields(model)) {
            val text = customValues[field.name] ?: continue
            val value: Any? = when (field.type.kotlin.javaObjectType) {
                Double::class.javaObjectType -> text.toDoubleOrNull()
                Float::class.javaObjectType -> text.toFloatOrNull()
                Int::class.javaObjectType -> text.toIntOrNull()
                Boolean::class.javaObjectType -> text.toBooleanStrictOrNull()
                String::class.java -> text
                else -> null
            }
            if (value == null) Log.println("${field.name} : \"$text\" is not a value of its kind") else field.set(customised, value)
        }
    }

    /**
     * The script's model, with the enabled extensions applied. It is compiled again only when the
     * file, the extensions or the enabled ones have changed since the last compile.
     */
    override fun createModel(): Model {
        val file = file!!
        // Relative file names (such as an SVG beside the script) are found from the script's folder.
        Quality.reset(file.absoluteFile.parentFile)
        val key = "${file.lastModified()} ${Extensions.reloadTime} ${Extensions.postProcessingExtensions().filter { it.enabled }}"
        compiled?.let { (compiledKey, model) -> if (compiledKey == key) return model }
        return FooCAD.findModel(file).also { compiled = key to it }
    }
}
