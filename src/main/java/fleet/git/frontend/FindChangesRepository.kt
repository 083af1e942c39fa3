/*
 * Mutable property reference to the repository attribute of a GitRevisionChanges entity.
 */
package fleet.git.frontend

import kotlin.reflect.KMutableProperty1

private val FindChangesRepository: KMutableProperty1<GitRevisionChanges, RepositoryEntity> = GitRevisionChanges::repository
