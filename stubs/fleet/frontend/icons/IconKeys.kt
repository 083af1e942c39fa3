// Stand-in for the host editor's icon set: named placeholders.
package fleet.frontend.icons

import noria.model.ThemeKey

/**
 * Builds each icon key by prefixing its name with "icons."; the capitalised aliases hold the same
 * keys as their lowercase fields.
 */
private fun icon(name: String) = ThemeKey<String>("icons.$name")

object IconKeys {
  val add = icon("add")
  val checkmark = icon("checkmark")
  val chevronDown = icon("chevronDown")
  val chevronRight = icon("chevronRight")
  val chevronUp = icon("chevronUp")
  val configure = icon("configure")
  val edit = icon("edit")
  val error = icon("error")
  val folder = icon("folder")
  val healthCheck = icon("healthCheck")
  val moduleActive = icon("moduleActive")
  val search = icon("search")
  val selectBarExpandIcon = icon("selectBarExpand")
  val tickFilled = icon("tickFilled")
  val undo = icon("undo")
  val warning = icon("warning")

  object Vcs {
    val vcs = icon("vcs")
    val diff = icon("vcs.diff")
    val history = icon("vcs.history")
    @get:JvmName("getHistoryAlias") val History = history
    val ApplyLeft = icon("vcs.applyLeft")
    val ApplyRight = icon("vcs.applyRight")
  }

  object Ai {
    val assistant = icon("ai.assistant")
    @get:JvmName("getAssistantAlias") val Assistant = assistant
  }
}
