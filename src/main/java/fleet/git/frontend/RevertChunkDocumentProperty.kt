/*
 * Provides a mutable property reference to GitDocumentHeadDiff.document, casting the receiver and
 * value before reading or writing the property.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * The receiver must be a GitDocumentHeadDiff. Any other type makes both get and set throw
 * ClassCastException.
 */
private object RevertChunkDocumentProperty : MutablePropertyReference1Impl(
  GitDocumentHeadDiff::class.java,
  "document",
  "getDocument()Lfleet/common/document/DocumentEntity;",
  0,
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as GitDocumentHeadDiff).document
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitDocumentHeadDiff).document = value as DocumentEntity
  }
}
