package fleet.git.frontend

import noria.model.components.TextInputData
import noria.ui.components.createTextInputData

// Fresh, empty input for a filter field.
internal object EmptyFiltersInputFirst : Function0<TextInputData> {
  /**
   * Each call yields a new, independent input state.
   */
  override fun invoke(): TextInputData {
    return createTextInputData()
  }
}
