package uk.co.ixrerix.foocad.core.compounds

import java.io.File
import java.io.RandomAccessFile

class STLParser {

    /**
     * True for an ASCII STL file. A binary file's length is 84 bytes plus 50 per triangle (the count
     * is at byte 80), even if its header starts with "solid", as some exporters write.
     * An unreadable file gives false.
     */
    fun isTextFormat(file: File): Boolean = try {
        RandomAccessFile(file, "r").use { input ->
            val length = input.length()
            val header = ByteArray(minOf(length, 84L).toInt())
            input.readFully(header)
            val isBinary = length >= 84 &&
                    (0 until 4).sumOf { (header[80 + it].toLong() and 255) shl (8 * it) } * 50 + 84 == length
            !isBinary && String(header, Charsets.ISO_8859_1).trimStart().startsWith("solid")
        }
    } catch (e: Exception) {
        false
    }
}
