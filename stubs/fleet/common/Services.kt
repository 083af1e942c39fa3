// Stand-in for the host editor's common services: the local file system, the file watcher, statistics, flags.
package fleet.common

import fleet.api.AbsolutePath
import fleet.api.FileAttributes
import fleet.api.IOError
import fleet.api.Os
import fleet.api.ProtocolPath
import fleet.api.Root
import fleet.api.RpcResult
import fleet.api.WatchApi
import fleet.api.ioResult
import fleet.common.topology.HostServiceEntity
import java.io.File
import java.nio.file.Files

// The file system of a host (here: the local disk).
interface FsService : HostServiceEntity {
  var os: Os

  val userHome: ProtocolPath? get() = System.getProperty("user.home")?.let { ProtocolPath.of(it) }

  // Same as userHome (callers use both forms; the other return type keeps the JVM names apart).
  fun getUserHome(): AbsolutePath? = userHome

  val roots: List<Root> get() = File.listRoots().map { Root(it.path) }

  suspend fun createDirectoryAll(path: ProtocolPath): RpcResult<Unit, IOError> = ioResult {
    Files.createDirectories(path.toNioPath())
    Unit
  }

  // Entries of a folder (with their attributes when [withAttributes]).
  suspend fun listDirectory(path: ProtocolPath, withAttributes: Boolean): RpcResult<List<DirectoryEntry>, IOError> = ioResult {
    Files.list(path.toNioPath()).use { s ->
      s.map { p ->
        val f = p.toFile()
        DirectoryEntry(ProtocolPath.of(p), if (withAttributes) FileAttributes(f.isDirectory, f.isFile, f.length(), f.lastModified()) else null)
      }.toList()
    }
  }
}

data class DirectoryEntry(val path: ProtocolPath, val attributes: FileAttributes?) {
  val name: String get() = path.name
}

// The file watcher of a host; see fleet.api.watch.
interface WatchService : HostServiceEntity, WatchApi

fun isInternalMode(): Boolean = System.getProperty("fleet.internal") == "true"

// Statistics records: (event, key, value), kept in memory.
object Statistics {
  val records: MutableList<Triple<Any, String, Any?>> = java.util.Collections.synchronizedList(ArrayList())
}

fun log(event: Any, key: String, value: Any?) {
  Statistics.records.add(Triple(event, key, value))
}

// Storage key of entities that belong to the workspace (kept in memory here).
val workspaceDbStorageKey: String = "workspace"
