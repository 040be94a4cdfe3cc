/*
 * An exception whose string form is only its message.
 */
package uk.co.ixrerix.foocad.build.task

class TaskException(message: String) : Exception(message) {
    override fun toString() = message!!
}
