package uk.co.ixrerix.foocad.gui

import java.io.File
import uk.co.ixrerix.glok.scene.TextTooltip

/**
 * The tooltip of a file in the Places dock: its path.
 */
class FoocadTooltip(file: File) : TextTooltip(file.path)
