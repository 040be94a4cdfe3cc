/*
 * Three-level choice of whether scripts may override slicer settings.
 */
package uk.co.ixrerix.foocad.build

enum class ScriptsCanOverrideSlicerSettings {
    YES, SOME, NO
}
