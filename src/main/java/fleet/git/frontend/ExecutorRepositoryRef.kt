/*
 * Exposes RepositoryCommandsExecutor.repository as a mutable property reference that reads and
 * writes it on the receiver passed in.
 */
package fleet.git.frontend

import kotlin.jvm.internal.MutablePropertyReference1Impl

object ExecutorRepositoryRef : MutablePropertyReference1Impl(RepositoryCommandsExecutor::class.java, "repository", "getRepository()Lfleet/git/frontend/RepositoryEntity;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as RepositoryCommandsExecutor).repository
  }
  /**
   * A null value fails the non-null cast, unlike the nullable setter in PendingRequestRef.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as RepositoryCommandsExecutor).repository = value as RepositoryEntity
  }
}
