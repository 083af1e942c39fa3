/*
 * An eligibility check that accepts every repository and branch.
 */
package fleet.git.frontend

internal val singleRepositoryCallback: IsEligible = { lookupScope, repository, branch -> true }
