/*
 * Wraps AmendDiffPair::address as a singleton property used as a lookupOne key.
 */
package fleet.git.frontend

import fleet.api.FileAddress

import kotlin.reflect.KMutableProperty1

internal object AmendDiffPairAddress : KMutableProperty1<AmendDiffPair, FileAddress> by AmendDiffPair::address
