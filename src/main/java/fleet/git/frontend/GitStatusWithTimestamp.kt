package fleet.git.frontend

import fleet.git.protocol.GitFileStatus

/**
 * A file status with the index mtime (ms) it was read at. A speculative status made without a
 * time counts as newer than anything git reports, until its request is confirmed or failed.
 */
data class GitStatusWithTimestamp(val status: GitFileStatus, val indexMTime: Long = Long.MAX_VALUE)
