// Stand-in for the host editor's file watcher: real change events of a folder tree (java.nio WatchService).
package fleet.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.isActive
import java.nio.file.ClosedWatchServiceException
import java.nio.file.FileSystems
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardWatchEventKinds.ENTRY_CREATE
import java.nio.file.StandardWatchEventKinds.ENTRY_DELETE
import java.nio.file.StandardWatchEventKinds.ENTRY_MODIFY
import java.nio.file.StandardWatchEventKinds.OVERFLOW
import java.nio.file.WatchKey
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

sealed class FsEvent {
  abstract val path: ProtocolPath

  data class Created(override val path: ProtocolPath) : FsEvent()
  data class Changed(override val path: ProtocolPath) : FsEvent()
  data class Deleted(override val path: ProtocolPath) : FsEvent()

  // Something under [path] changed in a way that was not tracked one by one.
  data class Rescan(override val path: ProtocolPath) : FsEvent()
}

interface WatchApi

// Events for everything under [path] (sub-folders included) until the collector stops.
fun WatchApi.watch(path: ProtocolPath): Flow<FsEvent> = watchTree(path.toNioPath())

private fun watchTree(root: Path): Flow<FsEvent> = callbackFlow {
  val service = FileSystems.getDefault().newWatchService()
  val keys = HashMap<WatchKey, Path>()
  fun register(dir: Path) {
    runCatching {
      Files.walk(dir).use { s ->
        s.filter { Files.isDirectory(it) }.forEach { d ->
          runCatching { keys[d.register(service, ENTRY_CREATE, ENTRY_DELETE, ENTRY_MODIFY)] = d }
        }
      }
    }
  }
  register(root)
  val worker = thread(isDaemon = true, name = "watch $root") {
    try {
      while (isActive) {
        val key = service.poll(200, TimeUnit.MILLISECONDS) ?: continue
        val dir = synchronized(keys) { keys[key] }
        for (e in key.pollEvents()) {
          if (e.kind() == OVERFLOW || dir == null) {
            trySend(FsEvent.Rescan(ProtocolPath.of(root)))
            continue
          }
          val child = dir.resolve(e.context() as Path)
          val p = ProtocolPath.of(child)
          when (e.kind()) {
            ENTRY_CREATE -> {
              if (Files.isDirectory(child)) synchronized(keys) { register(child) }
              trySend(FsEvent.Created(p))
            }
            ENTRY_DELETE -> trySend(FsEvent.Deleted(p))
            else -> trySend(FsEvent.Changed(p))
          }
        }
        if (!key.reset()) synchronized(keys) { keys.remove(key) }
      }
    }
    catch (_: ClosedWatchServiceException) {
    }
    catch (_: InterruptedException) {
    }
  }
  awaitClose {
    service.close()
    worker.interrupt()
  }
}.flowOn(Dispatchers.IO)
