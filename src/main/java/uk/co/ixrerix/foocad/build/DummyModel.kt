package uk.co.ixrerix.foocad.build

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.primitives.Cube

/**
 * The model of a script which already is a .scad or .stl file. The tasks use the file itself, so the
 * shape is only a placeholder, and is never written.
 */
object DummyModel : Model {
    override fun build(): Shape3d = Cube(1.0)
}
