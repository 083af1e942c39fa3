/*
 * Implements GitBranchSelectorEntity by reading and writing each property through RTget and RTset.
 * Each call is keyed by an attribute id from the schema object shared by all instances.
 */
package fleet.git.frontend

import com.jetbrains.rhizomedb.impl.BaseEntity
import com.jetbrains.rhizomedb.impl.RTget
import com.jetbrains.rhizomedb.impl.RTset
import fleet.frontend.layout.WindowEntity

@Suppress("UNCHECKED_CAST", "USELESS_CAST")
public class GitBranchSelectorEntityGeneratedImpl(
  eid: Int,
  initialized: Boolean,
  public val entitySchema: GitBranchSelectorEntityGeneratedSchema,
) : BaseEntity(eid, GitBranchSelectorEntity::class, initialized), GitBranchSelectorEntity {
  override var shown: Boolean
    get() {
      // The value from RTget is cast, not converted. A stored value of another type would fail
      // here with a ClassCastException.
      return RTget(this, entitySchema.shownAttr) as kotlin.Boolean
    }
    set(value) {
      RTset(this, entitySchema.shownAttr, value)
    }

  override var window: WindowEntity
    get() {
      return RTget(this, entitySchema.windowAttr) as WindowEntity
    }
    set(value) {
      RTset(this, entitySchema.windowAttr, value)
    }
}
