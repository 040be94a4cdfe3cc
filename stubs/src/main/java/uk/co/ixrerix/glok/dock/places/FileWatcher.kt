// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): watches directories for files
// created and deleted in them (java.nio's WatchService), and tells the watcher on the GUI thread (Platform.runLater).
package uk.co.ixrerix.glok.dock.places

import java.io.File
import java.io.IOException
import java.nio.file.FileSystems
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.WatchKey
import java.nio.file.WatchService
import uk.co.ixrerix.glok.application.Platform

open class FileWatcher {

    private val keys = HashMap<File, WatchKey>()

    open fun created(file: File) {}

    open fun deleted(file: File) {}

    fun watch(directory: File) {
        val key = try {
            directory.toPath().register(service, ENTRY_CREATE, ENTRY_DELETE)
        } catch (e: IOException) {
            return
        }
        synchronized(watchers) {
            watchers.getOrPut(key) { mutableSetOf() }.add(this)
            directories[key] = directory
            keys[directory] = key
        }
    }

    /**
     * Unwatching a directory that isn't watched does nothing.
     */
    fun unwatch(directory: File) {
        synchronized(watchers) {
            val key = keys.remove(directory) ?: return
            val others = watchers[key] ?: return
            others.remove(this)
            // The service gives every watcher of one directory the same key.
            if (others.isEmpty()) {
                watchers.remove(key)
                directories.remove(key)
                key.cancel()
            }
        }
    }

    private companion object {
        val watchers = HashMap<WatchKey, MutableSet<FileWatcher>>()
        val directories = HashMap<WatchKey, File>()

        val service: WatchService by lazy {
            FileSystems.getDefault().newWatchService().also { service ->
                Thread({ run(service) }, "FileWatcher").apply { isDaemon = true }.start()
            }
        }

        fun run(service: WatchService) {
            while (true) {
                val key = service.take()
                val (directory, watching) = synchronized(watchers) { directories[key] to watchers[key]?.toList() }
                for (event in key.pollEvents()) {
                    val name = event.context() as? Path ?: continue
                    if (directory == null || watching == null) continue
                    val file = File(directory, name.toString())
                    val created = event.kind() == ENTRY_CREATE
                    Platform.runLater {
                        for (watcher in watching) if (created) watcher.created(file) else watcher.deleted(file)
                    }
                }
                key.reset()
            }
        }
    }
}
