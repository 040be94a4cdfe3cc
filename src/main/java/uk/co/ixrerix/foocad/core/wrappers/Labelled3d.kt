/*
 * Extends Shape3d with read-only name and type strings plus another Shape3d, dependsOn.
 */
package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Shape3d

interface Labelled3d : Shape3d {

    val name: String

    val type: String

    val dependsOn: Shape3d

}
