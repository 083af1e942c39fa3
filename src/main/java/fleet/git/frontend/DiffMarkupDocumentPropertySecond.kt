/*
 * Gives a second, identical mutable property reference to DiffMarkup.document, which reads and
 * writes the property on whatever receiver is passed after casting it.
 */
package fleet.git.frontend

import fleet.common.document.DocumentEntity
import fleet.diff.frontend.DiffMarkup

import kotlin.jvm.internal.MutablePropertyReference1Impl

private object DiffMarkupDocumentPropertySecond : MutablePropertyReference1Impl(
  DiffMarkup::class.java,
  "document",
  "getDocument()Lfleet/common/document/DocumentEntity;",
  0,
) {
  override fun get(receiver: Any?): Any? {
    return (receiver as DiffMarkup).document
  }

  /**
   * A null value or a non-DocumentEntity value makes the cast throw, so this reference can never
   * set the property to null.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as DiffMarkup).document = value as DocumentEntity
  }
}
