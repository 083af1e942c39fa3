/*
 * Works out which git repositories an action should target, using the focused data and the known
 * repository entities. Each key overrides getAllWeighted and returns an empty list when its
 * condition is not met, so that key offers no value to the action.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.byEntityType

import fleet.frontend.actions.FleetDataKeys
import fleet.frontend.navigation.ContextFile

import noria.model.ActionContext.Data
import noria.model.DerivedDataKey
import noria.model.FocusDataKey

object GitActionsDataKeys {

  // Uses the focused repository; otherwise falls back to the only repository, if there is exactly one.
  val CurrentRepositoryEntityKey: DerivedDataKey<RepositoryEntity> =
    object : DerivedDataKey<RepositoryEntity>() {
      override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>>): List<Data<RepositoryEntity>> =
        when (val file = GitDataKeys.repositoryEntityKey.getWeighted(map)) {
          // singleOrNull yields null when there are zero repository entities or more than one, so
          // the result is empty in both cases.
          null -> byEntityType(RepositoryEntity::class).singleOrNull()?.let { single -> listOf(Data(single)) } ?: listOf()
          else -> listOf(file)
        }
    }

  // Yields an entry for every known repository.
  // Does not fall back to looking up a single repository.
  val AnyRepositoryEntityKey: DerivedDataKey<RepositoryEntity> =
    object : DerivedDataKey<RepositoryEntity>() {
      override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>>): List<Data<RepositoryEntity>> {
        // Each repository is wrapped in its own Data, so the list has one entry per repository and
        // is empty when none exist.
        return repositories().flatMap { Data(it).let(::listOf) }
      }
    }

  /**
   * Offers one Data holding every repository, but only when there are at least two.
   */
  val MultiRepositoryEntityKey: DerivedDataKey<Set<RepositoryEntity>> =
    object : DerivedDataKey<Set<RepositoryEntity>>() {
      override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>>): List<Data<Set<RepositoryEntity>>> {
        // Does not fall back to using only one repository
        val repositories = repositories()
        return when {
          repositories.size > 1 -> listOf(Data(repositories))
          else -> listOf()
        }
      }
    }

  val singleRepositoryFiles: DerivedDataKey<Pair<RepositoryEntity, List<ContextFile>>> =
    object : DerivedDataKey<Pair<RepositoryEntity, List<ContextFile>>>() {
      override fun getAllWeighted(map: Map<FocusDataKey<*, *>, fleet.util.bifurcan.List<Data<Any>>>): List<Data<Pair<RepositoryEntity, List<ContextFile>>>> {
        // Null when no files are in the focused context, which ends in an empty result.
        val contextFiles = FleetDataKeys.files.getWeighted(map)?.value
        // Files whose address has no repository are dropped, and the rest are grouped by
        // repository in their original order.
        val repoAndFiles =
          contextFiles
            ?.mapNotNull { file ->
              getRepository(file.fileAddress)?.let { repositoryEntity ->
                repositoryEntity to file
              }
            }
            ?.groupBy({ it.first }, { it.second })

        // Three files in repository A plus one file outside any repository form one group, giving
        // A with those three files. Files in both A and B form two groups, giving an empty list.
        return if (repoAndFiles != null && repoAndFiles.size == 1) {
          repoAndFiles.entries.single().let { entry ->
            listOf(Data(Pair(entry.key, entry.value)))
          }
        } else {
          emptyList()
        }
      }
    }
}
