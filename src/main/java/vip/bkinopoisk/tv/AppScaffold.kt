package vip.bkinopoisk.tv

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import vip.bkinopoisk.tv.ui.AppNav
import vip.bkinopoisk.tv.ui.theme.bg

/** The app's root: the screen background under the navigation graph. */
@Composable
fun AppScaffold() {
    Box(Modifier.fillMaxSize().background(bg)) {
        AppNav()
    }
}
