/*
 * A reflective, writable property reference to the address of a GitStagedDocumentContentEntity, so
 * code that takes a mutable property can read and assign that field.
 */
package fleet.git.frontend

import fleet.api.FileAddress

import kotlin.jvm.internal.MutablePropertyReference1Impl

private class AddressProperty : MutablePropertyReference1Impl(GitStagedDocumentContentEntity::class.java,
                                                             "address",
                                                             "getAddress()Lfleet/api/FileAddress;",
                                                             0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitStagedDocumentContentEntity).address
  }

  /**
   * Both casts are unchecked: a receiver of another type, or a value that is not a FileAddress,
   * throws.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitStagedDocumentContentEntity).address = value as FileAddress
  }
}
