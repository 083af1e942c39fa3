/*
 * Zero-argument factory returning a newly created text input data value on each call.
 */
package fleet.git.frontend

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

private object FilteringListInputFactory: () -> TextInputData {
  override fun invoke(): TextInputData {
    return createTextInputData()
  }
}
