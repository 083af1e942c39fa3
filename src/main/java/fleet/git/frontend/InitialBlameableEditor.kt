/*
 * Supplies the starting blameable-editor value, which is always null.
 */
package fleet.git.frontend

internal object InitialBlameableEditor : () -> GitBlameableEditor? {
  override fun invoke(): GitBlameableEditor? = null
}
