// Stand-in for the glok toolkit (the maker's own GUI toolkit, which can't be had): typed property boilerplate.
package uk.co.ixrerix.glok.property.boilerplate

import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction
import uk.co.ixrerix.glok.scene.Node

interface ObservableOptionalNode : ObservableValue<Node?>

open class OptionalNodeUnaryFunction<A, OA : ObservableValue<A>>(argA: OA, lambda: (A) -> Node?)
    : UnaryFunction<Node?, A, OA>(argA, lambda), ObservableOptionalNode
