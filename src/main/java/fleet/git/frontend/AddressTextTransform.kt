/*
 * Produces a copy of the text input whose editor text is wholly replaced by the address path.
 */
package fleet.git.frontend

import andel.editor.mutate
import fleet.api.FileAddress
import noria.model.components.TextInputData

internal class AddressTextTransform(val addr: FileAddress): (TextInputData) -> TextInputData {
  override fun invoke(it: TextInputData): TextInputData {
    return it.copy(editor = mutate(it.editor, ReplaceWithAddressPath(addr)))
  }
}
