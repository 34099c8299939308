/*
 * Voice choice; PlayerActivity lists its title in the voice dialog.
 */
package vip.bkinopoisk.tv.data

import kotlinx.serialization.Serializable

@Serializable
data class VoiceOption(
    val id: String = "",
    val title: String = "",
    val src: String = "",
)
