/*
 * Replaces the whole document, from offset zero to its char count, with the path segments joined
 * by comma and space.
 */
package fleet.git.frontend

import andel.editor.MutableEditor
import fleet.api.FileAddress

internal class ReplaceWithAddressPath(val addr: FileAddress): (MutableEditor) -> Unit {
  override fun invoke(mutableEditor: MutableEditor) {
    mutableEditor.document.edit(mutableEditor.document.text.replaceOperation(0, mutableEditor.document.text.charsCount(), addr.path.joinToString()))
  }
}
