/*
 * Declares a database entity that holds a callback producing notification buttons for a repository
 * ref change, and a contribution helper that stores one such entity per call. The companion
 * gathers the buttons from every stored handler.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import com.jetbrains.rhizomedb.byEntityType
import fleet.frontend.notifications.NotificationButton
import fleet.git.protocol.GitRef
import fleet.kernel.plugins.ContributionScope

interface GitPostUpdateHandlerEntity : LegacyEntity {
  var provider: (RepositoryEntity, GitRef.Diff) -> List<NotificationButton>

  fun getActions(repository: RepositoryEntity, ref: GitRef.Diff): List<NotificationButton> =
    provider(repository, ref)

  companion object {
    // Queries all entities of this type and concatenates their buttons, so the result is an empty
    // list when no handler is registered.
    fun getActions(repository: RepositoryEntity, ref: GitRef.Diff): List<NotificationButton> =
      byEntityType(GitPostUpdateHandlerEntity::class).flatMap { it.getActions(repository, ref) }
  }
}

/**
 * Registers a post-update handler.
 *
 * @param provider returns the [NotificationButton]s offered for the given [RepositoryEntity]
 *   and [GitRef.Diff].
 */
fun ContributionScope.gitPostUpdateHandler(provider: (RepositoryEntity, GitRef.Diff) -> List<NotificationButton>) {
  // Each call creates a separate entity, so registering the same provider twice yields its buttons
  // twice.
  new(GitPostUpdateHandlerEntity::class) {
    this.provider = provider
  }
}
