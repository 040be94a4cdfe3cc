/*
 * A Model that also supplies extra tasks through additionalTasks.
 */
package uk.co.ixrerix.foocad.build

import uk.co.ixrerix.foocad.build.task.ModelTask

interface MultiTaskModel : Model {

    fun additionalTasks(): List<ModelTask>
}
