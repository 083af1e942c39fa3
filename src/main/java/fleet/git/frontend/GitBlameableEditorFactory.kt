package fleet.git.frontend

/**
 * Refers to the GitBlameableEditor constructor, so each call with an Int builds a new editor.
 */
internal val GitBlameableEditorFactory: (Int) -> GitBlameableEditor = ::GitBlameableEditor
