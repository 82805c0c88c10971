/*
 * Builds the app's top-level Compose UI. PadsRoot resolves light or dark from the stored theme
 * choice, falling back to the system setting, and matches the system bar icons to it. MainNav
 * hosts the navigation graph, bottom bar, snackbar and two modal sheets, and hands every screen
 * one AppActions object for navigation, going back, opening sheets and showing messages. The tabs
 * list maps each bottom tab to the route patterns it owns. Both the navigate action and BottomBar
 * read that list to decide when to switch tabs and which tab is highlighted, and switchTab saves
 * and restores each tab's back stack.
 */
package consulting.helix.pads.ui

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Checklist
import androidx.compose.material.icons.rounded.Explore
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.HomeRepairService
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.dp
import androidx.core.view.WindowCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import consulting.helix.pads.data.prefs.ThemeChoice
import consulting.helix.pads.ui.home.HomeScreen
import consulting.helix.pads.ui.life.ReviewScreen
import consulting.helix.pads.ui.life.ReviewsScreen
import consulting.helix.pads.ui.life.WordsScreen
import consulting.helix.pads.ui.people.CatchUpScreen
import consulting.helix.pads.ui.people.ContactEditScreen
import consulting.helix.pads.ui.people.HelpScreen
import consulting.helix.pads.ui.people.PeopleScreen
import consulting.helix.pads.ui.people.SafetyPlanScreen
import consulting.helix.pads.ui.people.SupportSheet
import consulting.helix.pads.ui.people.WellbeingScreen
import consulting.helix.pads.ui.plan.AddSheet
import consulting.helix.pads.ui.plan.AddType
import consulting.helix.pads.ui.theme.PadsTheme
import consulting.helix.pads.ui.toolbox.GuideScreen
import consulting.helix.pads.ui.toolbox.ToolboxScreen
import consulting.helix.pads.ui.trends.TrendsScreen
import kotlinx.coroutines.launch

/** Root of the app: applies the chosen theme and hosts the content behind the lock screen. */
@Composable
fun PadsRoot() {
    val container = appContainer()
    // The flow starts as null, so until the first settings value arrives s?.theme is null and the
    // else branch follows the system theme.
    val settings by container.settings.settings.collectAsStateWithLifecycle(initialValue = null)
    val locked = container.locked.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Copying the delegated value into a local means the theme choice and the content both use the
    // same read.
    val s = settings
    val dark = when (s?.theme) {
        ThemeChoice.LIGHT -> false
        ThemeChoice.DARK -> true
        else -> isSystemInDarkTheme()
    }
    PadsTheme(darkTheme = dark) {
        // Match the status and navigation bar icons to the app theme.
        val view = LocalView.current
        // In edit mode (layout previews) the window is not touched at all.
        if (!view.isInEditMode) {
            // SideEffect runs after every successful composition, so the bar appearance is applied
            // again whenever dark changes.
            SideEffect {
                val w = (view.context as Activity).window
                WindowCompat.getInsetsController(w, view).apply {
                    // Light-appearance bars draw dark icons, which is what a light theme needs,
                    // hence the negation.
                    isAppearanceLightStatusBars = !dark
                    isAppearanceLightNavigationBars = !dark
                }
            }
        }
        Surface(Modifier.fillMaxSize(), color = PadsTheme.colors.surface) {
            // PadsRootContent returns a composable function, and the trailing () invokes it at
            // once.
            PadsRootContent(s, scope, container, locked)()
        }
    }
}

// Each main tab is backed by ONE route ("head") but owns the sub-screens you reach from it
// (e.g. Help lives inside People). Selection is derived from this.
private val tabs = listOf(
    Tab("home", "Home", Icons.Rounded.Home, listOf("home", "trends", "settings")),
    Tab("plan", "My Plan", Icons.Rounded.Checklist, listOf("plan?tab={tab}")),
    Tab("life", "Life", Icons.Rounded.Explore, listOf("life", "area/{area}", "what-matters", "anchors", "words", "reviews", "review/{id}")),
    Tab("people", "My People", Icons.Rounded.Group, listOf("people", "contact/{id}", "help", "catch-up/{id}", "wellbeing", "safety-plan")),
    Tab("toolbox", "Toolbox", Icons.Rounded.HomeRepairService, listOf("toolbox", "guide/{id}", "resource/{id}")),
)

/**
 * Owns the navigation controller, the snackbar state and which sheet (if any) is open, and exposes
 * them to screens only through the actions built below.
 */
@Composable
fun MainNav() {
    val nav = rememberNavController()
    val snackbar = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    var support by remember { mutableStateOf<SupportRequest?>(null) }
    var adding by remember { mutableStateOf<AddType?>(null) }

    // Keyed on nav, so the same actions instance survives recompositions. The lambdas write
    // through the remembered state delegates, so they always update the current sheet state.
    val actions = remember(nav) {
        AppActions(
            navigate = { route ->
                // A route of another tab (by tabs[].owns) first switches to that tab the way the
                // bar does, so it opens on that tab's stack rather than the current one.
                fun head(r: String) = r.substringBefore('?').substringBefore('/')
                val tab = tabs.firstOrNull { t -> t.owns.any { head(it) == head(route) } }
                if (tab != null && nav.currentBackStackEntry?.destination?.route !in tab.owns) {
                    // Example: from "home", navigate("contact/0") finds the People tab by head
                    // "contact", switches to it, then pushes the contact screen on top of People.
                    // For "plan?tab=x" the head equals tab.route "plan", so the bare plan entry is
                    // popped and replaced by the one carrying the argument. destination.route is
                    // the pattern (such as "contact/{id}"), so it compares directly with owns.
                    nav.switchTab(tab)
                    // The tab's own head with arguments (My Plan on a segment) replaces the head
                    // just shown, so the new screen reads them.
                    if (head(route) == tab.route) nav.popBackStack()
                }
                nav.navigate(route) { launchSingleTop = true }
            },
            back = { nav.popBackStack() },
            talk = { id, msg -> support = SupportRequest(id, msg) },
            add = { type -> adding = type },
            toast = { msg -> scope.launch { showSnackbarMessage(snackbar, msg) } },
        )
    }

    // The inner padding is applied to the NavHost so screen content is not drawn under the bottom
    // bar.
    Scaffold(
        bottomBar = { BottomBar(nav) },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = PadsTheme.colors.surface,
    ) { inner ->
        NavHost(nav, "home", modifier = Modifier.padding(inner)) {
            composable("home") { HomeScreen(actions) }
            composable("trends") { TrendsScreen(actions) }
            // The tab argument is nullable with a null default, so switchTab's plain "plan" route
            // also resolves to this destination with no tab.
            composable(
                "plan?tab={tab}",
                arguments = listOf(navArgument("tab") { type = NavType.StringType; nullable = true; defaultValue = null }),
            ) { entry -> with(PlanScreenEntry(actions)) { invoke(entry) } }
            // Each entry wrapper is built from actions inside the destination lambda and invoked
            // with the back stack entry, from which it reads its own arguments.
            composable("life") { entry -> with(LifeScreenEntry(actions)) { invoke(entry) } }
            composable("area/{area}", arguments = listOf(navArgument("area") { type = NavType.StringType })) { entry -> with(AreaScreenEntry(actions)) { invoke(entry) } }
            composable("what-matters") { entry -> with(WhatMattersScreenEntry(actions)) { invoke(entry) } }
            composable("anchors") { entry -> with(AnchorsScreenEntry(actions)) { invoke(entry) } }
            composable("words") { WordsScreen(actions) }
            composable("reviews") { ReviewsScreen(actions) }
            // A missing id argument falls back to 0L, as on the other Long-id routes.
            composable("review/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry -> ReviewScreen(id = entry.arguments?.getLong("id") ?: 0L, actions = actions) }
            composable("catch-up/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry -> CatchUpScreen(id = entry.arguments?.getLong("id") ?: 0L, actions = actions) }
            composable("people") { PeopleScreen(actions) }
            // The support sheet's add-contact path opens this route with id 0.
            composable("contact/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry -> ContactEditScreen(id = entry.arguments?.getLong("id") ?: 0L, actions = actions) }
            composable("help") { HelpScreen(actions) }
            composable("wellbeing") { WellbeingScreen(actions) }
            composable("safety-plan") { SafetyPlanScreen(actions) }
            composable("toolbox") { ToolboxScreen(actions) }
            // Guide ids are strings, unlike the Long ids of the other detail routes.
            composable("guide/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) { entry -> GuideScreen(id = entry.arguments?.getString("id").orEmpty(), actions = actions) }
            composable("resource/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { entry -> with(ResourceScreenEntry(actions)) { invoke(entry) } }
            composable("settings") { entry -> with(SettingsScreenEntry(actions)) { invoke(entry) } }
        }
    }

    // Both sheets are drawn after the Scaffold, so they sit above the current screen. Each shows
    // only while its state is non-null, and dismissing it sets that state back to null.
    support?.let { req ->
        SupportSheet(
            request = req,
            onDismiss = { support = null },
            onAddContact = { support = null; actions.navigate(Routes.contact(0)) },
            onHelp = { support = null; actions.navigate(Routes.HELP) },
        )
    }
    // On save the sheet closes first, then the message the sheet returns is shown as a snackbar.
    adding?.let { type ->
        AddSheet(
            initial = type,
            onDismiss = { adding = null },
            onSaved = { msg -> adding = null; actions.toast(msg) },
        )
    }
}

/**
 * Pops everything above the start destination while saving that state, then restores the target
 * tab's saved stack. Example: on People then contact/5, tapping Life saves People and contact/5.
 * Tapping People later brings both back, so tabs never pile onto each other's stacks.
 */
private fun NavHostController.switchTab(t: Tab) {
    navigate(t.route) {
        popUpTo(graph.findStartDestination().id) { saveState = true }
        launchSingleTop = true
        restoreState = true
    }
}

@Composable
private fun BottomBar(nav: NavHostController) {
    val c = PadsTheme.colors
    val entry by nav.currentBackStackEntryAsState()
    val route = entry?.destination?.route
    NavigationBar(containerColor = c.surfaceRaised, tonalElevation = 0.dp) {
        tabs.forEach { t ->
            val selected = route != null && t.owns.contains(route)
            NavigationBarItem(
                selected = selected,
                onClick = { nav.switchTab(t) },
                // The label gives the accessible name, so the icon has no description.
                icon = { Icon(t.icon, contentDescription = null) },
                label = { Text(t.label) },
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = c.onPrimarySoft,
                    selectedTextColor = c.ink,
                    indicatorColor = c.primarySoft,
                    unselectedIconColor = c.inkMuted,
                    unselectedTextColor = c.inkMuted,
                ),
            )
        }
    }
}
