package uk.co.ixrerix.foocad.build.task

import uk.co.ixrerix.foocad.core.util.Vector2

/**
 * A model can implement this to choose the size of its thumbnail (see [ThumbnailTask]).
 */
interface ThumbnailSize {
    val thumbnailSize: Vector2
}
