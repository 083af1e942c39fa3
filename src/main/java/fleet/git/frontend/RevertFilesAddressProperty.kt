/*
 * Reads and writes a FileStatusEntity's address through a mutable property reference object,
 * casting the untyped receiver and value on each call.
 */
package fleet.git.frontend

import fleet.api.FileAddress

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference for FileStatusEntity.address
internal object RevertFilesAddressProperty : MutablePropertyReference1Impl(
  FileStatusEntity::class.java,
  "address",
  "getAddress()Lfleet/api/FileAddress;",
  0
) {
  override fun get(receiver: Any?): Any? = (receiver as FileStatusEntity).address

  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).address = value as FileAddress
  }
}
