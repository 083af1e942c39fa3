/*
 * A writable property reference to a FileStatusEntity's pendingRequest, a nullable UID, so generic
 * code can read, set or clear it.
 */
package fleet.git.frontend

import kotlin.jvm.internal.MutablePropertyReference1Impl

private class PendingRequestProperty : MutablePropertyReference1Impl(FileStatusEntity::class.java, "pendingRequest", "getPendingRequest()Lfleet/util/UID;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as FileStatusEntity).pendingRequest
  }

  /**
   * A null value is accepted and clears the request.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as FileStatusEntity).pendingRequest = value as fleet.util.UID?
  }
}
