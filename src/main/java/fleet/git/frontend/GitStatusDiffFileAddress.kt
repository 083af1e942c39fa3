/*
 * Mutable property reference to FileStatusEntity.address, which GitStatusDiffDeleter passes as the
 * attribute when it looks up a status by file address.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GitStatusDiffFileAddress :
  MutablePropertyReference1Impl(FileStatusEntity::class.java, "address", "getAddress()Lfleet/api/FileAddress;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as FileStatusEntity).address
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).address = value as FileAddress
  }
}
