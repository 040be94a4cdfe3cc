package uk.co.ixrerix.foocad.build

import java.lang.reflect.Method

import uk.co.ixrerix.foocad.core.Shape
import uk.co.ixrerix.foocad.core.Shape3d

interface Model {

    /**
     * The model can be split up into smaller "pieces".
     *
     * Returns a sorted list of the names of the annotated methods (See [build]).
     */
    fun pieceNames(): List<String> {
        val result = mutableListOf<String>()
        // `methods` lists only public methods, inherited ones included, so a private or protected
        // piece method is never found.
        for (method in this::class.java.methods) {
            if (method.parameterCount == 0) {
                if (Shape::class.java.isAssignableFrom(method.returnType)) {
                    for (annotation in method.annotations) {
                        if (annotation is Piece) {
                            result.add(method.name)
                            break
                        }
                    }
                }
            }
        }
        // Sorted by name because `methods` returns them in no particular order.
        return result.sorted()
    }


    /**
     * Build the entire model.
     */
    fun build(): Shape3d

    /**
     * Return the Shape3d associated with the named method.
     * The method's name is the value returned in the [pieceNames] list.
     * Only methods which return a Shape AND have no parameters, and are annotated with [Piece] are included in the
     * list. When build(null) is called, then the original [build] will be called.
     */
    fun build(pieceName: String?): Shape3d {
        if (pieceName == null) {
            return build()
        }
        val method = try {
            // An unknown name throws NoSuchMethodException, which is caught below, so the whole
            // model is built instead. No Piece annotation is needed here.
            val method = this::class.java.getMethod(pieceName)
            if (method.parameterCount == 0 && Shape::class.java.isAssignableFrom(method.returnType)) {
                method
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
        if (method == null) {
            return build()
        }
        // The result must be a Shape3d. A method returning any other Shape fails this cast with
        // ClassCastException.
        return method.invoke(this) as Shape3d
    }

    /**
     * Provide default slicer settings for the model.
     */
    fun slicerOverrides(): SlicerValues? = null

    /**
     * These settings can be provided using the annotation [Slice] on the piece's method, or [Piece.slice].
     * They are combined with the model's own [slicerOverrides]; [Slice] wins over [Piece.slice].
     */
    fun slicerOverrides(pieceName: String?): SlicerValues? {
        if (pieceName == null) {
            return slicerOverrides()
        }
        val method = try {
            val method = this::class.java.getMethod(pieceName)
            if (method.parameterCount == 0 && Shape::class.java.isAssignableFrom(method.returnType)) {
                method
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }

        // Unlike build, an unknown name gives no overrides rather than the model's defaults.
        if (method == null) {
            return null
        }

        var result = slicerOverrides()
        for (values in listOf(method.getAnnotation(Piece::class.java)?.toSlicerValues(), method.getAnnotation(Slice::class.java)?.toSlicerValues())) {
            if (values != null) {
                result = result?.combineWith(values) ?: values
            }
        }
        return result
    }

}
