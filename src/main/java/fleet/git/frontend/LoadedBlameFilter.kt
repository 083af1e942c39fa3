/*
 * Keeps only blame entities whose loaded flag is true.
 */
package fleet.git.frontend

internal val LoadedBlameFilter: (GitBlameEntity) -> Boolean = {
  it.loaded
}
