package uk.co.ixrerix.foocad.gui

import java.io.File
import java.nio.file.Files
import java.util.concurrent.TimeUnit

/**
 * The program, started as the README says (java -cp with target/classes and target/lib, FooCADApp)
 * with a scratch home folder, and driven through its standard input.
 */
class MainDriver(val home: File = Files.createTempDirectory("foocad-home").toFile()) : AutoCloseable {

    private val process: Process = run {
        val classes = File(FooCADApp::class.java.protectionDomain.codeSource.location.toURI())
        ProcessBuilder(
            File(System.getProperty("java.home"), "bin/java").path,
            "-cp", "$classes${File.pathSeparator}${File(classes.parentFile, "lib")}/*",
            "-Duser.home=$home", FooCADApp::class.java.name
        ).directory(home).redirectErrorStream(true).apply {
            environment()["HOME"] = home.path
            // Programs put in home/bin (such as a fake xdg-open) come first.
            environment()["PATH"] = "$home/bin${File.pathSeparator}" + System.getenv("PATH")
        }.start()
    }
    private val writer = process.outputStream.bufferedWriter()
    private val reader = process.inputStream.bufferedReader()
    private var marks = 0

    /**
     * Everything the program printed so far.
     */
    val output = StringBuilder()

    /**
     * Sends the commands, and returns what the program printed in reply.
     */
    fun send(vararg commands: String): String {
        val mark = "mark${++marks}"
        for (command in commands.toList() + mark) writer.write(command + "\n")
        writer.flush()
        val reply = StringBuilder()
        while (true) {
            val line = reader.readLine() ?: break
            output.append(line).append("\n")
            if (line == "unknown command: $mark") break
            reply.append(line).append("\n")
        }
        return reply.toString()
    }

    /**
     * The number of the first node in a fresh dump whose line matches pattern, after the first
     * line that matches after.
     */
    fun node(pattern: String, after: String = ""): Int {
        val dump = send("dump")
        val start = Regex(after).find(dump)?.range?.first ?: throw AssertionError("no $after in\n$dump")
        return Regex("^\\s*(\\d+) .*$pattern.*$", RegexOption.MULTILINE).find(dump, start)?.groupValues?.get(1)?.toInt()
            ?: throw AssertionError("no node matches $pattern in\n$dump")
    }

    /**
     * Sends "command N value" for the node N that node(pattern, after) finds.
     */
    fun act(command: String, pattern: String, value: String = "", after: String = "") =
        send("$command ${node(pattern, after)} $value".trim())

    fun file(name: String) = File(home, name)

    /**
     * Puts a program in home/bin that appends its working folder and arguments to home/name.log.
     */
    fun fakeProgram(name: String) = file("bin/$name").apply {
        parentFile.mkdirs()
        writeText("#!/bin/sh\necho \"$(pwd) $*\" >> ${file("$name.log")}\n")
        setExecutable(true)
    }

    /**
     * What the fake program wrote, once it has run (waiting up to 10 seconds).
     */
    fun fakeLog(name: String): String {
        val log = file("$name.log")
        repeat(200) { if (log.exists()) return log.readText() else Thread.sleep(50) }
        return ""
    }

    override fun close() {
        writer.write("quit\n")
        writer.close()
        output.append(reader.readText())
        process.waitFor(2, TimeUnit.MINUTES)
    }
}
