package uk.co.ixrerix.foocad.extension

import uk.co.ixrerix.foocad.build.Model

/**
 * When enabled, applied to the model of every script that is built.
 */
interface ModelExtension : PostProcessingExtension {

    fun process(model: Model): Model
}
