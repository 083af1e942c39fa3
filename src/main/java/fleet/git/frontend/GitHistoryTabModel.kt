package fleet.git.frontend

import com.jetbrains.rhizomedb.Entity
import com.jetbrains.rhizomedb.RefFlags
import fleet.api.FileAddress
import fleet.git.protocol.GitRef
import fleet.kernel.DurableEntityType
import kotlinx.serialization.Serializable
import noria.StateCell
import noria.model.FocusDataKey
import noria.model.components.TextInputData

const val gitHistoryTabTypeId: String = "gitHistory"

/**
 * Where the history tab points: nowhere yet, or a repository with an optional path and commit
 * filter.
 */
@Serializable
sealed class GitHistoryTabLocation {
  /**
   * No repository has been chosen yet.
   */
  @Serializable
  data object Empty : GitHistoryTabLocation()

  /**
   * A null filter means the log is not filtered by path or by commit.
   */
  @Serializable
  data class Repository(
    val worktree: FileAddress,
    val pathFilter: GitPathFilter? = null,
    val commitFilter: GitRef.Commit? = null,
  ) : GitHistoryTabLocation()
}

/**
 * One open history tab: its commit list (none until a repository is chosen) and its filters.
 */
data class GitHistoryTabEntity(override val eid: Int) : Entity {
  /**
   * Null until a repository is chosen, as the class comment says.
   */
  val list: GitCommitListEntity? by ListAttr
  val filters: GitHistoryTabFiltersStateEntity by FiltersAttr

  /**
   * Durable type, schema version 1, rebuilt from stored ids by GitHistoryTabEntityFactory.
   */
  companion object : DurableEntityType<GitHistoryTabEntity>(GitHistoryTabEntity::class, 1, GitHistoryTabEntityFactory) {
    /**
     * Deleting the tab deletes its commit list.
     */
    val ListAttr = optionalRef<GitCommitListEntity>("list", RefFlags.CASCADE_DELETE)
    /**
     * Required, so every tab has filters. They are deleted with the tab.
     */
    val FiltersAttr = requiredRef<GitHistoryTabFiltersStateEntity>("filters", RefFlags.CASCADE_DELETE)
  }
}

/**
 * The repository the history tab shows.
 */
data class GitHistoryTabFiltersStateEntity(override val eid: Int) : Entity {
  val selectedRepository: FileAddress? by SelectedRepositoryAttr

  companion object : DurableEntityType<GitHistoryTabFiltersStateEntity>(
    GitHistoryTabFiltersStateEntity::class, 1, GitHistoryTabFiltersStateEntityFactory) {
    /**
     * Stored with the FileAddress serializer; null means no repository is selected.
     */
    val SelectedRepositoryAttr = optionalValue("selectedRepository", FileAddress.serializer())
  }
}

/**
 * The texts of the filter bar's inputs, kept while the view lives.
 */
data class FiltersState(
  val textFilter: StateCell<TextInputData>,
  val authorFilter: StateCell<TextInputData>,
  val pathFilter: StateCell<TextInputData>,
  val branchesFilter: StateCell<TextInputData>,
)

/**
 * How the changed files of a selected commit are listed.
 */
data class GitCommitListSettingsEntity(override val eid: Int) : Entity {
  var groupBySettings: GroupBySettings by groupBySettingsAttr

  /**
   * Durable type, schema version 1.
   */
  companion object : DurableEntityType<GitCommitListSettingsEntity>(GitCommitListSettingsEntity::class, 1, ::GitCommitListSettingsEntity) {
    /**
     * Required, so the settings always carry a grouping.
     */
    val groupBySettingsAttr = requiredValue("groupBySettings", GroupBySettings.serializer())
  }
}

/** Keys under which the history view publishes its focus nodes for tests. */
object GitLogViewTestKeys {
  /**
   * Test code finds these focus nodes by these key names.
   */
  val filteringInputFocus = FocusDataKey<Any, Any>("git.log.filteringInputFocus")
  val logTabFocus = FocusDataKey<Any, Any>("git.log.logTabFocus")
  val logFocus = FocusDataKey<Any, Any>("git.log.logFocus")
}
