package uk.co.ixrerix.foocad.build.util

import java.io.FilterOutputStream
import java.io.OutputStream

import org.apache.http.HttpEntity
import org.apache.http.entity.HttpEntityWrapper

/**
 * Wraps an entity, and tells [listener] how many bytes have been written so far, as it is sent.
 */
class ProgressHttpEntity(
    wrapped: HttpEntity,
    val listener: (Long) -> Unit
) : HttpEntityWrapper(wrapped) {

    override fun writeTo(outStream: OutputStream) {
        super.writeTo(object : FilterOutputStream(outStream) {
            var transferred = 0L

            override fun write(b: Int) {
                out.write(b)
                transferred++
                listener(transferred)
            }

            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
                transferred += len
                listener(transferred)
            }
        })
    }
}
