/*
 * Exposes GitConflictDiffEntity.conflict as gitConflictDiffConflict, by property delegation.
 */
package fleet.git.frontend

internal var GitConflictDiffEntity.gitConflictDiffConflict: ConflictEntity by GitConflictDiffEntity::conflict
