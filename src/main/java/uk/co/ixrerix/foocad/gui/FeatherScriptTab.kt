package uk.co.ixrerix.foocad.gui

import java.io.File

import uk.co.ixrerix.glok.text.StyledTextDocument

/**
 * A tab for a .feather script, the source of an extension. Saved scripts take effect when the
 * extensions are reloaded.
 */
class FeatherScriptTab(file: File?, textDocument: StyledTextDocument? = null) :
    FeatherTab(file, textDocument, "Feather Script", "feather")
