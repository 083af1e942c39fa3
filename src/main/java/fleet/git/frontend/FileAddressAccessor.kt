/*
 * Gets and sets a document file entity's file address; a null receiver, or a null value when
 * setting, throws.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity

private object FileAddressAccessor {
  fun get(receiver: DocumentFileEntity?): FileAddress? =
    receiver!!.fileAddress

  fun set(receiver: DocumentFileEntity?, value: FileAddress?) {
    receiver!!.fileAddress = value!!
  }
}
