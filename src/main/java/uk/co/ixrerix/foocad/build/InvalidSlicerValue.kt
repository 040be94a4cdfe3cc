package uk.co.ixrerix.foocad.build

/**
 * A slicer setting that could not be understood, such as an unknown name or a malformed KEY=VALUE item.
 */
class InvalidSlicerValue(message: String) : Exception(message) {
    override fun toString() = message!!
}
