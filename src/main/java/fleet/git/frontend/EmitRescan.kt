/*
 * Wraps a path in a rescan event and emits it into a file-system event flow.
 */
package fleet.git.frontend

import fleet.api.FsEvent
import fleet.api.ProtocolPath
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<FsEvent>.emitRescan(path: ProtocolPath) {
  emit(FsEvent.Rescan(path))
}
