package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity

/**
 * Marker entity created once by initializeGlobalEntities; it holds no state.
 */
interface GitTerminalPreprocessor : LegacyEntity
