/*
 * Builds the path filter popup body: an autofocused text input with a "Path" placeholder and a row
 * holding the "Recent" label and separator. Its model and style come from the constructor.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.autoFocus
import fleet.compose.theme.testData

import noria.ui.components.TextInputModel
import noria.ui.components.TextInputStyle
import noria.ui.components.textInput
import noria.ui.core.focusNode

internal class PathFilterPopupColumnContent(
    private val textInputModel: TextInputModel,
    private val textInputStyle: TextInputStyle,
) : (ColumnScope) -> Unit {
    override fun invoke(column: ColumnScope) {
        column.textInput(
            model = textInputModel,
            modifier = Modifier.autoFocus().testData(
                testDataKey = GitLogViewTestKeys.filteringInputFocus,
                value = column.focusNode
            ),
            placeholder = "Path",
            style = textInputStyle
        )

        // "recent" label
        column.Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            content = PathFilterPopupRowContent
        )
    }
}
