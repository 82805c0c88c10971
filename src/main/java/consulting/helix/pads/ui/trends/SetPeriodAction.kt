/*
 * A no-argument callable that, each time it is invoked, sets the view model's period to the fixed
 * value it was built with.
 */
package consulting.helix.pads.ui.trends

import consulting.helix.pads.domain.TrendPeriod

internal class SetPeriodAction(
    private val vm: TrendsViewModel,
    private val p: TrendPeriod,
) : () -> Unit {
    override fun invoke() {
        vm.period.value = p
    }
}
