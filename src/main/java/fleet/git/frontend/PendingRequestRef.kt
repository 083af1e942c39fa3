/*
 * Gives a mutable property reference to FileStatusEntity.pendingRequest, so code that takes a
 * property reference can read or write a file's pending request id.
 */
package fleet.git.frontend

import fleet.util.UID

import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object PendingRequestRef : MutablePropertyReference1Impl(FileStatusEntity::class.java,
                                                                  "pendingRequest",
                                                                  "getPendingRequest()Lfleet/util/UID;",
                                                                  0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as FileStatusEntity).pendingRequest
  }
  /**
   * The value is cast to a nullable UID, so null is accepted and stored, but the receiver must be
   * a FileStatusEntity.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).pendingRequest = value as UID?
  }
}
