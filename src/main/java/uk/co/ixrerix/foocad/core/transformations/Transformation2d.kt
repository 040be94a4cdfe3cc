/*
 * A 2D transformation is itself a Shape2d and can produce a Union2d.
 */
package uk.co.ixrerix.foocad.core.transformations

import uk.co.ixrerix.foocad.core.Shape2d
import uk.co.ixrerix.foocad.core.compounds.Union2d

interface Transformation2d : Shape2d {

    fun also(): Union2d

    fun also(ancestorCount: Int): Union2d

}
