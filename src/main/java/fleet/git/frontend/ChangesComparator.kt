/*
 * Orders file status entities by comparing their addresses with fileAddressComparator.
 */
package fleet.git.frontend

private object ChangesComparator : Function2<FileStatusEntity, FileStatusEntity, Int> {
  override fun invoke(f1: FileStatusEntity, f2: FileStatusEntity): Int = fileAddressComparator.compare(f1.address, f2.address)
}
