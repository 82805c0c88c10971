/*
 * Renders the money card from a shared list of money pictures, wiring its callbacks to write into
 * state holders passed in from outside.
 */
package consulting.helix.pads.ui.life

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import consulting.helix.pads.data.db.MoneyPictureEntity

internal class MoneyItem(
    private val thisMonth: String,
    private val money: State<List<MoneyPictureEntity>>,
    private val editingMoney: MutableState<String?>,
    private val showMoneyHistory: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        MoneyCard(
            currentPicture = money.value.firstOrNull { it.monthKey == thisMonth },
            // Pictures from any month other than the current one
            priorPicturesCount = money.value.count { it.monthKey != thisMonth },
            onEdit = remember(thisMonth) { { editingMoney.value = thisMonth } },
            onShowHistory = remember { { showMoneyHistory.value = true } })
    }
}
