/*
 * Entity type tying a shown flag to a WindowEntity.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.LegacyEntity
import fleet.frontend.layout.WindowEntity

interface GitBranchSelectorEntity : LegacyEntity {
    var window: WindowEntity
    var shown: Boolean
}
