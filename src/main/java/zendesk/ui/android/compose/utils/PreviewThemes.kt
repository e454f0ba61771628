/*
 * A multipreview annotation: a composable marked with it renders in light mode, in dark mode, in
 * an Arabic right-to-left locale and at double font scale.
 */
package zendesk.ui.android.compose.utils

import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import androidx.compose.ui.tooling.preview.Preview

@Preview(name = "Light Theme", uiMode = UI_MODE_NIGHT_NO)
@Preview(name = "Dark Theme", uiMode = UI_MODE_NIGHT_YES)
@Preview(name = "Rtl", locale = "ar")
@Preview(name = "Large Font", fontScale = 2f)
internal annotation class PreviewThemes {
    companion object
}
