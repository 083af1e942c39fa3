/*
 * Exposes FileStatusEntity.address as statusAddress, by property delegation.
 */
package fleet.git.frontend

import fleet.api.FileAddress

internal var FileStatusEntity.statusAddress: FileAddress by FileStatusEntity::address
