/*
 * Property reference to the `document` field of a `VcsContentEntity`.
 */
package fleet.git.frontend

internal val vcsContentDocumentProperty =
  VcsContentEntity::document
