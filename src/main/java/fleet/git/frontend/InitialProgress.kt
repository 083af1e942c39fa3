package fleet.git.frontend

/**
 * Progress text starts empty before any clone output arrives.
 */
private object InitialProgress : () -> String {
  override fun invoke(): String {
    return ""
  }
}
