package uk.co.ixrerix.foocad.build.task

import java.io.File
import java.util.Locale

import kotlin.io.nameWithoutExtension

import uk.co.ixrerix.foocad.build.BuildSettings
import uk.co.ixrerix.foocad.build.GCode
import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.build.PostProcessor
import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.foocad.build.SlicerSettings
import uk.co.ixrerix.foocad.build.SlicerValues
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.foocad.core.util.nullOutputs

internal class SlicerAction(
        inputFile: File,
        outputFile: File,
        stlAction: ModelAction,
        val modelsSlicerOverrides: SlicerValues?,
        val model: Model,
        val pieceName: String?
) : ProcessModelAction(inputFile, outputFile, stlAction) {

    override val name = "Slice"

    override fun isDirty(): Boolean {
        // If the SlicerSettings have been modified more recently than the gcode, slice again.
        if (SlicerSettings.lastChanged.time > outputFile!!.lastModified()) {
            return true
        }
        return super.isDirty()
    }

    /**
     * After slicing, a model which is a [PostProcessor] alters the gcode, if the settings allow it.
     */
    override fun run() {
        super.run()
        if (model is PostProcessor && BuildSettings.scriptsCanAlterGCode) {
            val gcode = GCode(outputFile!!)
            model.postProcess(pieceName, gcode)
            gcode.save()
        }
    }

    override fun buildProcess(): ProcessBuilder {
        val stlFile = inputFile // alias
        val gCodeFile = outputFile!! // alias

        // The user's override values; the model's own overrides are merged in below, depending on
        // the setting.
        val overrides = SlicerSettings.overrideValues
        val settings = SlicerSettings.configFiles

        val userOverrides: Map<String, String> = overrides.asMap()
        val combinedOverrides: Map<String, String> =
                // Did the model (or extensions) override the slicer settings?
                if (modelsSlicerOverrides == null) {
                    userOverrides
                } else {
                    when (BuildSettings.scriptsCanOverrideSlicerSettings) {
                        ScriptsCanOverrideSlicerSettings.NO -> userOverrides
                        // Only the model overrides that safe() keeps are merged in (safe() alters a copy, not the model's own).
                        ScriptsCanOverrideSlicerSettings.SOME -> overrides.combineWith(modelsSlicerOverrides.combineWith(SlicerValues()).safe()).asMap()
                        ScriptsCanOverrideSlicerSettings.YES -> overrides.combineWith(modelsSlicerOverrides).asMap()
                    }.also {
                        // This warns when the setting dropped some of the model's overrides, so
                        // the result differs from applying them all.
                        if (BuildSettings.scriptsCanOverrideSlicerSettings != ScriptsCanOverrideSlicerSettings.YES &&
                                it != overrides.combineWith(modelsSlicerOverrides).asMap()) {
                            // Slicer Settings used by the script (or extensions) have been restricted. (good)
                            val ignored = overrides.combineWith(modelsSlicerOverrides).asMap().filter { (key, value) -> it[key] != value }.keys
                            Log.println("* Some slicer settings specified by the model (or extensions) have been ignored : ${ignored.joinToString()}")
                            Log.println("* This is the safe option. To turn them on (and accept the danger) :")
                            Log.println("    Settings -> General Settings -> Scripts -> Scripts can override Slicer Settings")
                        } else if (it != userOverrides) {
                            // The script's slicer settings have been applied (good and bad!)
                            Log.println("*** The script (or extensions) have altered the slicer settings, which may be DANGEROUS.")
                            Log.println("To turn this off :")
                            Log.println("    Settings -> General Settings -> Scripts -> Scripts can override Slicer Settings")
                        }
                    }
                }

        val notes = StringBuilder()

        // Determine the slicers variety. Is it Slic3r or PrusaSlicer or SuperSlicer?
        // If none of these match, we'll still treat it like Slic3r.
        val slicerCommand = BuildSettings.slicerCommand.lowercase(Locale.ROOT)
        // The slicer type is guessed from the command's name, so renaming the executable can
        // change which flags are passed.
        val slicerVariety =
            when {
                slicerCommand.contains("slic3r-prusa3d") -> "prusa"
                slicerCommand.contains("superslicer") -> "super"
                slicerCommand.contains("qidi") -> "super"
                else -> "slic3r"
            }

        // Build the command to actually run the slicer.
        val command = mutableListOf(BuildSettings.slicerCommand).apply {
            // Only the slic3r type gets --no-gui, and only the super type gets --export-gcode.
            if (slicerVariety == "slic3r") add("--no-gui")
            if (slicerVariety == "super") add("--export-gcode")

            // Config files first, then the overrides.
            for (file in settings) {
                add("--load")
                add(file.path)
                notes.append("Profile : ${file.nameWithoutExtension}\n")
            }

            // Each override becomes --key, followed by the value only when the value is not blank,
            // so a blank value passes a bare flag.
            for ((key, value) in combinedOverrides) {
                add("--$key")
                if (value.isNotBlank()) add(value)
                notes.append("Override : $key = $value\n")
            }

            // The profiles and overrides used are also passed to the slicer as notes.
            if (notes.isNotEmpty()) {
                add("--notes")
                add(notes.toString())
            }
            // The output path goes before the input stl, which is always the last argument.
            add("-o")
            add(gCodeFile.path)
            add(stlFile.path)
        }

        val builder = ProcessBuilder(command)
        nullOutputs(builder)
        return builder
    }

}
