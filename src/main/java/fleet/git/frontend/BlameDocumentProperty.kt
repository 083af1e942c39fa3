/*
 * Property reference to GitBlameEntity's document, shared across this module.
 */
package fleet.git.frontend

internal val blameDocumentProperty = GitBlameEntity::document
