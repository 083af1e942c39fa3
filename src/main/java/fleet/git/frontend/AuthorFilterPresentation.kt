/*
 * Maps an author filter to its display text through presentation().
 */
package fleet.git.frontend

val AuthorFilterPresentation = { author: GitAuthorFilter ->
  author.presentation()
}
