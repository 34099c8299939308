/*
 * Wraps a lifecycle observer as a DisposableEffect result, so the effect's disposal detaches that
 * observer from its owner's lifecycle.
 */
package vip.bkinopoisk.tv.ui.home

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class LifecycleObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        // Without this removal, the observer would keep receiving lifecycle events after the
        // effect ends.
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}
