/*
 * Plans a png thumbnail rendered from the scad file that ScadTask produces. The size comes from
 * the constructor, else from a ThumbnailSize model, else the 200 by 200 defaults. Only an
 * explicitly given size is written into the file name.
 */
package uk.co.ixrerix.foocad.build.task

import java.io.File

import kotlin.io.nameWithoutExtension

import uk.co.ixrerix.foocad.build.Model
import uk.co.ixrerix.foocad.core.Shape3d

open class ThumbnailTask(
        val width: Int?,
        val height: Int?
) : ModelTask {

    constructor() : this(null, null)

    override fun action(scriptFile: File, model: Model, shape: Shape3d, pieceName: String?, customName: String?, extras: String?): ModelAction {

        // The thumbnail is rendered from the scad file.
        val scadAction = ScadTask.action(scriptFile, model, shape, pieceName, customName, extras)
        val scadOutput = scadAction.outputFile ?: return NoAction

        val baseFile = outputFile(scadOutput, "png")

        // Each dimension falls back on its own, so giving only a width still takes the height from
        // the model or the default.
        val width = this.width ?: if (model is ThumbnailSize) model.thumbnailSize.x.toInt() else DEFAULT_WIDTH
        val height = this.height ?: if (model is ThumbnailSize) model.thumbnailSize.y.toInt() else DEFAULT_HEIGHT

        // For example, with a base name of foo and size 100 by 50, the file is
        // foo-thumbnail100x50.png.
        val extra = if (this.width == null && this.height == null) {
            "thumbnail"
        } else {
            "thumbnail${width}x$height"
        }
        val thumbFile = File(baseFile.parentFile, "${baseFile.nameWithoutExtension}-${extra}.png")
        return ImageAction(width, height, scadOutput, thumbFile, scadAction)
    }

    override val checkPrintable = false

    override val isText = false

    companion object {
        @JvmStatic
        val DEFAULT_WIDTH = 200

        @JvmStatic
        val DEFAULT_HEIGHT = 200
    }

}
