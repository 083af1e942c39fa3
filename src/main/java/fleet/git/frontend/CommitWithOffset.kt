package fleet.git.frontend

/**
 * Pairs a commit with its log offset; equality compares both values.
 */
private data class CommitWithOffset(val commit: GitCommitEntity, val logOffset: Long)
