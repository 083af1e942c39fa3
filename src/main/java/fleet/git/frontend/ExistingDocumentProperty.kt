/*
 * Exposes GitDocumentDiff's document as a mutable property reference; get and set cast the untyped
 * receiver and value, so wrong types throw ClassCastException.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object ExistingDocumentProperty : MutablePropertyReference1Impl(GitDocumentDiff::class.java, "document", "getDocument()Lfleet/common/document/DocumentEntity;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitDocumentDiff).document
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitDocumentDiff).document = (value as DocumentEntity)
  }
}
