package uk.co.ixrerix.foocad.core.compounds

import uk.co.ixrerix.foocad.core.Shape2d

/**
 * The result of [SVGParser]: the shapes keyed by their `id` (or a generated one), and Kotlin
 * snippets that build the named paths and polygons with a [PolygonBuilder].
 */
class SVGDocument(val shapes: Map<String, Shape2d>, val snippets: Map<String, String>) {

    override fun toString() = "SVGDocument ${shapes.keys}"
}
