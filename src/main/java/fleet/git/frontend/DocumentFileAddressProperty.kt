/*
 * Get and set operators that read and write a document file entity's fileAddress directly.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity

private object DocumentFileAddressProperty {
  operator fun get(receiver: DocumentFileEntity): FileAddress {
    return receiver.fileAddress
  }

  operator fun set(receiver: DocumentFileEntity, value: FileAddress) {
    receiver.fileAddress = value
  }
}
