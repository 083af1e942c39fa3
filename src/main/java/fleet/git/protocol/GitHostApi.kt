package fleet.git.protocol

import fleet.api.ProtocolPath
import kotlinx.coroutines.flow.Flow

/** Branch queries of the host that serves a repository. */
interface GitHostApi {
  /** The branches of the repository at [path], emitted again whenever they change. */
  fun branches(path: ProtocolPath): Flow<List<VcsBranch>>
}
