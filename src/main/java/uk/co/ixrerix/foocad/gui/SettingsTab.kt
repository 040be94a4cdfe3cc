package uk.co.ixrerix.foocad.gui

/**
 * The tabs of GeneralSettingsDialog, by their index there. There is no Places tab: the places are
 * edited on the Scripts tab.
 */
enum class SettingsTab(val index: Int) {
    SLICER(0),
    SCRIPTS(1),
    LOOK_AND_FEEL(2),
    PRINTERS(3),
    PLACES(1)
}
