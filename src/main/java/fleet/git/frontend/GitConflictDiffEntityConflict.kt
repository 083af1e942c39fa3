/*
 * Holds a private property reference to a conflict diff entity's conflict.
 */
package fleet.git.frontend

private val gitConflictDiffEntityConflict = GitConflictDiffEntity::conflict
