package fleet.git.common

import fleet.api.FileAddress
import fleet.common.FsService

/** Hands a [GitBinary] to [block] (as receiver and argument); [worktree] is where its commands usually run. */
suspend fun <T> withGit(worktree: FileAddress?, block: suspend GitBinary.(GitBinary) -> T): T {
  // A fresh instance per call: its only state is the executable name, and the process scope and
  // activity counter live in the companion.
  val git = GitBinary()
  return git.block(git)
}

/** The git of the host behind this file system (every host is this machine here). */
suspend fun <T> FsService.withGit(description: String = "", block: suspend GitBinary.(GitBinary) -> T): T =
  withGit(null as FileAddress?, block)
