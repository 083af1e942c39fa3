/*
 * Reads a file's content at the repository's HEAD commit through git show and stores it as a
 * hidden local document with error highlighting turned off, linked to the HeadDiffPair by
 * cascadeDelete. Returns null when there is no head commit or git show yields nothing.
 */
package fleet.git.frontend

import andel.text.LineEnding
import andel.text.Text
import fleet.api.workspace.DocumentLocation
import fleet.api.workspace.withoutErrorHighlighting
import fleet.common.document.DocumentEntity
import fleet.common.document.guessOriginalLineEnding
import fleet.frontend.navigation.createLocalDocument
import fleet.git.common.GitBinary
import fleet.kernel.cascadeDelete
import fleet.kernel.change

internal suspend fun loadHeadContent(git: GitBinary, repo: RepositoryEntity, pair: HeadDiffPair): Pair<DocumentEntity, LineEnding>? {
  return repo.head.commit()?.id?.let { headCommit ->
      git.show(repo, pair.address, headCommit)
    }?.let { content ->
      val detectedLineEnding = guessOriginalLineEnding(content)
      val text = Text.makeText(content)
      change {
        val hidden = DocumentLocation(pair.address, true)
        val readonlyDocument = createLocalDocument(text, location = withoutErrorHighlighting(hidden))
        cascadeDelete(pair, readonlyDocument)
        readonlyDocument to detectedLineEnding
      }
    }
}
