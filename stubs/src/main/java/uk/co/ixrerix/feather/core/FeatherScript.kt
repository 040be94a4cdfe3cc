/*
 * Part of the stand-in for the feather script language (the maker's own language, which can't be had).
 * See FeatherCompiler.
 */
package uk.co.ixrerix.feather.core

import java.io.File

/**
 * A script held in a file. Its [name] is the file's path.
 */
class FileFeatherScript(val file: File) {
    val name: String get() = file.path

    override fun toString() = name
}

/**
 * A place in a script; [row] and [column] count from 1.
 */
class FeatherPosition(val script: FileFeatherScript, val row: Int, val column: Int) {
    override fun toString() = "${script.name}:$row:$column"
}

/**
 * Thrown when scripts fail to compile. [position] is where the first error is, when the compiler names one.
 */
class FeatherException(message: String, val position: FeatherPosition?, cause: Throwable? = null) :
    Exception(message, cause)
