package uk.co.ixrerix.foocad.construction

import org.junit.jupiter.api.Test
import uk.co.ixrerix.foocad.core.Shape3d
import uk.co.ixrerix.foocad.core.toScadString

class Probe {
    @Test
    fun probe() {
        val l = Lumber("Pine", 90.0, 45.0, "Tan")
        fun p(n: String, s: Shape3d) = println("$n corner=${s.corner} size=${s.size}")
        for (side in 1..4) {
            p("mitre$side", MitreJoint(l, side)); p("mitre$side other", MitreJoint(l, side).otherEnd())
            p("mortise$side", MortiseJoint(l, side, 50.0, 20.0)); p("mortise$side opp", MortiseJoint(l, side, 50.0, 20.0).oppositeSide())
            p("tenon$side", TenonJoint(l, side, 50.0, 20.0)); p("tenon$side opp", TenonJoint(l, side, 50.0, 20.0).oppositeSide())
        }
        p("cut", l.cut(600.0)); println(l.cut(600.0).toScadString())
        p("sheet", SheetLumber("Ply", 18.0).cut(400.0, 300.0)); println(SheetLumber("Ply", 18.0, "Red").cut(400.0, 300.0).toScadString())
        println(MitreJoint(l, 1).toScadString()); println(TenonJoint(l, 1, 50.0, 20.0).toScadString())
    }
}
