/*
 * Sets the app's Compose Material 3 look: a palette of named colors, a light color scheme built
 * from part of that palette, corner shapes and a type scale. AnesthesiaLedgerTheme combines the
 * three, so content placed inside it reads these values through MaterialTheme.colorScheme, shapes
 * and typography. The palette values are public, so code can also use them directly.
 */
package com.quavotro.anesthesialedger.ui.theme

import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each value is packed ARGB, with the alpha byte first; FF makes every palette color fully opaque.
 */
val ClinicalTeal = Color(0xFF0057C8)
val ClinicalTealDark = Color(0xFF00479F)
val ClinicalTealSoft = Color(0xFFEAF4FF)
val ConsumableBlue = Color(0xFF1D5FA7)
val ConsumableBlueSoft = Color(0xFFE7F0FA)
val AmberAlert = Color(0xFFF4B740)
val AmberAlertSoft = Color(0xFFFFF4D7)
val ClinicalRed = Color(0xFFD92D20)
val ClinicalBackground = Color(0xFFF5F5F7)
val ClinicalSurface = Color(0xFFFFFFFF)
val ClinicalLine = Color(0xFFE5E5EA)
val TextPrimary = Color(0xFF1D1D1F)
val TextSecondary = Color(0xFF6E6E73)
val LedgerPaper = Color(0xFFFBFBF9)
val LedgerCanvas = Color(0xFFF6F7F6)
val LedgerInk = Color(0xFF15181B)
val LedgerMuted = Color(0xFF747B82)
val LedgerRule = Color(0xFFE1E4E5)
val LedgerSelectionTeal = Color(0xFF007F7B)
val LedgerSelectionSoft = Color(0xFFF0F9F8)

/**
 * lightColorScheme has a default for every role, so roles not named here, such as
 * onSecondaryContainer or onError, keep Material's stock light values rather than taking colors
 * from this palette.
 */
private val LightColorScheme = lightColorScheme(
    primary = ClinicalTeal,
    onPrimary = Color.White,
    primaryContainer = ClinicalTealSoft,
    onPrimaryContainer = ClinicalTealDark,
    secondary = ConsumableBlue,
    onSecondary = Color.White,
    secondaryContainer = ConsumableBlueSoft,
    tertiary = AmberAlert,
    onTertiary = Color(0xFF3E2B00),
    tertiaryContainer = AmberAlertSoft,
    background = ClinicalBackground,
    onBackground = TextPrimary,
    surface = ClinicalSurface,
    onSurface = TextPrimary,
    surfaceVariant = Color(0xFFF2F2F7),
    onSurfaceVariant = TextSecondary,
    error = ClinicalRed,
    outline = ClinicalLine,
)

/**
 * small and medium share 8.dp, so components that use either size get the same corner rounding;
 * the radius grows from 4.dp to 16.dp as the size grows.
 */
private val AppShapes = Shapes(
    extraSmall = RoundedCornerShape(4.dp),
    small = RoundedCornerShape(8.dp),
    medium = RoundedCornerShape(8.dp),
    large = RoundedCornerShape(12.dp),
    extraLarge = RoundedCornerShape(16.dp)
)

/**
 * Only seven roles are overridden; the rest, such as bodySmall and labelSmall, keep Material 3's
 * default styles and font. This can make those roles look out of step with the SansSerif styles
 * here.
 */
private val AppTypography = Typography(
    displaySmall = TextStyle(
        fontSize = 30.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 36.sp
    ),
    headlineSmall = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 28.sp
    ),
    titleLarge = TextStyle(
        fontSize = 18.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 24.sp
    ),
    titleMedium = TextStyle(
        fontSize = 16.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 22.sp
    ),
    bodyLarge = TextStyle(
        fontSize = 15.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 22.sp
    ),
    bodyMedium = TextStyle(
        fontSize = 13.sp,
        fontWeight = FontWeight.Normal,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 19.sp
    ),
    labelLarge = TextStyle(
        fontSize = 14.sp,
        fontWeight = FontWeight.SemiBold,
        fontFamily = FontFamily.SansSerif,
        lineHeight = 18.sp
    )
)

@Composable
fun AnesthesiaLedgerTheme(content: @Composable () -> Unit) {
    // Only the light scheme is passed and nothing checks the system dark setting, so the app
    // always renders with light colors.
    MaterialTheme(
        colorScheme = LightColorScheme,
        shapes = AppShapes,
        typography = AppTypography,
        content = content
    )
}
