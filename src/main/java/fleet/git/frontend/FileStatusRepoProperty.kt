/*
 * Get and set operators forwarding straight to a file status entity's repo.
 */
package fleet.git.frontend

internal object FileStatusRepoProperty {
  operator fun get(receiver: FileStatusEntity): RepositoryEntity {
    return receiver.repo
  }

  operator fun set(receiver: FileStatusEntity, value: RepositoryEntity) {
    receiver.repo = value
  }
}
