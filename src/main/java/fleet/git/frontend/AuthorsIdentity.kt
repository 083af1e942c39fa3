/*
 * Returns an authors list unchanged; watchGitAuthors uses it as its chunking function.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsAuthor

internal object AuthorsIdentity : (List<VcsAuthor>) -> List<VcsAuthor> {
  override fun invoke(authors: List<VcsAuthor>): List<VcsAuthor> = authors
}
