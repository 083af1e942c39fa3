package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import noria.NoriaContext

internal class SyncViewScrollContent(
  private val outgoingModel: CommitsModel,
  private val outgoing: GitCommitListEntity,
  private val incomingModel: CommitsModel?,
  private val incoming: GitCommitListEntity?,
) {
    operator fun NoriaContext.invoke() {
        Column {
            // hasCounterpart tells the outgoing list whether an incoming list sits below it. When
            // incomingModel is null, only the outgoing list is shown.
            SyncListView(outgoingModel, outgoing.size, getLocalSyncListOptions(), hasCounterpart = incomingModel != null)
            if (incomingModel != null)
                SyncListView(incomingModel, incoming!!.size, getRemoteSyncListOptions(), hasCounterpart = true)
        }
    }
}
