/*
 * Builds a blameable editor from a revision diff tab and editor.
 */
package fleet.git.frontend

internal val GitBlameableEditorFactory: (GitRevisionDiffTabEntity, DiffEditorWithRevision) -> GitBlameableEditor = ::GitBlameableEditor
