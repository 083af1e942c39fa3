/*
 * Private suspending wrapper that only awaits createRepositoryEntity, adding no logic.
 */
package fleet.git.frontend

private suspend fun createRepositoryEntityJob() {
  createRepositoryEntity()
}
