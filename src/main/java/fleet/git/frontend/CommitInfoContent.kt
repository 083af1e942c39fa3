/*
 * Renders a commit's details as column content: a row built by CommitRow, an 8 dp gap, then a
 * vertically scrolling, selectable column. That column shows the subject with an inline chevron
 * button after it, and shows the body below only when `expanded` is true. The button writes the
 * negation of `expanded` to `expandedState`. Every UI call is wrapped in a matching
 * `Runtime.enterScope`/`exitScope` pair on the same context, and nested scopes close in reverse
 * order of opening.
 */
package fleet.git.frontend

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import fleet.compose.foundation.text.selection.NoriaSelectionContainer
import fleet.compose.theme.components.FleetIconButton
import fleet.compose.theme.components.UiText
import fleet.compose.theme.components.buildThemedAnnotatedString
import fleet.compose.theme.components.inlineContentElement
import fleet.compose.theme.text.NoriaParagraphStyle
import fleet.frontend.icons.IconKeys
import fleet.git.protocol.VcsCommitMeta
import fleet.kernel.plugins.PluginScope

import noria.NoriaContext
import noria.StateCell
import noria.impl.Runtime
import noria.model.ThemeKey
import noria.ui.components.scroll
import noria.ui.core.ScrollDirection

/**
 * `expanded` is fixed for each instance, so clicking the button only writes `expandedState`. The
 * icon and body change only when an instance is built with the new value.
 */
internal class CommitInfoContent(private val commit: GitCommitEntity,
                                 private val meta: VcsCommitMeta,
                                 private val settings: GitCommitListSettingsEntity,
                                 private val pluginScope: PluginScope,
                                 private val expanded: Boolean,
                                 private val expandedState: StateCell<Boolean>) : (ColumnScope) -> Unit {
  override fun invoke(column: ColumnScope) {
    // The column must also be a `NoriaContext`, otherwise this cast throws `ClassCastException`.
    Runtime.enterScope(column as NoriaContext, 378)
    // The array lists exactly the values the closure reads.
    column.Row(content = Runtime.closure(arrayOf<Any>(commit, meta, settings, pluginScope), {
      CommitRow(commit, meta, settings, pluginScope)(this)
    }))
    Runtime.exitScope(column)
    Runtime.enterScope(column, 379)
    column.Spacer(Modifier.height(8.dp))
    Runtime.exitScope(column)
    Runtime.enterScope(column, 389)
    // Scrolling keeps a long subject or body inside the available height.
    column.scroll(ScrollDirection.VERTICAL, content = Runtime.closure(arrayOf<Any>(expanded, expandedState, meta), {
      Runtime.enterScope(this, 388)
      NoriaSelectionContainer(content = Runtime.closure(arrayOf<Any>(expanded, expandedState, meta), {
        Runtime.enterScope(this, 387)
        Column(content = Runtime.closure(arrayOf<Any>(expanded, expandedState, meta), {
          // Tag under which the expand/collapse button is placed inline in the commit text
          val iconButtonTagId = "[iconButtonTag]"
          // Points up while the body is shown and down while it is hidden.
          val icon: ThemeKey<String> = if (expanded) IconKeys.chevronUp else IconKeys.chevronDown
          Runtime.enterScope(this as NoriaContext, 382)
          // The button is registered under the same tag that the subject text references below. If
          // the tags differ, the button is not placed in the text.
          val iconButtonElement = inlineContentElement(iconButtonTagId, content = Runtime.closure(arrayOf<Any>(icon, expandedState, expanded), { _ ->
            FleetIconButton(icon) { expandedState.update(!expanded) }
          }))
          Runtime.exitScope(this)
          // This map has a single entry, keyed by the button tag, and `UiText` resolves the
          // placeholder through it.
          val inlineContent = mapOf(iconButtonElement)
          Runtime.enterScope(this, 384)
          // The inner scope covers only building the string, while the outer scope stays open
          // through `UiText`.
          Runtime.enterScope(this, 383)
          // The placeholder is appended after the subject, so the button follows the subject's
          // last character.
          val string = buildThemedAnnotatedString {
            append(meta.subject)
            appendInlineContent(iconButtonTagId)
          }
          Runtime.exitScope(this)
          UiText(string, paragraphStyle = NoriaParagraphStyle.multiline, inlineContent = inlineContent)
          Runtime.exitScope(this)
          if (expanded) {
            Runtime.enterScope(this, 385)
            Spacer(Modifier.height(8.dp))
            Runtime.exitScope(this)
            Runtime.enterScope(this, 386)
            // `trimEnd` drops trailing whitespace, so a body of "Fix crash\n\n" displays as "Fix
            // crash" with no blank lines after it.
            UiText(meta.body.trimEnd(), paragraphStyle = NoriaParagraphStyle.multiline)
            Runtime.exitScope(this)
          }
        }))
        Runtime.exitScope(this)
      }))
      Runtime.exitScope(this)
    }))
    Runtime.exitScope(column)
  }
}
