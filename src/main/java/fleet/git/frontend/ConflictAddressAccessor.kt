/*
 * Exposes ConflictEntity.address as conflictAddress, by property delegation.
 */
package fleet.git.frontend

import fleet.api.FileAddress

internal var ConflictEntity.conflictAddress: FileAddress by ConflictEntity::address
