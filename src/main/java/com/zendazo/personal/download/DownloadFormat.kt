/*
 * Formats byte counts and rates as one-decimal megabyte text with pt-BR symbols, so the decimal
 * separator is a comma; progress text joins two sizes with a slash.
 */
package com.zendazo.personal.download

import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

private val ptBrSymbols = DecimalFormatSymbols(Locale("pt", "BR"))
private val oneDecimalFormat = DecimalFormat("0.0", ptBrSymbols)

fun formatMegabytes(bytes: Long): String {
    // Divides by 1024², e.g. 1572864 bytes gives 1.5, shown as "1,5 MB".
    val mb = bytes / (1024.0 * 1024.0)
    return "${oneDecimalFormat.format(mb)} MB"
}

fun formatBytesProgress(downloaded: Long, total: Long): String {
    val d = formatMegabytes(downloaded)
    val t = formatMegabytes(total)
    return "$d / $t"
}

fun formatSpeed(bytesPerSecond: Long): String {
    val mbps = bytesPerSecond / (1024.0 * 1024.0)
    return "${oneDecimalFormat.format(mbps)} MB/s"
}
