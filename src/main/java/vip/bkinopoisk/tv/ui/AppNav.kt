/*
 * Wires the home, search and detail screens into one Compose navigation graph, and starts playback
 * as a separate PlayerActivity rather than as a route. Screens never see the controller. They
 * receive callbacks that build routes from Routes.
 */
package vip.bkinopoisk.tv.ui

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import vip.bkinopoisk.tv.ui.detail.DetailScreen
import vip.bkinopoisk.tv.ui.home.HomeScreen
import vip.bkinopoisk.tv.ui.player.PlayerActivity
import vip.bkinopoisk.tv.ui.search.SearchScreen

@Composable
fun AppNav() {
    // One remembered controller is shared by every callback below, so back-stack changes persist
    // across recompositions.
    val nav = rememberNavController()
    val context = LocalContext.current
    NavHost(navController = nav, startDestination = Routes.Home) {
        composable(Routes.Home) {
            HomeScreen(
                onOpenTitle = { id -> nav.navigate(Routes.detail(id)) },
                onOpenSearch = { nav.navigate(Routes.Search) },
                onContinuePlay = { session ->
                    context.startActivity(PlayerActivity.intent(context, session))
                })
        }
        composable(Routes.Search) {
            SearchScreen(
                onOpenDetail = { id -> nav.navigate(Routes.detail(id)) },
                onBack = { nav.popBackStack() }
            )
        }
        // The {id} placeholder in Routes.Detail is declared as a string argument, so navigating to
        // detail("42") gives this entry the id "42".
        composable(
            route = Routes.Detail,
            arguments = listOf(navArgument("id") { type = NavType.StringType })) { entry ->
            val id = entry.arguments?.getString("id").orEmpty()
            // Opening a related title uses launchSingleTop, so a detail entry already on top can
            // be reused instead of stacked. Back finishes the activity when popping fails.
            DetailScreen(
                id = id,
                onPlay = { session -> context.startActivity(PlayerActivity.intent(context, session)) },
                onOpenTitle = { otherId ->
                    nav.navigate(Routes.detail(otherId)) { launchSingleTop = true }
                },
                onOpenSearch = { nav.navigate(Routes.Search) },
                 onBack = {
                    // Nothing left to pop: close the hosting activity instead
                    if (!nav.popBackStack()) {
                        (context as? Activity)?.finish()
                    }
                })
        }
    }
}
