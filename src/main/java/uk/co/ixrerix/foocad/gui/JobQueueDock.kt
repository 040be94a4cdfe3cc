package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.dock.Dock
import uk.co.ixrerix.glok.dock.Harbour
import uk.co.ixrerix.glok.scene.Side
import uk.co.ixrerix.glok.scene.dsl.label
import uk.co.ixrerix.glok.scene.dsl.vBox

/**
 * Lists the jobs that have not ended, by their names. They run one after another in that order, so the first is
 * the running one.
 */
class JobQueueDock(harbour: Harbour, commands: FooCADCommands) : Dock("jobQueue", harbour) {

    private val list = vBox {}

    init {
        title = "Job Queue"
        side = Side.BOTTOM
        visible = false
        content = list
        commands.jobs.addListener {
            list.children.clear()
            commands.jobs.forEachIndexed { index, job ->
                list.children.add(label(if (index == 0) "${job.name} (running)" else job.name))
            }
        }
    }
}
