/*
 * Part of the stand-in for the feather script language (the maker's own language, which can't be had).
 * The stand-in keeps no documentation and no declaration positions, so those answer null.
 * Parameter names come from the class files (scripts are compiled with -java-parameters).
 */
package uk.co.ixrerix.feather.core.internal

import java.lang.reflect.AnnotatedElement
import java.lang.reflect.Executable
import uk.co.ixrerix.feather.core.FeatherPosition

fun AnnotatedElement.documentation(): String? = null

fun AnnotatedElement.toFeatherPosition(): FeatherPosition? = null

fun Executable.parameterNames(): List<String>? =
    if (parameters.all { it.isNamePresent }) parameters.map { it.name } else null
