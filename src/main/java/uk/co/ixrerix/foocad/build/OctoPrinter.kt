/*
 * Sends G-code files to an OctoPrint server over its HTTP files API, either just storing them or
 * storing and starting the print. Both print and upload route to one private upload method. It
 * builds a fresh HTTP client with 10-second connect timeouts and, when useSubFolders is set, first
 * asks the server to create a folder named after the G-code file's parent directory. It then posts
 * the file as multipart data while logging progress. The in-flight request is held in
 * currentRequest so abortUpload can cancel it, and it is cleared once the upload ends. url, apiKey
 * and useSubFolders are observable properties, so any edits are picked up on the next upload.
 */
package uk.co.ixrerix.foocad.build

import java.io.File
import java.net.SocketTimeoutException

import org.apache.http.client.config.RequestConfig
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.ContentType
import org.apache.http.entity.mime.MultipartEntityBuilder
import org.apache.http.impl.client.HttpClientBuilder

import uk.co.ixrerix.foocad.build.task.TaskException
import uk.co.ixrerix.foocad.build.util.ProgressHttpEntity
import uk.co.ixrerix.foocad.core.util.Log
import uk.co.ixrerix.glok.property.boilerplate.booleanProperty
import uk.co.ixrerix.glok.property.boilerplate.stringProperty

class OctoPrinter(
    name: String = "",
    printerProfileID: String = "",
    filamentProfileID: String = "",
    url: String = "",
    apiKey: String = "",
    useSubFolders: Boolean = true

) : AbstractPrinter(name, printerProfileID, filamentProfileID), UploadPrinter {

    val urlProperty by stringProperty(url)
    var url by urlProperty

    val apiKeyProperty by stringProperty(apiKey)
    var apiKey by apiKeyProperty

    val useSubFoldersProperty by booleanProperty(useSubFolders)
    var useSubFolders by useSubFoldersProperty

    private var currentRequest: HttpPost? = null

    override fun print(gCode: File) {
        upload(gCode, true)
    }

    override fun upload(gCode: File) {
        upload(gCode, false)
    }

    private fun upload(gCode: File, print: Boolean) {
        val startTime = System.currentTimeMillis()

        // The parent directory name becomes the remote sub-folder; for example
        // /models/box/box.gcode gives "box".
        val folderName = gCode.absoluteFile.parentFile.name

        // The value is in seconds and is multiplied by 1000 because RequestConfig takes
        // milliseconds; only connecting and waiting for a pooled connection are bounded, not
        // socket reads.
        val timeout = 10

        val config = RequestConfig.custom()
            .setConnectTimeout(timeout * 1000)
            .setConnectionRequestTimeout(timeout * 1000)
            .build()

        val httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build()

        if (useSubFolders) {

            val createSubFolder = HttpPost("$url/api/files/local")
            createSubFolder.addHeader("X-Api-Key", apiKey)

            val builder = MultipartEntityBuilder.create()

            builder.addTextBody("select", "$print", ContentType.TEXT_PLAIN)
            builder.addTextBody("print", "$print", ContentType.TEXT_PLAIN)
            builder.addTextBody("foldername", folderName)

            val multipart = builder.build()

            createSubFolder.entity = multipart

            val response = httpClient.execute(createSubFolder)
            val responseEntity = response.entity
            val json = responseEntity.content.bufferedReader().readText()
            response.close()

            // Success is judged only by the reply text starting with {"done":true, and any other
            // reply fails; the client is closed here because this path lies outside the later
            // finally block.
            if (!json.startsWith("""{"done":true""")) {
                httpClient.close()
                throw TaskException("Upload to $name failed")
            }
        }

        val builder = MultipartEntityBuilder.create()

        builder.addTextBody("select", "$print", ContentType.TEXT_PLAIN)
        builder.addTextBody("print", "$print", ContentType.TEXT_PLAIN)
        builder.addBinaryBody("file", gCode, ContentType.APPLICATION_OCTET_STREAM, gCode.name);
        if (useSubFolders) {
            builder.addTextBody("path", folderName)
        }

        val httpEntity = builder.build()

        // Integer division truncates, so a 2,500-byte file reports 2 KB.
        val totalKiloBytes = gCode.absoluteFile.length() / 1000L

        val uploadFile = HttpPost("$url/api/files/local")
        uploadFile.addHeader("X-Api-Key", apiKey)
        // Wraps the entity so each progress callback logs the KB sent and the elapsed whole
        // seconds.
        uploadFile.entity = ProgressHttpEntity(httpEntity) { transferred ->
            val duration = (System.currentTimeMillis() - startTime) / 1000
            Log.status("Sent : ${transferred / 1000} KB of $totalKiloBytes KB (${duration} seconds)")
        }

        // Stored before execute so abortUpload can abort the request while execute blocks; the
        // finally block clears it and closes the client on every exit.
        currentRequest = uploadFile

        try {
            Log.println("Uploading gcode to $name")

            val response = httpClient.execute(uploadFile)

            val responseEntity = response.entity
            val json = responseEntity.content.bufferedReader().readText()
            response.close()

            if (!json.startsWith("""{"done":true""")) {
                throw TaskException("Upload to $name failed")
            }
            Log.status("Uploaded to $name")
        } catch (e: SocketTimeoutException) {
            Log.println("$e")
            Log.status("Upload to $name failed")
            throw TaskException("Upload to $name failed : $e")
        } finally {
            currentRequest = null
            httpClient.close()
        }
    }

    override fun abortUpload() {
        // Does nothing when no upload is running.
        val currentRequest = currentRequest ?: return
        currentRequest.abort()
    }

    override fun toString(): String {
        return "$name : OctoPrint ($url)"
    }

}
