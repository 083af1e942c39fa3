// Stand-in for the host editor's workspace roots and file-service lookup on the local machine.
package fleet.common.fs

import com.jetbrains.rhizomedb.EntityType
import com.jetbrains.rhizomedb.LegacyEntity
import fleet.api.FileAddress
import fleet.api.HostId
import fleet.common.FsService
import fleet.common.topology.Host
import fleet.common.topology.fs

// A folder opened as a root of the workspace.
interface SharedWorkspaceRootEntity : LegacyEntity {
  var dirAddress: FileAddress

  companion object : EntityType<SharedWorkspaceRootEntity>(SharedWorkspaceRootEntity::class)
}

fun fsService(address: FileAddress): FsService? = fsService(address.hostId)

fun fsService(hostId: HostId): FsService? = Host.lookup(hostId)?.fs

// "~" and "~/x" become the user's home; the result must be an absolute path.
fun expandUserHome(fsService: FsService, location: String): Result<FileAddress> = runCatching {
  val trimmed = location.trim()
  require(trimmed.isNotEmpty()) { "Path is empty" }
  val home = fsService.userHome
  val path = when {
    trimmed == "~" -> home ?: error("No user home")
    trimmed.startsWith("~/") || trimmed.startsWith("~\\") -> (home ?: error("No user home")).resolveChild(trimmed.substring(2))
    java.io.File(trimmed).isAbsolute -> fleet.api.ProtocolPath.of(trimmed)
    else -> throw IllegalArgumentException("Path is not absolute")
  }
  FileAddress(fsService.servingHost.hostId, path)
}
