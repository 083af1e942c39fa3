/*
 * Fetches the pair's file as it was in HEAD~1, the parent of HEAD, and returns it as Text with its
 * guessed line ending, or null when show returns null.
 */
package fleet.git.frontend

import andel.text.LineEnding
import andel.text.Text
import fleet.common.document.guessOriginalLineEnding
import fleet.git.common.GitBinary
import fleet.git.protocol.Oid

internal suspend fun GitBinary.headTextBeforeAmend(repo: RepositoryEntity, pair: AmendDiffPair): Pair<Text, LineEnding>? {
  return show(repo, pair.address, Oid("HEAD~1"))?.let { headTextBeforeAmend ->
    val headLineEnding = guessOriginalLineEnding(headTextBeforeAmend)
    Text.makeText(headTextBeforeAmend) to headLineEnding
  }
}
