/*
 * Mutable property reference to FileStatusEntity's address, which FileStatusLookup hands to
 * lookupImpl to find status entities by file address.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object FileStatusAddressProperty : MutablePropertyReference1Impl(FileStatusEntity::class.java, "address", "getAddress()Lfleet/api/FileAddress;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as FileStatusEntity).address
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).address = (value as FileAddress)
  }
}
