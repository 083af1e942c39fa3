/*
 * Function object that builds a filters state entity from an integer id.
 */
package fleet.git.frontend

internal object GitHistoryTabFiltersStateEntityFactory : (Int) -> GitHistoryTabFiltersStateEntity {
  override fun invoke(id: Int): GitHistoryTabFiltersStateEntity {
    return GitHistoryTabFiltersStateEntity(id)
  }
}
