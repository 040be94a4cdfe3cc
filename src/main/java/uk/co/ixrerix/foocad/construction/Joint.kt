package uk.co.ixrerix.foocad.construction

import uk.co.ixrerix.foocad.core.ScadOutputConfig
import uk.co.ixrerix.foocad.core.Shape3d

/**
 * How far a joint's cutting shape reaches past the faces of the lumber, so that cutting it away
 * leaves no thin skin where the faces meet.
 */
const val JOINT_SLACK = 0.01

/**
 * The shape cut away from a piece of lumber to make a joint, constructed lazily (i.e. only when
 * first used).
 *
 * Override the [build] function to create the wrapped shape.
 */
abstract class Joint : Shape3d {

    private val wrapped by lazy { build() }

    abstract fun build(): Shape3d

    override val points get() = wrapped.points

    override val faces get() = wrapped.faces

    override val corner get() = wrapped.corner

    override val size get() = wrapped.size

    override val color get() = wrapped.color

    override fun toScad(config: ScadOutputConfig) {
        wrapped.toScad(config)
    }
}
