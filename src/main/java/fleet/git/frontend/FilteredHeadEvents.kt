/*
 * Wraps an event flow so that each collector receives only rescans, HEAD changes and changes to
 * in-progress operation files for one repository, filtered through `FilterHeadEvents`.
 */
package fleet.git.frontend

import fleet.api.FsEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class FilteredHeadEvents(
  private val upstream: Flow<FsEvent>,
  private val repository: RepositoryEntity,
) : Flow<FsEvent> {
  override suspend fun collect(collector: FlowCollector<FsEvent>) {
    upstream.collect(FilterHeadEvents(collector, repository))
  }
}
