/*
 * Route patterns for AppNav, and detail builds concrete paths matching Detail.
 */
package vip.bkinopoisk.tv.ui

object Routes {
    const val Home = "home"
    const val Detail = "detail/{id}"
    const val Search = "search"

    fun detail(id: String) = "detail/$id"
}
