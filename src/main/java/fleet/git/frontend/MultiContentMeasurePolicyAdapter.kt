/*
 * Lets an ordinary three-argument function serve as a Compose MultiContentMeasurePolicy. measure
 * just forwards its receiver, the grouped measurables and the constraints to that function.
 */
package fleet.git.frontend

import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.layout.MultiContentMeasurePolicy
import androidx.compose.ui.unit.Constraints
import kotlin.jvm.internal.FunctionAdapter

internal class MultiContentMeasurePolicyAdapter(private val function: Function3<MeasureScope, List<List<Measurable>>, Constraints, MeasureResult>) : MultiContentMeasurePolicy, FunctionAdapter {

  override fun MeasureScope.measure(
    measurables: List<List<Measurable>>,
    constraints: Constraints,
  ): MeasureResult = function(this, measurables, constraints)


  override fun getFunctionDelegate(): Function<*> = function


  /**
   * Equality is based on the wrapped function, so two adapters around equal functions count as the
   * same policy. The other object must be both a MultiContentMeasurePolicy and a FunctionAdapter.
   */
  override fun equals(other: Any?): Boolean = other is MultiContentMeasurePolicy && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()


  /**
   * Hashes the same delegate that equals compares, so equal adapters also have equal hash codes.
   */
  override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
