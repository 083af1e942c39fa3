/*
 * Exposes a callable reference to GitDocumentHeadDiff's document member for plugin loading.
 */
package fleet.git.frontend

internal val gitPluginLoadDocument = GitDocumentHeadDiff::document
