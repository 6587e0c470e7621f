/*
 * Declares an empty class with no members, state or behaviour.
 */
package pl.com.fenvovex.clockprogramer.shared.model.pcz528

class ProgramExternalSyntheticBackport0
