package uk.co.ixrerix.foocad.build

import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Target

/**
 * Marks a method, which returns a shape and has no parameters, as a "piece" of the model
 * (see [Model.pieceNames]).
 *
 * [slice] is a comma separated list of KEY=VALUE slicer settings.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Piece(
    val slice: String = "",
)
