package consulting.helix.pads.ui

import consulting.helix.pads.ui.plan.AddType

/** Navigation and feedback callbacks shared by screens. */
class AppActions(
    val navigate: (String) -> Unit,
    val back: () -> Unit,
    val talk: (Long?, Int?) -> Unit,
    val add: (AddType) -> Unit,
    val toast: (String) -> Unit,
)
