package fleet.git.frontend

import fleet.frontend.layout.WindowEntity

import kotlin.jvm.internal.MutablePropertyReference1Impl

// Property reference for GitBranchSelectorEntity.window
internal object GitBranchSelectorWindowProperty : MutablePropertyReference1Impl(
  GitBranchSelectorEntity::class.java,
  "window",
  "getWindow()Lfleet/frontend/layout/WindowEntity;",
  0
) {
  /**
   * Used as the lookup key when finding a window's branch selector, so reads must return exactly
   * the stored window.
   */
  override fun get(receiver: Any?): Any? = (receiver as GitBranchSelectorEntity).window

  /**
   * A null value clears the window link, while a value of another type fails the cast.
   */
  override fun set(receiver: Any?, value: Any?) {
    (receiver as GitBranchSelectorEntity).window = value as WindowEntity?
  }
}
