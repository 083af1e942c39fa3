/*
 * Property reference to GitDocumentHeadDiff's document, shared across this module.
 */
package fleet.git.frontend

internal val headDiffDocumentProperty = GitDocumentHeadDiff::document
