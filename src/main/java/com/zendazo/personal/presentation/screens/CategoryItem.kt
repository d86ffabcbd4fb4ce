/*
 * Holds a category's title, icon and keywords used to filter it.
 */
package com.zendazo.personal.presentation.screens

import androidx.compose.ui.graphics.vector.ImageVector

data class CategoryItem(
    val title: String,
    val icon: ImageVector,
    val filterKeywords: List<String>
)
