/*
 * Styles a Label in place with grow priority 1 and centred alignment, and can be passed wherever a
 * (Label) -> Unit setup function is expected.
 */
package uk.co.ixrerix.foocad.gui

import uk.co.ixrerix.glok.control.Label
import uk.co.ixrerix.glok.scene.Alignment

internal object DetailsLabelSetup : (Label) -> Unit {
    override fun invoke(label: Label) {
        label.apply {
            growPriorityProperty.value = 1f
            alignmentProperty.value = Alignment.CENTER_CENTER
        }
    }
}
