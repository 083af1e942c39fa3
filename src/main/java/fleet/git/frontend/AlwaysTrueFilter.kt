/*
 * Predicate that accepts every Boolean input, ignoring its argument.
 */
package fleet.git.frontend

internal object AlwaysTrueFilter : (Boolean) -> Boolean {
    override fun invoke(it: Boolean): Boolean = true
}
