// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): the application's start, and
// the GUI thread's queue of work.
package uk.co.ixrerix.glok.application

import java.io.BufferedReader
import java.io.PrintStream
import java.io.Reader
import java.util.concurrent.ConcurrentLinkedQueue
import uk.co.ixrerix.glok.scene.Stage

object Platform {
    private val queue = ConcurrentLinkedQueue<() -> Unit>()

    /**
     * Queues block, to run on the GUI thread after the current command. Safe to call from any thread.
     */
    fun runLater(block: () -> Unit) {
        queue.add(block)
    }

    /**
     * Runs the queued work, including work queued meanwhile. The event loop calls it between commands.
     */
    internal val isIdle get() = queue.isEmpty()

    fun runQueued() {
        while (true) {
            val block = queue.poll() ?: return
            block()
        }
    }
}

abstract class Application {
    /**
     * Builds the application's window on primaryStage; launch shows it.
     */
    abstract fun start(primaryStage: Stage)
}

/**
 * Starts application, then runs the event loop, the text driver, on input until `quit` or the end of input;
 * all stages are then closed.
 */
fun launch(application: Application, args: Array<String> = emptyArray(), input: Reader = System.`in`.reader(), output: PrintStream = System.out) {
    val threadsBefore = liveThreads()
    val stage = Stage()
    application.start(stage)
    stage.show()
    TextDriver(BufferedReader(input), output, threadsBefore).run()
}
