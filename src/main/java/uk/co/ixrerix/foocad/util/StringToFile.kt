package uk.co.ixrerix.foocad.util

/**
 * Converts a typed path to a File and back; the same converter as glok's.
 */
typealias StringToFile = uk.co.ixrerix.glok.property.functions.StringToFile
