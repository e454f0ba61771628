/*
 * Builds sample Compose content that shows message text in three layouts: start-aligned,
 * end-aligned, and with HTML markup. Each lambda property calls a private or public preview
 * function. That function reads the theme's onBackground color for both text and links, wraps the
 * result in a Surface, and passes the colors to a content function. Each content function stacks
 * renderMessageText calls in a padded Column, with small spacers between them. The content
 * functions can also be called directly with explicit colors, which skips the theme lookup and the
 * Surface.
 */
package zendesk.ui.android.conversation.textcell

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * The rule is silenced because every renderMessageText call below passes an empty `{}` lambda as
 * its last argument.
 */
@Suppress("EmptyFunctionBlock")
internal object ComposableSingletons {

    /**
     * Because this is a property of an object, the lambda is created once when the object
     * initializes, and each read returns that same instance. It is the only way to reach the
     * private startAlignedPreview from outside.
     */
    val startAlignedPreviewLambda: @Composable (() -> Unit) = @Composable {
        startAlignedPreview()
    }

    /**
     * Gives outside code a way to reach the private endAlignedPreview. Like the other lambdas, it
     * is created once and reused on every read.
     */
    val endAlignedPreviewLambda: @Composable (() -> Unit) = @Composable {
        endAlignedPreview()
    }

    /**
     * Wraps markdownPreview in a stored lambda so it matches the other two entries.
     * markdownPreview itself is also public and can be called directly.
     */
    val markdownPreviewLambda: @Composable (() -> Unit) = @Composable {
        markdownPreview()
    }

    /**
     * Must run inside a composition that provides a MaterialTheme, because it reads colorScheme
     * from it.
     */
    @Composable
    private fun startAlignedPreview() {
        // Text and link colors both come from onBackground, so links in this preview are not set
        // apart by color.
        val textColor = MaterialTheme.colorScheme.onBackground
        val linkColor = MaterialTheme.colorScheme.onBackground

        // Surface paints the theme's default surface color behind the column and sets the content
        // color for its children.
        Surface {
            startAlignedContent(textColor, linkColor)
        }
    }

    /**
     * Uses the caller's colors as given. Every message passes an empty second string, false, and
     * an empty lambda, so only the first string changes from row to row.
     */
    @Composable
    fun startAlignedContent(textColor: Color, linkColor: Color) {
        // With Alignment.Start, any message narrower than the widest row sits against the start
        // edge. The 2.dp padding is added around the whole stack.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(2.dp),
        ) {
            // The rows cover a single symbol, an escaped character, a sentence containing a URL,
            // an email address and a phone number, and three short stacked messages.
            renderMessageText(
                "%",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            // A Spacer with no size plus 1.dp padding on each side measures 2dp by 2dp. That puts
            // a 2dp gap between consecutive messages.
            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "\uD83D\uDE00",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Here's a clickable URL: https://www.google.com, a clickable email asd@asd.com, and a clickable phone number +1234567890",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Top Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Middle Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Bottom Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )
        }
    }

    /**
     * Mirrors startAlignedPreview but calls endAlignedContent, using the same onBackground color
     * for both text and links.
     */
    @Composable
    private fun endAlignedPreview() {
        val textColor = MaterialTheme.colorScheme.onBackground
        val linkColor = MaterialTheme.colorScheme.onBackground
        Surface {
            endAlignedContent(textColor, linkColor)
        }
    }

    /**
     * Passes the same six messages and arguments as startAlignedContent. The layout differs only
     * in its end alignment and in one extra spacer after the last row.
     */
    @Composable
    fun endAlignedContent(textColor: Color, linkColor: Color) {
        // Alignment.End pushes each message narrower than the widest row against the end edge of
        // the column.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.End,
            modifier = Modifier.padding(2.dp),
        ) {
            renderMessageText(
                "%",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "\uD83D\uDE00",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Here's a clickable URL: https://www.google.com, a clickable email asd@asd.com, and a clickable phone number +1234567890",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Top Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Middle Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            renderMessageText(
                "Bottom Message",
                "",
                textColor,
                linkColor,
                false,
                {},
            )

            // This trailing spacer adds 2dp below "Bottom Message". startAlignedContent has no
            // such gap.
            Spacer(modifier = Modifier.padding(1.dp))
        }
    }

    /**
     * Unlike the other two preview functions, this one is public. It must still run under a
     * MaterialTheme to read colorScheme.
     */
    @Composable
    fun markdownPreview() {
        val textColor = MaterialTheme.colorScheme.onBackground
        val linkColor = MaterialTheme.colorScheme.onBackground

        Surface {
            markdownContent(textColor, linkColor)
        }
    }

    /**
     * This is the only content function that fills the second argument of renderMessageText with
     * HTML. The first string varies across rows and is empty in the first call.
     */
    @Composable
    fun markdownContent(textColor: Color, linkColor: Color) {
        // Uses start alignment with the same 2.dp padding as startAlignedContent, so only the
        // message arguments differ between the two.
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            modifier = Modifier.padding(2.dp),
        ) {
            // The first string is empty here, while the markup string holds headings, anchor tags
            // without href (one wrapping nested bold and italic), and a paragraph with strong, em,
            // u and s tags.
            renderMessageText(
                "",
                "\n    <h1>This is a Heading 1</h1>\n    <h2>This is a Heading 2</h2>\n    <h3>This is a Heading 3</h3>\n    <a><b><i>link</i></b></a>\n    <a>link</a>\n    <p>\n        This is <strong>bold</strong> text,\n        <em>italic</em> text, and\n        <u>underlined</u> text.\n        Here is some <s>strikethrough</s> text.\n    </p>\n",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            // Pairs the escaped-character text with an ordered list of five items under an h3
            // heading.
            renderMessageText(
                "\uD83D\uDE00",
                "\n         <h3>Numbered List</h3>\n         <ol>\n            <li>Gather your ingredients.</li>\n            <li>Spread butter on the bread.</li>\n            <li>Add your choice of fillings.</li>\n            <li>Top with another slice of bread.</li>\n            <li>Cut the sandwich in half.</li>\n           </ol>\n        ",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            // Pairs the sentence containing a URL, an email address and a phone number with an
            // unordered list of five items.
            renderMessageText(
                "Here's a clickable URL: https://www.google.com, a clickable email asd@asd.com, and a clickable phone number +1234567890",
                "\n            <h3>Bullet Point List</h3>\n            <ul>\n                <li>Chips</li>\n                <li>Chocolate</li>\n                <li>Fruit</li>\n                <li>Nuts</li>\n                <li>Popcorn</li>\n            </ul>\n        ",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            // The first example nests unordered lists five levels deep. The second alternates ul
            // and ol down to a sixth level, with second items at several depths, which exercises
            // mixed list nesting.
            renderMessageText(
                "Top Message",
                "\n            <h2>Nested List</h2>\n            <h3>Example 1</h3>\n           <ul>\n                <li>Layer 1\n                    <ul>\n                        <li>Layer 2\n                            <ul>\n                                <li>Layer 3\n                                    <ul>\n                                        <li>Layer 4\n                                            <ul>\n                                                <li>Layer 5 - Item 1</li>\n                                                <li>Layer 5 - Item 2</li>\n                                            </ul>\n                                        </li>\n                                    </ul>\n                                </li>\n                                <li>Layer 3 - Item 2</li>\n                            </ul>\n                        </li>\n                        <li>Layer 2 - Item 2</li>\n                    </ul>\n                </li>\n                <li>Layer 1 - Item 2</li>\n            </ul>\n            <h3>Example 2</h3>\n            <ul>\n                <li>Layer 1\n                    <ol>\n                        <li>Layer 2\n                            <ul>\n                                <li>Layer 3\n                                    <ol>\n                                        <li>Layer 4\n                                            <ul>\n                                                <li>Layer 5 - Item 1</li>\n                                                <li>Layer 5 - Item 2\n                                                    <ul>\n                                                        <li>Layer 6 - Bullet Item 1</li>\n                                                        <li>Layer 6 - Bullet Item 2</li>\n                                                    </ul>\n                                                </li>\n                                            </ul>\n                                        </li>\n                                        <li>Layer 4 - Item 2</li>\n                                    </ol>\n                                </li>\n                                <li>Layer 3 - Item 2</li>\n                            </ul>\n                        </li>\n                        <li>Layer 2 - Item 2</li>\n                    </ol>\n                </li>\n                <li>Layer 1 - Item 2</li>\n            </ul>\n        ",
                textColor,
                linkColor,
                false,
                {},
            )

            Spacer(modifier = Modifier.padding(1.dp))
            // The markup is a code element holding a multi-line Kotlin snippet. Its leading spaces
            // and blank lines appear literally in the string.
            renderMessageText(
                "Middle Message",
                "\n    <code>\n    fun greet() {\n        println(\"Hello, Kotlin!\")\n\n        for (i in 1..3) {\n            println(\"Loop iteration: \" + i)\n        }\n\n        if (true) {\n            println(\"Indented block inside if statement\")\n        }\n\n        println(\"End of greet\")\n    }\n\n    greet()\n    </code>\n",
                textColor,
                linkColor,
                false,
                {},
            )
        }
    }
}
