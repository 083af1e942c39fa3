/*
 * A no-argument callback whose invocation does nothing and returns Unit.
 */
package fleet.git.frontend

private object StagedDocumentLogger : () -> Unit {
  override fun invoke() {}
}
