package fleet.git.frontend

import fleet.api.FileAddress

/**
 * The conflict of the file at address, if git reports one.
 */
fun getConflict(address: FileAddress): ConflictEntity? = address.conflict
