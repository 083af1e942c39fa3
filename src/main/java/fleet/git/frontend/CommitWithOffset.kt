/*
 * Pairs a commit entity with a Long log offset value.
 */
package fleet.git.frontend

internal data class CommitWithOffset(val commit: GitCommitEntity, val logOffset: Long)
