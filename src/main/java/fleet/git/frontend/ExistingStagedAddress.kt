/*
 * Exposes the address property of GitStagedDocumentContentEntity as a mutable property reference
 * object, reading and writing it through the untyped receiver.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ExistingStagedAddress :
  MutablePropertyReference1Impl(GitStagedDocumentContentEntity::class.java, "address", "getAddress()Lfleet/api/FileAddress;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitStagedDocumentContentEntity).address
  }

  /**
   * A receiver or value of another type throws ClassCastException.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitStagedDocumentContentEntity).address = value as FileAddress
  }
}
