package fleet.git.frontend

import fleet.api.FileAddress
import fleet.git.protocol.GitFileStatus

/** A file changed between two revisions: its path on each side (null where it does not exist). */
data class GitDiffDelta(val oldPath: FileAddress?, val newPath: FileAddress?, val status: GitFileStatus)
