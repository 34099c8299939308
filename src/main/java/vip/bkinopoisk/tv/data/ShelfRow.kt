/*
 * Holds one titled row of title cards as an immutable value.
 */
package vip.bkinopoisk.tv.data

data class ShelfRow(
    val title: String,
    val items: List<TitleCard>,
)
