/*
 * Pairs a repository with the commit settings of the single changes-view settings entity, or
 * returns null when there is not exactly one such entity.
 */
package fleet.git.frontend

internal object AmendStateSettingsPair : (RepositoryEntity) -> Pair<RepositoryEntity, CommitSettings>? {
  override fun invoke(repository: RepositoryEntity): Pair<RepositoryEntity, CommitSettings>? {
    return ChangesViewSettingsEntity.singleOrNull()?.let { repository to it.commitSettings!! }
  }
}
