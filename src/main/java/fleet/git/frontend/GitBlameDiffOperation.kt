package fleet.git.frontend

import andel.operation.Operation
import com.jetbrains.rhizomedb.lookupOne

// Pairs a blame with the head diff operation of its document, if there is one
internal val GitBlameDiffOperation: (GitBlameEntity) -> Pair<GitBlameEntity,Operation>? = { blame ->
  lookupOne(GitDocumentHeadDiff::document, blame.document)
    ?.headDiff?.diffOperation?.let { operation ->
      Pair(blame, operation)
    }
}
