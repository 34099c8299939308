package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

/** Ответ витрины: подборка, лента, постеры, жанры. */
@Serializable
data class ShelfResponse(
    val picks: List<TitleCard> = emptyList(),
    val rail: List<TitleCard> = emptyList(),
    val posters: List<String> = emptyList(),
    val genres: List<String> = emptyList(),
)
