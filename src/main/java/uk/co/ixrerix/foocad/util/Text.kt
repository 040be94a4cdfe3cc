package uk.co.ixrerix.foocad.util

import uk.co.ixrerix.glok.control.TextPosition
import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * The text from [start] up to [end].
 */
fun StyledTextDocument.substring(start: TextPosition, end: TextPosition): String =
    text.substring(indexOf(start), indexOf(end))
