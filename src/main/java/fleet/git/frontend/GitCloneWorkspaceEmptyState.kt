/*
 * Supports a git clone form: it parses the target folder from clone output, resolves and checks a
 * typed location, derives a folder name from a repository URL, picks the filesystem service to
 * use, and defines focus keys for tests.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.byEntityType
import fleet.api.FileAddress
import fleet.api.Os
import fleet.api.fileAttributesOrNull
import fleet.api.parent
import fleet.common.FsService
import fleet.common.fs.expandUserHome
import fleet.common.topology.fs
import fleet.common.topology.host
import fleet.kernel.isShared
import fleet.supervisor.api.ShipHostEntity
import kotlin.text.Regex
import noria.model.FocusDataKey
import kotlin.text.substringAfterLast

/**
 * Group 1 captures the quoted folder name and stops at the first closing quote.
 */
internal val cloneRe = Regex("Cloning into '([^']+)'.*")
private const val DEFAULT_LOCATION = "fleet"

/**
 * Any exception thrown by validation becomes a failed Result through mapCatching.
 */
internal suspend fun locationFileAddress(fsService: FsService, location: String): Result<FileAddress> =
  expandUserHome(fsService, location).mapCatching {
    it.also {
      validateFileAddress(fsService, it)
    }
  }

/**
 * Accepts an existing directory, or a missing path whose parent exists; otherwise it throws
 * IllegalArgumentException.
 */
internal suspend fun validateFileAddress(fsService: FsService, fileAddress: FileAddress) {
  val existingDir = fsService.fileAttributesOrNull(fileAddress.path)?.also {
    require(it.isDirectory) { "Path is not a directory" }
  }
  if (existingDir == null) {
    val parent = fileAddress.parent ?: throw IllegalArgumentException("Parent directory does not exist")
    require(fsService.fileAttributesOrNull(parent.path) != null) { "Parent directory does not exist" }
  }
}

internal fun repoName(url: String): String {
  val trimmed = url.removeSuffix("/").removeSuffix(".git").removeSuffix("/")
  // Example: "git@host:org/repo.git/" becomes "git@host:org/repo", giving "repo"; "host:repo" has
  // no slash, so the text after ":" is used.
  return trimmed.substringAfterLast("/", trimmed.substringAfterLast(":"))
}

internal fun getFsService(shipHost: ShipHostEntity?): FsService? {
  return if (shipHost == null) {
    // Local case
    byEntityType(FsService::class).firstOrNull {
      it.os != Os.Imaginary && it.servingHost.isShared
    }
  }
  else {
    (shipHost.connection?.shipsHost?.fsService()?.host?.fs)
  }
}

/** Ids under which the clone form publishes its parts for tests. */
object GitCloneWorkspaceEmptyStateTestDataKeys {
  val appeared = FocusDataKey<Any, Any>("git.clone.appeared")
  val sourceTextInputFocus = FocusDataKey<Any, Any>("git.clone.sourceTextInputFocus")
  val locationTextInputFocus = FocusDataKey<Any, Any>("git.clone.locationTextInputFocus")
}
