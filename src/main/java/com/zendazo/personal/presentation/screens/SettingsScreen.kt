/*
 * Renders the settings page: a back arrow and title, a theme row, and a row showing the store's
 * version label. The screen keeps no state of its own. The theme row reads isLightTheme and
 * reports the requested new value through onThemeChange, and the caller must pass the updated flag
 * back in for the switch and label to change. Both the row tap and the switch give the same
 * result, which is the opposite of the current theme.
 */
package com.zendazo.personal.presentation.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zendazo.personal.R
import com.zendazo.personal.presentation.theme.textMuted

/**
 * Settings: the dark/light theme switch and the store's version. The switch is on in dark mode.
 */
@Composable
fun SettingsScreen(
    isLightTheme: Boolean,
    storeVersionLabel: String,
    onThemeChange: (Boolean) -> Unit,
    onBack: () -> Unit,
) {
    // The column fills the screen with the theme's background and puts 12.dp between the header
    // and the two cards.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Only the arrow calls onBack, and its end padding also lies inside its tap area.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                "←",
                modifier = Modifier.clickable(onClick = onBack).padding(end = 12.dp),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 22.sp,
            )
            // The title gets a no-op clickable, so it is a clickable node that does nothing.
            Text(
                stringResource(R.string.settings_title),
                modifier = Modifier.clickable(onClick = NoOpClick),
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // A tap anywhere on the card inverts the flag: with isLightTheme true it calls
        // onThemeChange(false).
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable { onThemeChange(!isLightTheme) }
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f lets the texts take the free width and pushes the switch to the end.
            Column(Modifier.weight(1f)) {
                Text(stringResource(R.string.settings_dark_mode), color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.Bold)
                Text(stringResource(R.string.settings_dark_mode_description), color = MaterialTheme.colorScheme.textMuted, fontSize = 12.sp)
                // This label names the theme currently in use, not the one a tap would switch to.
                Text(
                    stringResource(if (isLightTheme) R.string.settings_theme_light else R.string.settings_theme_dark),
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 12.sp,
                )
            }
            // Checked means dark, so the value is inverted both ways: turning the switch on gives
            // dark = true, and onThemeChange(false) asks for the light theme to be off.
            Switch(checked = !isLightTheme, onCheckedChange = { dark -> onThemeChange(!dark) })
        }
        // This card is clickable but does nothing; it only displays the version.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(MaterialTheme.colorScheme.surface)
                .clickable(onClick = NoOpClick)
                .padding(16.dp),
        ) {
            // The label takes the free width, so the version label sits at the end of the card.
            Text("Versão da loja", modifier = Modifier.weight(1f), color = MaterialTheme.colorScheme.onSurface)
            Text(storeVersionLabel, color = MaterialTheme.colorScheme.textMuted)
        }
    }
}
