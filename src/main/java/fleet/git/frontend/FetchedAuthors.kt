package fleet.git.frontend

import fleet.git.protocol.VcsAuthor
import noria.NoriaContext

class FetchedAuthors(
  private val list: GitCommitListEntity,
  private val user: VcsAuthor?
) : (NoriaContext) -> List<GitAuthorFilter.Author> {
  /**
   * Dedupes by name before mapping, so only the first email seen per name survives.
   */
  override fun invoke(context: NoriaContext): List<GitAuthorFilter.Author> {
    val authors: Collection<VcsAuthor> = list.repository.authors
    return authors
      .distinctBy { it.name } // make sure there are no two authors with the same name
      .map { GitAuthorFilter.Author(name = it.name, email = it.email) }
      .filter { !(it.email == user?.email && it.name == user?.name) } // filter self
      .sortedBy { it.name } // well, make sure we have a sorted lis, like really
  }
}
