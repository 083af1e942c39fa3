/*
 * Defines a mutable property reference to DiffMarkup.document whose get and set cast the receiver
 * and value, then access the property directly.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.diff.frontend.DiffMarkup

import kotlin.jvm.internal.MutablePropertyReference1Impl

/**
 * The string is the JVM descriptor of the getter. The receiver must be a DiffMarkup, or the cast
 * throws ClassCastException.
 */
private object DiffMarkupDocumentPropertyFirst : MutablePropertyReference1Impl(
  DiffMarkup::class.java,
  "document",
  "getDocument()Lfleet/common/document/DocumentEntity;",
  0,
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as DiffMarkup).document
  }

  override fun set(receiver: Any?, value: Any?) {
    (receiver as DiffMarkup).document = value as DocumentEntity
  }
}
