package vip.bkinopoisk.tv.ui.theme

import androidx.compose.ui.graphics.Color

/** Dark background with light text, a blue accent, a red age badge, a gold rating, a grey poster fill. */
val bg = Color(0xFF0B0F17)
val blue = Color(0xFF3D8BFF)
val ink = Color(0xFFF2F4F8)
val mute = Color(0xFF9AA3B2)
val age = Color(0xFFD93A3A)
val fill = Color(0xFF262C38)
val rating = Color(0xFFF5C542)
