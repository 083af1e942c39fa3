/*
 * Maps changes-view settings to commit settings, the repository set and each repository's
 * in-progress operation.
 */
package fleet.git.frontend

/**
 * Throws when commitSettings is null; operation list order matches the set's iteration order,
 * nulls kept.
 */
internal val UpdateCommitMessageMapper: (ChangesViewSettingsEntity) -> Triple<CommitSettings, Set<RepositoryEntity>, List<InProgressOperation?>> = {
            val repositories : Set<RepositoryEntity> = repositories()
            val commitSettings : CommitSettings = it.commitSettings!!

            val list = repositories.map{ repository -> repository.inProgressOperation }
            Triple(commitSettings, repositories, list)
        }
