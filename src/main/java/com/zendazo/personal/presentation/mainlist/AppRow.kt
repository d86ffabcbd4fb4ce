/*
 * Renders one app entry of a list as a Compose row with an async-loaded icon, a one-line name and
 * description, size and version chips, and an action pill. The row's focus is held in local state,
 * set by onFocusChanged. That state drives the TV-only glow and the thicker border, and is also
 * passed to StorePillButton as isFocusedExternally, so focusing the row highlights the button as
 * well. Clicking the row calls onRowClick, while the pill gets the caller's downloadState and
 * onDownloadClick. MetaChip is the small rounded label used for both chips.
 */
package com.zendazo.personal.presentation.mainlist

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.zendazo.personal.R
import com.zendazo.personal.AppItem
import com.zendazo.personal.download.DownloadState
import com.zendazo.personal.download.isTvDevice
import com.zendazo.personal.download.tvFocusGlow
import com.zendazo.personal.presentation.theme.LinkaHubColors
import com.zendazo.personal.presentation.theme.SpaceGroteskFontFamily
import com.zendazo.personal.presentation.theme.textMuted
import java.util.Locale

/**
 * Linha de um app na lista. Layout horizontal enxuto: ícone à esquerda,
 * nome e descrição com truncamento (maxLines = 1), chips de tamanho e versão
 * e o botão de ação.
 */
@Composable
fun AppRow(
    item: AppItem,
    downloadState: DownloadState,
    onDownloadClick: () -> Unit,
    onRowClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Rastreia se a linha inteira está focada (D-pad navegando sobre a linha)
    var isRowFocused by remember { mutableStateOf(false) }
    // Remembered, so the TV check runs once for this row's time in the composition rather than on
    // every recomposition.
    val isTv = remember { isTvDevice() }
    // The same accent color feeds both the TV glow and the focused border, so the two highlights
    // always match.
    val focusColor = LinkaHubColors.BlueAccent
    // Kept across recompositions so focusable keeps reporting its interactions to one stable
    // source.
    val interactionSource = remember { MutableInteractionSource() }

    // Borda/glow quando a linha tem foco — apenas TV
    val rowModifier = modifier
        .fillMaxWidth()
        .padding(horizontal = 0.dp, vertical = 5.dp)
        .onFocusChanged { isRowFocused = it.hasFocus }
        .then(
            // No TV: glow ao foco
            if (isTv) Modifier.tvFocusGlow(isRowFocused, focusColor, 18.dp)
            else Modifier
        )
        .clip(RoundedCornerShape(18.dp))
        .background(MaterialTheme.colorScheme.surface)
        .let { mod ->
            // Borda: mais grossa e colorida ao foco no TV
            if (isTv && isRowFocused) {
                // Border is applied after clip and background with the same 18dp shape, so it
                // traces the rounded surface; the focused TV variant is 2.5dp in the accent color.
                mod.border(2.5.dp, focusColor, RoundedCornerShape(18.dp))
            } else {
                // Every non-TV device, and TV rows without focus, get a 1dp outline at 15% alpha,
                // so the card edge stays visible when no highlight is shown.
                mod.border(1.dp, MaterialTheme.colorScheme.outline.copy(alpha = 0.15f), RoundedCornerShape(18.dp))
            }
        }
        .focusable(interactionSource = interactionSource)
        .clickable(onClick = onRowClick)
        .padding(14.dp)

    // The whole modifier chain sits on this Box, so border, focus and click cover the full card.
    // The 5dp vertical padding comes before clip and acts as spacing between rows. The final 14dp
    // padding comes after background and acts as inner spacing.
    Box(modifier = rowModifier) {
        // Only the text Column has weight(1f), so the 60dp icon and the pill keep their size and
        // long text is ellipsized in the remaining width.
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Ícone do app — cantos de 16dp
            AsyncImage(
                model = item.iconUrl,
                contentDescription = stringResource(R.string.app_icon),
                modifier = Modifier
                    .size(60.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(MaterialTheme.colorScheme.background)
                    .border(
                        width = 0.5.dp,
                        color = Color(0x20FFFFFF),
                        shape = RoundedCornerShape(16.dp)
                    ),
                placeholder = painterResource(R.drawable.ic_launcher),
                error = painterResource(R.drawable.ic_launcher),
                contentScale = ContentScale.Fit
            )

            // Nome + metadados
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Nome — Space Grotesk bold
                Text(
                    text = item.name,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = SpaceGroteskFontFamily,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // A blank or whitespace-only description falls back to a fixed Portuguese label,
                // so the second line is never empty.
                val metaLine = item.description.ifBlank { "Aplicativo oficial" }
                // Muted 12.5sp text, one line with ellipsis, so a long description never pushes
                // the chips down.
                Text(
                    text = metaLine,
                    color = MaterialTheme.colorScheme.textMuted,
                    fontSize = 12.5.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // Linha de chips: tamanho + versão
                Spacer(modifier = Modifier.size(6.dp))
                // Chip row sits under a 6dp spacer; the size chip may be absent, leaving the
                // version chip alone at the start.
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Chip de tamanho (sizeBytes)
                    val sizeStr = remember(item.sizeBytes) {
                        // Bytes become mebibytes by dividing by 1024 squared, and zero or negative
                        // sizes become 0.0. For example, 52,428,800 bytes gives 50.0 and 1,572,864
                        // gives 1.5. Keyed on sizeBytes, so this only recomputes when the size
                        // changes.
                        val mb = if (item.sizeBytes > 0) item.sizeBytes / (1024.0 * 1024.0) else 0.0
                        // Below 100 the value is formatted with one decimal under the pt-BR
                        // locale, which uses a comma, so 1.5 shows as "1,5 MB".
                        when {
                            // A non-positive size yields null, which suppresses the size chip
                            // entirely.
                            mb <= 0.0 -> null
                            // From 100 upward the fraction is truncated, not rounded, so 150.7
                            // shows as "150 MB".
                            mb >= 100 -> "${mb.toInt()} MB"
                            else -> String.format(Locale("pt", "BR"), "%.1f MB", mb)
                        }
                    }
                    // Only the size chip is conditional; the version chip below is always drawn
                    // with a "v" prefix.
                    if (sizeStr != null) {
                        // Size chip uses the accent text on a 12% primary tint, to stand apart
                        // from the neutral version chip.
                        MetaChip(
                            text = sizeStr,
                            bgColor = MaterialTheme.colorScheme.primary.copy(alpha = 0.12f),
                            textColor = LinkaHubColors.BlueAccent
                        )
                    }

                    // Chip de versão
                    MetaChip(
                        text = "v${item.version}",
                        bgColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
                        textColor = MaterialTheme.colorScheme.textMuted
                    )
                }
            }

            // Botão de ação — recebe o estado de foco da linha
            StorePillButton(
                state = downloadState,
                onClick = onDownloadClick,
                isFocusedExternally = isRowFocused
            )
        }
    }
}

/**
 * Clip comes before background so the fill follows the 6dp corners. Padding comes after background
 * so the 7dp by 2dp gap is inside the tinted area around the 11sp semi-bold text.
 */
@Composable
private fun MetaChip(text: String, bgColor: Color, textColor: Color) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(bgColor)
            .padding(horizontal = 7.dp, vertical = 2.dp)
    ) {
        Text(
            text = text,
            color = textColor,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold
        )
    }
}
