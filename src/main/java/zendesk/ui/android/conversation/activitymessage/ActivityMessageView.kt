/*
 * Hosts the ActivityMessage composable inside a classic FrameLayout so view-based screens can show
 * it. Callers change it through render, which replaces the stored rendering and copies its text
 * and colour into Compose state. The ComposeView created in init reads that state, so each render
 * call triggers recomposition rather than rebuilding views. The init block must stay after the
 * state fields, because Kotlin runs initializers in textual order and init reads them.
 */
package zendesk.ui.android.conversation.activitymessage

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.VisibleForTesting
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ComposeView
import androidx.core.content.ContextCompat
import zendesk.ui.android.R
import zendesk.ui.android.Renderer

/**
 * A view that shows notice texts.
 */
public class ActivityMessageView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int,
    defStyleRes: Int
) : FrameLayout(
    context,
    attrs,
    defStyleAttr,
    defStyleRes
),
    Renderer<ActivityMessageRendering> {

    public constructor(context: Context) : this(
        context = context,
        attrs = null,
        defStyleAttr = 0,
        defStyleRes = 0
    )

    public constructor(context: Context, attrs: AttributeSet?) : this(
        context = context,
        attrs = attrs,
        defStyleAttr = 0,
        defStyleRes = 0
    )

    public constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : this(
        context = context,
        attrs = attrs,
        defStyleAttr = defStyleAttr,
        defStyleRes = 0
    )

    @VisibleForTesting
    @set:VisibleForTesting
    public var rendering: ActivityMessageRendering = ActivityMessageRendering()

    /**
     * Seeded from the default rendering, an empty string; render keeps it in sync afterwards.
     */
    private val textState = mutableStateOf(rendering.state.text)

    @ColorInt
    private val defaultTextColor: Int = ContextCompat.getColor(context, R.color.default_color_on_background)

    /**
     * Starts from the theme's on-background colour, but the render call in init overwrites it with
     * the rendering's textColor.
     */
    private val colorState = mutableStateOf(Color(defaultTextColor))

    /**
     * Applies the update to the current rendering, so an identity lambda re-pushes the existing
     * state. Color(Int) reads textColor as a packed ARGB value.
     */
    override fun render(renderingUpdate: (ActivityMessageRendering) -> ActivityMessageRendering) {
        rendering = renderingUpdate.invoke(rendering)

        textState.value = rendering.state.text
        colorState.value = Color(rendering.state.textColor)
    }

    init {
        val composeView = ComposeView(context).apply {
            id = R.id.zuia_activity_message_compose_view
            layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            isFocusable = true
            // The content lambda reads both state values, so changes made by render recompose only
            // this content.
            setContent { ActivityMessage(text = textState.value, color = colorState.value) }
        }
        addView(composeView)

        // Pushes the initial rendering into the Compose state once the view is built.
        render { it }
    }
}
