/*
 * Orders pairs of file address and stageable item by their addresses alone, through
 * fileAddressComparator; the stageable items never affect the result.
 */
package fleet.git.frontend

import fleet.api.FileAddress

internal object FileAddressPairComparator : (Pair<FileAddress, StageableItem>, Pair<FileAddress, StageableItem>) -> Int {
  override fun invoke(a: Pair<FileAddress, StageableItem>, b: Pair<FileAddress, StageableItem>): Int {
    val (addressA, _) = a
    val (addressB, _) = b
    return fileAddressComparator.compare(addressA, addressB)
  }
}
