/*
 * Property reference to GitCommitEntity.id; get and set cast the receiver to GitCommitEntity and
 * the value to Oid, so other types throw ClassCastException.
 */
package fleet.git.frontend

import fleet.git.protocol.Oid
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GitLogSelectedCommitId : MutablePropertyReference1Impl(GitCommitEntity::class.java, "id", "getId()Lfleet/git/protocol/Oid;", 0) {
  override fun get(receiver: Any?): Any? = (receiver as GitCommitEntity).id

  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitCommitEntity).id = value as Oid
  }
}
