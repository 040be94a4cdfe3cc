package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.TernaryFunction

/**
 * See [TernaryFunction].
 */
class OptionalScriptsCanOverrideSlicerSettingsTernaryFunction<A, OA : ObservableValue<A>, B, OB : ObservableValue<B>,
    C, OC : ObservableValue<C>>(
    argA: OA,
    argB: OB,
    argC: OC,
    lambda: (A, B, C) -> ScriptsCanOverrideSlicerSettings?,
) : TernaryFunction<ScriptsCanOverrideSlicerSettings?, A, OA, B, OB, C, OC>(argA, argB, argC, lambda),
    ObservableOptionalScriptsCanOverrideSlicerSettings
