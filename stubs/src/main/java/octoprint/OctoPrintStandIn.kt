/*
 * Stand-in for OctoPrint, the print server (a server that commands a printer, which can't be had here).
 * It answers only the call that OctoPrinter makes: POST /api/files/local with multipart/form-data.
 * A "foldername" field makes that folder; a "file" field (with an optional "path" field) is stored.
 * Nothing is printed. Start it with: octoprint.OctoPrintStandInKt <port> <folder> <apiKey>
 */
package octoprint

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

fun main(args: Array<String>) {
    val port = args[0].toInt()
    val folder = File(args[1]).absoluteFile
    val apiKey = args[2]
    folder.mkdirs()

    val server = HttpServer.create(InetSocketAddress(port), 0)
    server.createContext("/") { exchange ->
        exchange.use { handle(it, folder, apiKey) }
    }
    server.start()
    println("OctoPrint stand-in on port $port storing into $folder")
}

private fun handle(exchange: HttpExchange, folder: File, apiKey: String) {
    // OctoPrinter joins its url and "/api/files/local", so a url ending in "/" gives "//api" (which URI.path misreads).
    val path = exchange.requestURI.toString().substringBefore('?').replace(Regex("/+"), "/")
    when {
        path != "/api/files/local" -> reply(exchange, 404, """{"error":"Not found"}""")
        exchange.requestMethod != "POST" -> reply(exchange, 405, """{"error":"Method not allowed"}""")
        exchange.requestHeaders.getFirst("X-Api-Key") != apiKey -> reply(exchange, 403, """{"error":"Invalid API key"}""")
        else -> {
            val boundary = exchange.requestHeaders.getFirst("Content-Type")
                ?.substringAfter("boundary=", "")?.trim('"')?.substringBefore(";")
            if (boundary.isNullOrEmpty()) {
                reply(exchange, 400, """{"error":"Expected multipart/form-data"}""")
                return
            }
            val parts = parseMultipart(exchange.requestBody.readBytes(), boundary)
            val subPath = parts["path"]?.text() ?: ""

            val folderName = parts["foldername"]?.text()
            if (folderName != null) {
                File(File(folder, subPath), folderName).mkdirs()
                println("Made folder $folderName")
            }
            val file = parts["file"]
            if (file != null) {
                val destination = File(File(folder, subPath), File(file.fileName ?: "upload.gcode").name)
                destination.parentFile.mkdirs()
                destination.writeBytes(file.content)
                println("Stored $destination")
                if (parts["print"]?.text() == "true") println("Print of ${destination.name} asked for: this stand-in prints nothing")
            }
            if (folderName == null && file == null) {
                reply(exchange, 400, """{"error":"No file or foldername"}""")
            } else {
                reply(exchange, 201, """{"done":true}""")
            }
        }
    }
}

private fun reply(exchange: HttpExchange, status: Int, json: String) {
    val bytes = json.toByteArray()
    exchange.responseHeaders.add("Content-Type", "application/json")
    exchange.sendResponseHeaders(status, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}

private class Part(val fileName: String?, val content: ByteArray) {
    fun text() = String(content, Charsets.UTF_8)
}

/**
 * Splits a multipart/form-data body into its fields by name. The body is read as ISO-8859-1,
 * which maps each byte to one character, so the contents keep their bytes.
 */
private fun parseMultipart(body: ByteArray, boundary: String): Map<String, Part> {
    val text = String(body, Charsets.ISO_8859_1)
    val parts = mutableMapOf<String, Part>()
    for (section in text.split("--$boundary").drop(1)) {
        if (section.startsWith("--")) break
        val headerEnd = section.indexOf("\r\n\r\n")
        if (headerEnd < 0) continue
        val headers = section.substring(0, headerEnd)
        val content = section.substring(headerEnd + 4).removeSuffix("\r\n")
        val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", ignoreCase = true) } ?: continue
        val name = Regex("""\bname="([^"]*)"""").find(disposition)?.groupValues?.get(1) ?: continue
        val fileName = Regex("""\bfilename="([^"]*)"""").find(disposition)?.groupValues?.get(1)
        parts[name] = Part(fileName, content.toByteArray(Charsets.ISO_8859_1))
    }
    return parts
}
