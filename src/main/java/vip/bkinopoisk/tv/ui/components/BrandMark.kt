/*
 * Shows the app logo and the bold app name side by side in a row, centred vertically. Callers size
 * the text and the logo separately through fontSize and logoSize, which default to 28 sp and 36
 * dp.
 */
package vip.bkinopoisk.tv.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Text
import vip.bkinopoisk.tv.R
import vip.bkinopoisk.tv.ui.theme.ink

@Composable
fun BrandMark(
    modifier: Modifier = Modifier,
    fontSize: TextUnit = 28.sp,
    logoSize: Dp = 36.dp,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ContentScale.Fit keeps the drawable's aspect ratio inside the logoSize square. The
        // description repeats the visible name.
        Image(
            painter = painterResource(R.drawable.ic_logo),
            contentDescription = "bKinopoisk",
            modifier = Modifier.size(logoSize),
            contentScale = ContentScale.Fit,
        )
        // The 10 dp gap stays fixed and does not scale with logoSize or fontSize.
        Spacer(Modifier.width(10.dp))
        Text(
            "bKinopoisk",
            color = ink,
            fontSize = fontSize,
            fontWeight = FontWeight.Bold,
        )
    }
}
