/*
 * Represents whose commits to show, serializable so a chosen filter can be stored and restored.
 * Each variant gives a display label and, except All, a VcsAuthor built from its name and email.
 */
package fleet.git.frontend

import fleet.git.protocol.VcsAuthor

import kotlinx.serialization.Serializable

@Serializable
sealed class GitAuthorFilter {
  abstract fun vcsAuthor(): VcsAuthor?

  abstract fun presentation(): String

  @Serializable
  data object All : GitAuthorFilter() {
    override fun vcsAuthor(): VcsAuthor? {
      // Null here means All carries no author to match.
      return null
    }

    override fun presentation(): String = "all users"
  }

  @Serializable
  data class Author(val name: String, val email: String) : GitAuthorFilter() {
    override fun vcsAuthor() = VcsAuthor(name, email)

    override fun presentation(): String = name
  }

  @Serializable
  data class Me(val name: String, val email: String) : GitAuthorFilter() {
    override fun vcsAuthor() = VcsAuthor(name, email)

    override fun presentation(): String = "me"
  }
}
