/*
 * Mutable property reference to GitStagedDocumentContentEntity.address, which GitStatusDiffDeleter
 * uses as the attribute when it looks up staged content by file address.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GitStatusDiffStagedAddress :
  MutablePropertyReference1Impl(GitStagedDocumentContentEntity::class.java, "address", "getAddress()Lfleet/api/FileAddress;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitStagedDocumentContentEntity).address
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitStagedDocumentContentEntity).address = value as FileAddress
  }
}
