/*
 * Defines a Shape3d subtype whose two also overloads both return a Union3d.
 */
package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.compounds.Union3d

interface Transformation3d : Shape3d {

    fun also(): Union3d

    fun also(ancestorCount: Int): Union3d

}
