/*
 * Mutable property reference to GitDocumentHeadDiff's document; get and set cast the untyped
 * receiver and value, so passing another type throws ClassCastException.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import kotlin.jvm.internal.MutablePropertyReference1Impl

internal object GitDocumentHeadDiffProperty : MutablePropertyReference1Impl(GitDocumentHeadDiff::class.java, "document", "getDocument()Lfleet/common/document/DocumentEntity;", 0) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitDocumentHeadDiff).document
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitDocumentHeadDiff).document = (value as DocumentEntity)
  }
}
