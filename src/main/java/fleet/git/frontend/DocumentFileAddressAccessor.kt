/*
 * Exposes DocumentFileEntity.fileAddress as documentFileFileAddress, by property delegation.
 */
package fleet.git.frontend

import fleet.api.FileAddress
import fleet.common.document.DocumentFileEntity

internal var DocumentFileEntity.documentFileFileAddress: FileAddress by DocumentFileEntity::fileAddress
