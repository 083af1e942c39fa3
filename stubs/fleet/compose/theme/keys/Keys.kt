// Stand-in for the host editor's theme keys: named keys with plain default values.
package fleet.compose.theme.keys

import androidx.compose.ui.graphics.Color
import fleet.compose.theme.text.TextSpec
import noria.model.Theme
import noria.model.ThemeKey

private fun color(name: String, argb: Long) = ThemeKey(name, Color(argb))
private fun icon(name: String) = ThemeKey<String>(name)

object ThemeKeys {
  val textPrimary = color("text.primary", 0xff000000)
  val textSecondary = color("text.secondary", 0xff555555)
  val textDimmed = color("text.dimmed", 0xff888888)
  val textDisabled = color("text.disabled", 0xffaaaaaa)
  val TextDefault = color("text.default", 0xff000000)
  val CaptionSmallDefault = color("caption.small.default", 0xff555555)
  val CaptionSmallColored = color("caption.small.colored", 0xff3366cc)
  val listItemTextSecondary = color("list.item.text.secondary", 0xff555555)
  val tooltipTextPrimary = color("tooltip.text.primary", 0xff000000)
  val primaryColor = color("primary", 0xff3366cc)
  val toolBackground = color("tool.background", 0xffffffff)
  val tabPanelBackground = color("tab.panel.background", 0xffffffff)
  val editorBackground = color("editor.background", 0xffffffff)
  @get:JvmName("getEditorBackgroundKey")
  val EditorBackground = editorBackground
  val editorCurrentLineBackgroundDefault = color("editor.current.line.background", 0xfff5f5f5)
  val editorCurrentLineBackgroundFocused = color("editor.current.line.background.focused", 0xffeeeeee)
  val dangerousButtonBackgroundDefault = color("button.dangerous.background", 0xffcc3333)
  val gitBranchTagLocalBackground = color("git.branch.tag.local.background", 0xffe0f0e0)
  val gitBranchTagLocalBorder = color("git.branch.tag.local.border", 0xff60a060)
  val gitBranchTagLocalText = color("git.branch.tag.local.text", 0xff206020)
  val gitBranchTagRemoteBackground = color("git.branch.tag.remote.background", 0xffe0e0f0)
  val gitBranchTagRemoteBorder = color("git.branch.tag.remote.border", 0xff6060a0)
  val gitBranchTagRemoteText = color("git.branch.tag.remote.text", 0xff202060)
  val gitDiffBackgroundAdded = color("git.diff.added", 0xff60c060)
  val gitDiffBackgroundAddedInactive = color("git.diff.added.inactive", 0xff90d090)
  val gitDiffBackgroundModified = color("git.diff.modified", 0xff6090e0)
  val gitDiffBackgroundModifiedInactive = color("git.diff.modified.inactive", 0xff90b0e0)
  val gitDiffBackgroundDeleted = color("git.diff.deleted", 0xff909090)
  val gitDiffBackgroundDeletedInactive = color("git.diff.deleted.inactive", 0xffb0b0b0)
  val gitDiffBackgroundConflict = color("git.diff.conflict", 0xffe06060)
  val gitDiffBackgroundBlame = color("git.diff.blame", 0xfff0f0f0)
  val closeSmallIcon = icon("closeSmall")
}

object TextStyleKeys {
  val default = ThemeKey("text.style.default", TextSpec("default"))
  val defaultSemiBold = ThemeKey("text.style.default.semibold", TextSpec("default", semiBold = true))
  @get:JvmName("getDefaultSemiBoldKey")
  val DefaultSemiBold = defaultSemiBold
  val small = ThemeKey("text.style.small", TextSpec("small", size = 11f))
}

/** Colours of editor text with an optional border decoration. */
data class TextAttributes(
  val name: String = "",
  val backgroundColor: Color? = Color(0xffdddddd),
  val decoration: Decoration? = Decoration(Color(0xff999999)),
) {
  data class Decoration(val borderColor: Color? = null)
}

fun Theme.textAttrs(key: ThemeKey<TextAttributes>): TextAttributes = get(key)
