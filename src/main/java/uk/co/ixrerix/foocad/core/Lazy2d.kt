package uk.co.ixrerix.foocad.core

/**
 * Class for constructing 2D shapes lazily (i.e. only when first used).
 *
 * Override the [build] function to create the wrapped shape.
 */
abstract class Lazy2d() : Shape2d {
    /**
     * build() runs only once, on first use of any member; Kotlin's default lazy synchronizes that
     * first call.
     */
    private val wrapped by lazy { build() }

    abstract fun build(): Shape2d

    override val paths get() = wrapped.paths

    override val corner get() = wrapped.corner

    override val size get() = wrapped.size

    override val color get() = wrapped.color

    override fun toScad(config: ScadOutputConfig) {
        wrapped.toScad(config)
    }
}
