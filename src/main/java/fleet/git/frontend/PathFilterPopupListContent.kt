/*
 * Wraps the path filter popup body in a padded column and passes the input model and style on to
 * PathFilterPopupColumnContent.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import noria.ui.components.FocusTargetScope
import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle

internal class PathFilterPopupListContent(
    private val textInputModel: TextInputModel,
    private val textInputStyle: TextInputStyle
) : (FocusTargetScope) -> Unit {
    override fun invoke(listView: FocusTargetScope) {
        // Padding is 8dp on each side and 4dp at the bottom, with none on top. Children are spaced
        // 8dp apart, and reverseOrder is set to true.
        listView.Column(
            modifier = Modifier.padding(start = 8.dp, end = 8.dp, bottom = 4.dp),
            reverseOrder = true,
            verticalArrangement = Arrangement.spacedBy(8.dp),
            content = PathFilterPopupColumnContent(textInputModel, textInputStyle)
        )
    }
}
