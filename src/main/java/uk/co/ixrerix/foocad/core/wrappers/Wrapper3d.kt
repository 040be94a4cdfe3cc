/*
 * Base for 3D wrappers that pass through the wrapped shape's points, faces, size and corner, so a
 * NoFacesException from dependsOn reaches the fallback in transformParts.
 */
package uk.co.ixrerix.foocad.core.wrappers

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.util.Vector3

abstract class Wrapper3d(dependsOn: Shape3d) : Single3dDependent(dependsOn) {

    override val points: List<Vector3>
        get() = dependsOn.points

    override val faces: List<List<Int>>
        get() = dependsOn.faces

    override val size: Vector3
        get() = dependsOn.size

    override val corner: Vector3
        get() = dependsOn.corner
}
