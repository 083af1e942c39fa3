package fleet.git.frontend

import fleet.api.FsEvent
import kotlinx.coroutines.flow.FlowCollector

internal class FilterHeadEvents(
  private val downstream: FlowCollector<FsEvent>,
  private val repository: RepositoryEntity,
) : FlowCollector<FsEvent> {
  override suspend fun emit(value: FsEvent) {
    // Pass on rescans, HEAD changes and changes of in-progress operation files only
    if (value is FsEvent.Rescan || value.path == repository.headPath.path || isInProgressOperationPath(repository.dotGitPath, value.path)) {
      downstream.emit(value)
    }
  }
}
