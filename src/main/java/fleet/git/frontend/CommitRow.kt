/*
 * Draws one commit row into a RowScope: the commit subject as selectable text, then a configure
 * icon button whose popup menu switches directory grouping on or off. The subject takes all free
 * width. A fixed-width gap follows it when the commit body has text, and a 4 dp spacer comes
 * before the button. The menu action writes the flipped value back to the settings entity through
 * pluginScope.changeAsync. The row is a callable object, so it can be passed wherever a RowScope
 * lambda is expected.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jetbrains.rhizomedb.exists
import fleet.compose.foundation.text.selection.NoriaSelectionContainer
import fleet.compose.theme.LocalTheme
import fleet.compose.theme.components.Menu
import fleet.compose.theme.components.MenuItem
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.components.tinyGhostButtonStyle
import fleet.compose.theme.keys.TextStyleKeys
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys
import fleet.git.protocol.VcsCommitMeta
import fleet.kernel.plugins.PluginScope
import noria.ui.components.PopupDirection
import noria.ui.components.PopupPlace
import noria.ui.components.PopupPosition
import noria.ui.components.iconPopupButton
import noria.ui.components.mouseBlocker
import noria.ui.withModifier

internal class CommitRow(
  private val commit: GitCommitEntity,
  private val meta: VcsCommitMeta,
  private val settings: GitCommitListSettingsEntity,
  private val pluginScope: PluginScope,
) : (RowScope) -> Unit {
  override fun invoke(rowScope: RowScope) {
    with(rowScope) {
      // weight(1f) gives the text all leftover width, which keeps the spacer and button at the
      // row's right end.
      withModifier(Modifier.weight(1f)) {
        NoriaSelectionContainer {
          val theme = LocalTheme.current
          val density = LocalDensity.current

          // appendInlineContent and the inlineContent map must use this same key, or the gap is
          // not drawn.
          val gapId = "[gap]"

          // Empty inline placeholder used as a fixed-width gap in the text
          val inlineContent = with(density) {
            // 12.dp is turned into sp with the current density so the gap stays 12 dp wide under
            // font scaling; a 1.sp height keeps the gap from making the line taller.
            mapOf(
              gapId to InlineTextContent(
                placeholder = Placeholder(
                  width = 12.dp.toSp(),
                  height = 1.sp,
                  placeholderVerticalAlign = PlaceholderVerticalAlign.AboveBaseline,
                ),
                children = {}
              )
            )
          }

          UiText(
            text = buildThemedAnnotatedString {
              // trimEnd drops trailing spaces and newlines, so the gap sits right after the last
              // visible character.
              text(meta.subject.trimEnd(), style = TextStyleKeys.DefaultSemiBold)

              // A body that is empty or only whitespace adds no gap, so the row shows the subject
              // alone.
              if (meta.body.isNotBlank()) {
                builder.appendInlineContent(gapId)
              }
            },
            paragraphStyle = NoriaParagraphStyle.multiline,
            inlineContent = inlineContent,
          )
        }
      }

      Spacer(Modifier.width(4.dp))

      mouseBlocker {
        val icon = IconKeys.configure

        val buttonStyle = (tinyGhostButtonStyle())

        iconPopupButton(
          icon = icon,
          position = PopupPosition(place = PopupPlace.Right, direction = PopupDirection.TopToBottom),
          buttonStyle = buttonStyle,
        ) {
          // The checkmark appears only while byDirectory is true, because takeIf returns null
          // otherwise. With closeOnAction false, the menu stays open after a toggle.
          Menu(
            listOf(
              MenuItem.Header("Group by"),
              MenuItem.Action(
                "Directory",
                trailingIconKey = IconKeys.checkmark.takeIf { settings.groupBySettings.byDirectory },
                enabled = true,
                closeOnAction = false,
                onAction = {
                  pluginScope.changeAsync {
                    // This throws inside the change if the settings entity no longer exists when
                    // the change runs, so no write lands on a removed entity.
                    require(settings.exists())
                    // The flag is read and flipped in the same change; copy keeps every other
                    // group-by field as it was.
                    settings.groupBySettings = settings.groupBySettings.copy(byDirectory = !settings.groupBySettings.byDirectory)
                  }
                }
              )
            )
          )
        }
      }
    }
  }
}
