package fleet.git.frontend

/**
 * Focus state of the result editor of a conflict view: focused once it got the focus, needFocus while
 * a focus request is pending.
 */
data class ResultEditorFocus(val focused: Boolean, val needFocus: Boolean)
