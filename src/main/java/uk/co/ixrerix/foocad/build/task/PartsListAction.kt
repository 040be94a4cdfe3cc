package uk.co.ixrerix.foocad.build.task

import java.io.File
import java.io.PrintWriter

import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.dependencies3d
import uk.co.ixrerix.foocad.core.wrappers.Labelled3d

/**
 * Finds all [Labelled3d] instances nested under [shape], and writes a text list to the output file,
 * one line per distinct part, giving its quantity, name and size.
 */
class PartsListAction(
    val shape: Shape3d,
    val typeList: List<String>?, // The type of Labelled3d to include. A null value means "any" items will do.
    inputFile: File,
    outputFile: File

) : AbstractModelAction(inputFile, outputFile, null) {

    override val name = "Parts List"

    override fun run() {
        PrintWriter(outputFile!!).use { out ->
            val planList = PlanList()

            // The is-check below is still needed to treat item as Labelled3d and to filter by type.
            shape.dependencies3d { it is Labelled3d }.sortedBy { it.size.x }.forEach { item ->
                if ( item is Labelled3d && ( typeList == null || typeList.contains(item.type))) {
                    // Entries are merged by shape identity, so one shape under several labels gives
                    // one line with a summed quantity.
                    planList.add(item.name, item.dependsOn)
                }
            }

            // Uses PlanList.toString: one line per distinct part, in ascending width order.
            out.println(planList)
        }
    }
}
