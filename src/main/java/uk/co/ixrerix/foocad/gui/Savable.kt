package uk.co.ixrerix.foocad.gui

/**
 * A tab whose content can be written to its file. SaveTabsDialog asks about the unsaved ones.
 */
interface Savable {
    fun isSaved(): Boolean
    fun save()
}
