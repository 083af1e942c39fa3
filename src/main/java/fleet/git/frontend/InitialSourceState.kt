/*
 * Creates a text input model for the source field with the default settings of
 * createTextInputData.
 */
package fleet.git.frontend

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

internal object InitialSourceState : () -> TextInputData {
  override fun invoke(): TextInputData {
    return createTextInputData()
  }
}
