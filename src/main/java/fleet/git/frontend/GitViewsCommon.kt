/*
 * Shared pieces for the Git views: a "repository not found" placeholder, a repository selector
 * with a popup menu, a filter popup button and a speed-search filtering list. filterPopupButton
 * feeds FilterPopupButtonText and FilterPopupButtonIcon into a Layout measured by
 * FilterPopupButtonLayout. popupButton's popupShown flag flips the chevron, and the button's
 * default flag dims the label. The selector and the list hand the chosen item back through their
 * onConfirm callbacks.
 */
package fleet.git.frontend

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.jetbrains.rhizomedb.ChangeScope

import fleet.api.FileAddress
import fleet.compose.theme.defaultPopupModifier
import fleet.compose.theme.theme
import fleet.compose.theme.components.ButtonStyle
import fleet.compose.theme.components.Icon
import fleet.compose.theme.components.Text
import fleet.compose.theme.components.VerticalDivider
import fleet.compose.theme.components.textStyle
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.ghostButtonStyle
import fleet.compose.theme.components.withTooltip
import fleet.compose.theme.keys.ThemeKeys
import fleet.frontend.icons.IconKeys
import fleet.frontend.ui.layout.defaultTabPlaceholder
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.StateCell
import noria.model.ThemeKey
import noria.model.components.TextInputData
import noria.state
import noria.ui.Layout
import noria.ui.withModifier
import noria.ui.components.AutosizeScrollbar
import noria.ui.components.MultiPanelColumn
import noria.ui.components.PopupAlignment
import noria.ui.components.VerticalScroll
import noria.ui.components.hidePopup
import noria.ui.components.popup
import noria.ui.components.popupButton
import noria.ui.components.popupMenu
import noria.ui.components.popupMenuItem
import fleet.api.name
import noria.ui.components.list.ListViewOptions
import noria.ui.components.list.SpeedSearchOptions
import noria.ui.components.list.defaultListCellHeight
import noria.ui.components.list.listModel
import noria.ui.components.list.listView

/**
 * Paints the placeholder on the tool background color so it matches the surrounding tool window,
 * with a fixed "Git repository not found" message.
 */
@Composable
internal fun NoriaContext.uninitializedRepositoryPlaceholder(iconKey: ThemeKey<String>, title: String) {
  withModifier(Modifier.background(theme[ThemeKeys.toolBackground])) {
    defaultTabPlaceholder(iconKey, title, "Git repository not found", UninitializedRepositoryPlaceholderContent)
  }
}

@Composable
internal fun RowScope.repoSelector(
  pluginScope: PluginScope,
  selectedRepository: FileAddress,
  filterHeight: Dp,
  onConfirm: ChangeScope.(repo: RepositoryEntity) -> Unit,
) = withModifier(Modifier.height(filterHeight)) {
  Box(contentAlignment = Alignment.Center) {
    // The selected address is dropped while the listed repositories don't contain it
    val repositories = remember(selectedRepository, pluginScope) {
      val listedRepos: List<RepositoryEntity> = pluginScope.q { RepositoryEntity.all().toList() }
      if (selectedRepository in listedRepos.map { it.worktree }) {
        selectedRepository to listedRepos
      }
      else {
        null to listedRepos
      }
    }
    // Null when the selection was dropped, so the label falls back to "Select repository".
    val currentRepoEntity = repositories.second.firstOrNull{
      it.worktree == repositories.first
    }
    Text(
      currentRepoEntity?.worktree?.shortPresentation() ?: "Select repository",
      style = textStyle(if (repositories.second.size > 1) ButtonStyle.Primary else ButtonStyle.Dimmed),
    )
    VerticalDivider(Modifier.padding(end = 4.dp))
    if (repositories.second.size > 1) {
      Icon(iconKey = IconKeys.chevronDown, alt = "Select repository", tint = theme[ThemeKeys.primaryColor])
      popup(alignment = PopupAlignment.TopCenter) {
        val scrollState = rememberScrollState()
        Box {
          AutosizeScrollbar(scrollState) {
            VerticalScroll(scrollState) {
              MultiPanelColumn {
                popupMenu {
                  VerticalDivider(Modifier.padding(vertical = 4.dp))
                  // Each item runs onConfirm through pluginScope.changeAsync, which supplies the
                  // ChangeScope receiver, then closes the popup right away without waiting for the
                  // change.
                  repositories.second.forEach { entity ->
                    popupMenuItem(onClick = {
                      pluginScope.changeAsync { onConfirm(entity) }
                      hidePopup()
                    }) {
                      val repositoryName = entity.worktree.shortPresentation()
                      // The current repository gets a tick, a 16dp gap and Focused text. Every
                      // other row starts with a 24dp gap and Primary text.
                      if (entity.worktree == currentRepoEntity?.worktree) {
                        Icon(IconKeys.tickFilled)
                        Spacer(Modifier.width(16.dp))
                        Text(repositoryName, style = textStyle(ButtonStyle.Focused))
                      }
                      else {
                        Spacer(Modifier.width(24.dp))
                        Text(repositoryName, style = textStyle(ButtonStyle.Primary))
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }
  }
}

/** The name a repository is shown with: its folder's name. */
internal fun FileAddress.shortPresentation(): String = name

/**
 * The popup is a fixed 160dp wide and at most eight list cells tall, then takes the default popup
 * styling.
 */
@Composable
internal fun NoriaContext.filterPopupStyleModifier(): Modifier =
  Modifier.width(160.dp).heightIn(max = defaultListCellHeight * 8).then(defaultPopupModifier)

@Composable
internal fun NoriaContext.filterPopupButton(
  text: String,
  default: Boolean,
  popupBuilder: NoriaContext.() -> Unit,
) {
  popupButton(
    popupBuilder,
    style = ghostButtonStyle().run { copy(decorations = decorations.copy(shape = RoundedCornerShape(4.dp))) },
  ) { colors, popupShown ->
    withTooltip(text) {
      // The order here must match FilterPopupButtonLayout's slot indices: text at 0, icon at 1.
      Layout(
        listOf(
          FilterPopupButtonText(text, default, colors),
          FilterPopupButtonIcon(popupShown),
        ),
        FilterPopupButtonLayout,
      )
    }
  }
}

@Composable
internal fun <T> NoriaContext.filteringList(
  state: StateCell<TextInputData> = this.state { TextInputData("") },
  items: List<T>,
  hintText: String,
  textFn: (T) -> String,
  onConfirm: (T) -> Unit,
) {
  // Speed search uses the given text state, shows no speed-search popup and never moves the
  // cursor.
  val speedSearchOptions = SpeedSearchOptions.Custom(
    this.state { false },
    state,
    showPopup = false,
    moveCursorStrategy = SpeedSearchOptions.MoveCursorStrategy.NONE,
  )
  val options = ListViewOptions(
    treeNodeMoveIntoParentOnFirstHandlerClick = false,
    singleClick = true,
    focusOnHover = true,
    speedSearchOptions = speedSearchOptions,
    verticalPadding = 4.dp,
  )
  val listModel = listModel(
    items = items,
    options = options,
    onConfirm = { item -> onConfirm(item) },
    text = { item -> textFn(item) },
    filterPredicate = { items: List<T>, filteringText: String ->
      items.filter { item: T -> textFn(item).contains(filteringText, ignoreCase = true) }
    }
  )
  // The list takes focus on its own through autoFocus, and hintText is shown as the placeholder.
  listView(
    listModel = listModel,
    modifier = Modifier.padding(vertical = 8.dp).focusProperties {
      canFocus = false
    },
    placeholder = {
      UiText(textKey = hintText)
    },
    autoFocus = true,
  )
}
