package uk.co.ixrerix.foocad.core.util

import java.lang.ProcessBuilder.Redirect

/**
 * Marks a model's property as customisable, with a description [about].
 * It is kept on the JVM field, where the API generator reads it.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class Custom(val about: String = "")

/**
 * Discards the process's standard output and error, so that a full pipe cannot block it.
 */
fun nullOutputs(builder: ProcessBuilder): ProcessBuilder =
    builder.redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD)
