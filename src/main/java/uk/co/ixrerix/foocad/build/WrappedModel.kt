/*
 * Delegates each Model and PostProcessor call to the wrapped model, so a subclass overrides only
 * what it changes. Both build overloads pass the wrapped model's shape through adjust before
 * returning it.
 */
package uk.co.ixrerix.foocad.build

import uk.co.ixrerix.foocad.core.Shape3d

/**
 * Useful for post processing GCode and/or processing the resulting Shape3d
 */
abstract class WrappedModel(val wrapped: Model) : Model, PostProcessor {

    override fun build(): Shape3d = adjust(wrapped.build())

    /**
     * Returns the shape unchanged unless a subclass overrides it.
     */
    open fun adjust(shape: Shape3d): Shape3d {
        return shape
    }

    override fun build(pieceName: String?): Shape3d = adjust(wrapped.build(pieceName))

    override fun pieceNames(): List<String> = wrapped.pieceNames()

    override fun postProcess(gcode: GCode) {
        // Forwarded only when the wrapped model is also a PostProcessor; otherwise the gcode is
        // left unchanged.
        if (wrapped is PostProcessor) {
            wrapped.postProcess(gcode)
        }
    }

    override fun postProcess(pieceName: String?, gcode: GCode) {
        if (wrapped is PostProcessor) {
            wrapped.postProcess(pieceName, gcode)
        }
    }

    override fun slicerOverrides(): SlicerValues? = wrapped.slicerOverrides()

    override fun slicerOverrides(pieceName: String?): SlicerValues? = wrapped.slicerOverrides(pieceName)

}
