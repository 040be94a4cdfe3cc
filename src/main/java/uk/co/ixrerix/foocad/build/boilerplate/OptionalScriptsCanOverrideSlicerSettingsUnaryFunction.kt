package uk.co.ixrerix.foocad.build.boilerplate

import uk.co.ixrerix.foocad.build.ScriptsCanOverrideSlicerSettings
import uk.co.ixrerix.glok.property.ObservableValue
import uk.co.ixrerix.glok.property.UnaryFunction

/**
 * See [UnaryFunction].
 */
class OptionalScriptsCanOverrideSlicerSettingsUnaryFunction<A, OA : ObservableValue<A>>(
    argA: OA,
    lambda: (A) -> ScriptsCanOverrideSlicerSettings?,
) : UnaryFunction<ScriptsCanOverrideSlicerSettings?, A, OA>(argA, lambda),
    ObservableOptionalScriptsCanOverrideSlicerSettings
