/*
 * Repository attribute of the status updater, used as the key for looking it up.
 */
package fleet.git.frontend

internal val updaterRepositoryProperty = GitStatusUpdater::repository
