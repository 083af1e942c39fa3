package fleet.git.frontend

// Speed search in the filtering list is always on.
internal object SpeedSearchEnabled : Function0<Boolean> {
  /**
   * Returns true on every call, with no condition.
   */
  override fun invoke(): Boolean = true
}
