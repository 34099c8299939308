/*
 * Serializable holder of id, title and src strings, each defaulting to empty so decoding accepts
 * absent keys.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class TranslationTab(
    val id: String = "",
    val title: String = "",
    val src: String = "",
)
