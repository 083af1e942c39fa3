/*
 * Mutable property reference to the repo of a FileStatusEntity; get and set cast the receiver and
 * value, so a wrong type throws ClassCastException.
 */
package fleet.git.frontend

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object ExistingStatusRepo :
  MutablePropertyReference1Impl(FileStatusEntity::class.java, "repo", "getRepo()Lfleet/git/frontend/RepositoryEntity;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as FileStatusEntity).repo
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).repo = value as RepositoryEntity
  }
}
