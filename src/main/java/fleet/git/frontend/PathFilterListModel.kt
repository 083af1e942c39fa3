/*
 * Renders each recent path filter as one row of a list. The model is called with a row index,
 * looks up that filter, and builds a list item whose cell shows the filter's short name. In that
 * name, the characters matched by the current search are highlighted, and the middle is trimmed
 * when space runs short.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fleet.api.FileAddress
import fleet.compose.theme.components.ItemOpts
import fleet.compose.theme.components.Trim
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildStringWithMatcher
import fleet.compose.theme.components.itemCellColors
import noria.ReadScope
import noria.ui.components.list.ListItem
import noria.ui.components.list.defaultListCell
import noria.ui.components.list.defaultListCellHeight

internal class PathFilterListModel(
  private val recentPaths: List<GitPathFilter>,
  private val repositoryFileAddress: FileAddress,
) : (ReadScope, Int) -> ListItem<GitPathFilter> {
  override fun invoke(scope: ReadScope, idx: Int): ListItem<GitPathFilter> {
    // idx must be a valid index into recentPaths, or the lookup throws IndexOutOfBoundsException.
    val item = recentPaths[idx]
    // Computed once, so the item's text and the rendered cell show the same string.
    val shortName = item.shortName(repositoryFileAddress)
    // The filter itself is both value and key, so row identity follows filter equality.
    return ListItem(
      value = item,
      key = item,
      text = shortName,
    ) {
      // The lambda's options are cast to ItemOpts to derive cell colours, and their matcher drives
      // highlighting.
      defaultListCell(
        opts = it,
        itemCellColors = { itemCellColors(it as ItemOpts) },
        modifier = Modifier
          .padding(horizontal = 4.dp)
          .height(defaultListCellHeight),
        content = { colors ->
          UiText(
            text = buildStringWithMatcher(
              text = shortName,
              matcher = it.matcher,
              textColor = colors.text,
            ),
            trim = Trim.Middle,
          )
        }
      )
    }
  }
}
