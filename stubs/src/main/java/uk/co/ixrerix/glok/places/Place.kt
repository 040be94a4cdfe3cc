// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): a place, a folder that the
// places dock shows.
package uk.co.ixrerix.glok.places

import java.io.File

data class Place(val file: File, val name: String = file.name) {
    override fun toString() = file.path
}
