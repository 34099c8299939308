/*
 * Serializable pair of label and source; absent fields decode as empty strings.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class PlayerTab(
    val label: String = "",
    val src: String = "",
)
