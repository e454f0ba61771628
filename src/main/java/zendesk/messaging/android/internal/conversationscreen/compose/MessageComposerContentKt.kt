/*
 * Shows a message composer only while visible, keeping its text and focus in saveable state. Edits
 * update local text at once and reach onTextChanged through a 20 ms debounce, so only settled text
 * is reported. Sending forwards the text, clears the composer and marks send inactive, and a
 * second debouncer sets that flag back to true after 500 ms.
 */
package zendesk.messaging.android.internal.conversationscreen.compose

import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.delay
import zendesk.ui.compose.android.composer.MessageComposer

@Composable
internal fun MessageComposerContent(
  visible: Boolean,
  initialText: String,
  onTextChanged: (String) -> Unit,
  isEnabled: Boolean,
  isAttachButtonVisible: Boolean,
  inactiveColor: Color,
  backgroundColor: Color,
  activeColor: Color,
  onAttachButtonClicked: () -> Unit,
  onSendButtonClicked: (String) -> Unit,
  modifier: Modifier = Modifier,
) {
  // When visible is false nothing here is composed, so the saved text and focus are dropped until
  // it is shown again.
  if (visible) {
    var focusState by rememberSaveable { mutableStateOf(false) }
    var composerText by rememberSaveable { mutableStateOf(initialText) }

    // Restore the initial text if the composer is still empty
    LaunchedEffect(initialText) {
      // A new non-empty initialText fills the composer only if the user has typed nothing, so a
      // draft is never overwritten.
      if (composerText.isEmpty() && initialText.isNotEmpty()) {
        composerText = initialText
      }
    }

    var isSendButtonActive by rememberSaveable { mutableStateOf(true) }

    TypingDebouncer(text = composerText, onTextChanged = onTextChanged)
    SendButtonDebouncer(enabled = isSendButtonActive, onDebounced = { isSendButtonActive = true })

    MessageComposer(
      text = composerText,
      onTextChanged = { composerText = it },
      isEnabled = isEnabled,
      isAttachButtonVisible = isAttachButtonVisible,
      rightTextColor = when {
        // Stays inactive only while unfocused and empty; focus or any text switches to
        // activeColor.
        !focusState && composerText.isEmpty() -> inactiveColor
        else -> activeColor
      },
      rightContainerColor = inactiveColor,
      rightContentColor = inactiveColor,
      leftTextColor = inactiveColor,
      leftContainerColor = inactiveColor,
      onAttachButtonClicked = { onAttachButtonClicked() },
      onSendButtonClicked = {
        onSendButtonClicked(it)
        composerText = ""
        isSendButtonActive = false
      },
      onFocusChanged = { focused ->
        focusState = focused
      },
      modifier = modifier
        .background(backgroundColor)
    )
  }
}

@Composable
private fun SendButtonDebouncer(
  enabled: Boolean,
  onDebounced: () -> Unit,
  delayMillis: Long = 500,
) {
  val currentOnDebounced by rememberUpdatedState(onDebounced)

  // Keyed on enabled: only a change to false waits delayMillis and then calls back, and flipping
  // enabled again first cancels that wait.
  LaunchedEffect(enabled) {
    if (!enabled) {
      delay(delayMillis)
      currentOnDebounced()
    }
  }
}

@Composable
private fun TypingDebouncer(
  text: String,
  onTextChanged: (String) -> Unit,
  delayMillis: Long = 20,
) {
  // rememberUpdatedState lets the running effect call the newest callback without restarting the
  // delay.
  val currentOnTextChanged by rememberUpdatedState(onTextChanged)

  // Each new text cancels the pending effect, so typing "a" then "ab" within 20 ms reports only
  // "ab".
  LaunchedEffect(text) {
    delay(delayMillis)
    currentOnTextChanged(text)
  }
}
