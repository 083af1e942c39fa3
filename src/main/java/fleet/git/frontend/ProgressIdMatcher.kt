/*
 * Builds a predicate that accepts only progress updates whose id equals the given one.
 */
package fleet.git.frontend

import fleet.api.BackendProgress
import fleet.api.BackendProgressId

fun progressIdMatcher(progressId: BackendProgressId) = { progress: BackendProgress -> progress.id == progressId }
