/*
 * Appends each fetched author to the repository's existing authors inside a database change, then
 * replaces the repository's git user with the given one.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.ChangeScope
import fleet.git.protocol.VcsAuthor

internal class AuthorsChange(
  private val repository: RepositoryEntity,
  private val newAuthors: List<VcsAuthor>,
  private val user: VcsAuthor?,
) : (ChangeScope) -> Unit {
  override fun invoke(changeScope: ChangeScope) {
    repository.authors = newAuthors.fold(repository.authors.linear()) { authors, newAuthor ->
      authors.add(newAuthor)
    }.forked()
    repository.gitUser = user
  }
}
