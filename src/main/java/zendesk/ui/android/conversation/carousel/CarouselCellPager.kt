/*
 * Renders carousel cells in a horizontal pager whose height is fixed to the tallest cell.
 * CarouselCellPager wraps each cell's content in movable content keyed by its data and hands that
 * map to CarouselSubcomposeLayout. That layout first measures every cell, with the first one
 * narrower to leave room for the avatar, to find a shared height in pixels, and then composes the
 * pager at that height. The first page puts an avatar beside its cell and uses offsetLayout to
 * widen the cell leftward, while later pages show only the cell. Previous and next buttons sit
 * over the pager and share one FocusRequester with the currently announced page.
 */
package zendesk.ui.android.conversation.carousel

import android.net.Uri
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.movableContentOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.isTraversalGroup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.semantics.traversalIndex
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.ImmutableMap
import kotlinx.collections.immutable.toImmutableMap
import zendesk.ui.android.R
import zendesk.ui.android.conversation.avatar.Avatar
import zendesk.ui.android.conversation.avatar.AvatarImageState

/**
 * Drives the pager with one cell composable per CarouselCellData subtype, each a fixed 170dp wide
 * with a test tag and no-op selection callbacks; any other subtype falls to the empty else branch
 * and draws nothing on its page.
 */
@Composable
@Suppress("LongMethod")
private fun CarouselCellPagerPreviewContent(carouselCellList: ImmutableList<CarouselCellData>) {
    // Colors come from the current MaterialTheme, so the navigation buttons follow whichever color
    // scheme wraps the preview.
    val theme = MaterialTheme.colorScheme
    // With showAvatar false, AvatarContainer still reserves its padded box on the first page but
    // never draws the Avatar, so the avatarState passed here is not shown.
    CarouselCellPager(
        cellData = carouselCellList,
        primaryColor = theme.primary,
        onPrimaryColor = theme.onPrimary,
        avatarState =
        AvatarImageState(
            imageUri = Uri.parse(
                "https://images.example/assets/uploads/cockatiel.jpg"
            )
        ),
        showAvatar = false,
        content = { carouselCell ->
            when (carouselCell) {
                is CarouselCellData.ImageCarouselCellData ->
                    ImageCarouselCell(
                        title = carouselCell.title,
                        description = carouselCell.description,
                        imageState = carouselCell.imageContent,
                        selected = carouselCell.isSelectable
                            .and(carouselCell.selected),
                        onSelect = {},
                        modifier = Modifier.width(170.dp)
                            .testTag("ZUIImageCell")
                    )

                is CarouselCellData.TextCarouselCellData ->
                    TextCarouselCell(
                        title = carouselCell.title,
                        description = carouselCell.description,
                        selected = carouselCell.isSelectable.and(carouselCell.selected),
                        onSelect = {},
                        modifier = Modifier.width(170.dp)
                            .testTag("ZUITextCell")
                    )

                is CarouselCellData.MediaGalleryCarouselCellData ->
                    MediaGalleryCarouselCell(
                        title = carouselCell.title,
                        description = carouselCell.description,
                        mediaList = carouselCell.mediaCarouselContentData,
                        authenticatedMediaImageLoader =
                        CarouselContentDataMediaImageLoader(
                            context = LocalContext.current,
                            authenticated = false,
                            coilImageLoader = LocalShadowImageLoader.current,
                            carouselContentBearerToken = {
                                "Bearer very but not really not very long string to test the" +
                                    " scrollability of the carousel".repeat(6)
                            },
                            carouselContentDataHeaders = mapOf("ZeuhlHeaderKey" to "ZeuhlHeaderValue")
                        ),
                        selected = carouselCell.isSelectable.and(carouselCell.selected),
                        onSelect = {},
                        modifier = Modifier.width(170.dp)
                            .testTag("ZUIMediaGalleryCell"),
                        mediaItemContent =
                        { cell, modifier ->
                            MediaCell(
                                cell = cell,
                                modifier = modifier,
                                authenticatedMediaImageLoader =
                                CarouselContentDataMediaImageLoader(
                                    context = LocalContext.current,
                                    authenticated = false,
                                    coilImageLoader = LocalShadowImageLoader.current,
                                    carouselContentBearerToken = {
                                        "Bearer very but not really not very long string to test the" +
                                            " scrollability of the carousel".repeat(6)
                                    },
                                    carouselContentDataHeaders = mapOf("ZeuhlHeaderKey" to "ZeuhlHeaderValue")
                                )
                            )
                        }
                    )

                is CarouselCellData.ListCarouselCellData ->
                    ListCarouselCell(
                        title = carouselCell.title,
                        description = carouselCell.description,
                        selected = carouselCell.isSelectable.and(carouselCell.selected),
                        onSelect = {},
                        modifier = Modifier.width(170.dp)
                            .testTag("ZUIListCell"),
                        options = carouselCell
                            .options
                            .map { option ->
                                CarouselOption(
                                    id = option.id,
                                    label = option.label,
                                    isSelectable = option.isSelectable,
                                    selected = option.selected,
                                    isPostbackAllowed = option.isPostbackAllowed,
                                    actionData = option.actionData
                                )
                            },
                        isProcessingOptionUpdates = false,
                        onContentOptionSelected = { }
                    )

                is CarouselCellData.FormCarouselCellData ->
                    FormCarouselCell(
                        title = carouselCell.title,
                        description = carouselCell.description,
                        selected = carouselCell.isSelectable.and(carouselCell.selected),
                        onSelect = {},
                        formLabel = carouselCell.formLabel,
                        options = carouselCell
                            .options
                            .map { option ->
                                CarouselOption(
                                    id = option.id,
                                    label = option.label,
                                    isSelectable = option.isSelectable,
                                    selected = option.selected,
                                    isPostbackAllowed = option.isPostbackAllowed,
                                    actionData = option.actionData
                                )
                            },
                        isProcessingOptionUpdates = false,
                        onContentOptionSelected = { _, _, _, _, _ -> },
                        modifier = Modifier.width(170.dp)
                            .testTag("ZUIFormCell"),
                        loadFlow = carouselCell.loadFlow
                    )

                else -> {}
            }
        }
    )
}

/**
 * The content lambda is invoked through the per-item movable content built below, not directly per
 * page. primaryColor and onPrimaryColor are used only by the navigation buttons, and avatarState
 * only when showAvatar is true.
 */
@Composable
@Suppress("LongMethod")
public fun CarouselCellPager(
    cellData: ImmutableList<CarouselCellData>,
    primaryColor: Color,
    onPrimaryColor: Color,
    modifier: Modifier = Modifier,
    avatarState: AvatarImageState? = null,
    showAvatar: Boolean = true,
    content: @Composable (CarouselCellData) -> Unit
) {
    // The page count is read from cellData.size through a lambda, so the pager pages map
    // one-to-one onto list indices.
    val pagerState =
        rememberPagerState(
            pageCount = { cellData.size }
        )

    // This single padding value serves three roles: pager contentPadding, the width taken twice
    // from each page when measuring, and the shift applied to the avatar and first cell.
    val horizontalPadding = dimensionResource(R.dimen.zuia_carousel_cell_pager_padding)
    // The same FocusRequester goes to applyFocusGroup on the announced page and to
    // navigateToCarouselPage from the buttons, linking button presses to the page that holds
    // focus.
    val focusRequester = remember { FocusRequester() }

    // The map is rebuilt only when cellData changes. With associateWith, items that are equal
    // collapse into one key, so duplicate data entries share a single movable content wrapper.
    val carouselCellContentMap =
        remember(cellData) {
            cellData
                .associateWith { data ->
                    movableContentOf {
                        // Each wrapper captures its own data item, so invoking the map entry needs
                        // no arguments.
                        content(data)
                    }
                }
        }

    // Marking the pager as a traversal group keeps the traversalIndex values on the navigation
    // buttons ordered relative to the pages inside it.
    val pagerModifier =
        modifier
            .semantics { isTraversalGroup = true }

    // The trailing lambda runs only after every cell has been measured, and it receives the
    // resulting shared height in pixels.
    CarouselSubcomposeLayout(
        carouselList = cellData,
        avatarSize = dimensionResource(R.dimen.zuia_conversation_cell_avatar_image_size),
        horizontalPadding = horizontalPadding,
        minPagerHeight = dimensionResource(R.dimen.zuia_carousel_height),
        carouselCellContentMap = carouselCellContentMap.toImmutableMap(),
        modifier = pagerModifier
    ) { sharedHeightPx ->
        Box(Modifier.testTag("ZUICarouselCellPagerTestTag")) {
            // The pager height is forced to sharedHeightPx converted to dp, so short cells get the
            // same page height as the tallest one.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(with(LocalDensity.current) { sharedHeightPx.toDp() }),
                contentPadding = PaddingValues(horizontal = horizontalPadding),
                pageSpacing = dimensionResource(R.dimen.zuia_horizontal_spacing_xsmall)
            ) { page ->
                val pageCellData = cellData.getOrNull(page)
                // Only page 0 gets the Row with the avatar, matching the narrower constraints used
                // for index 0 during measurement.
                val isFirstPage = page == 0
                // Only the page equal to pagerState.currentPage counts as announced. That flag
                // drives both the focus group and clearSemanticsIf below.
                val isAnnouncedPage = page == pagerState.currentPage
                // Page indices are zero-based, so the label gets page + 1. For example, page index
                // 2 in a five-item list passes 3 and 5.
                val pageAccessibilityLabel =
                    stringResource(
                        id = R.string.zuia_accessibility_carousel_state_label,
                        page + 1,
                        cellData.size
                    )

                // The order matters. Merging descendants turns the cell into one accessibility
                // node that carries the position label as its state description, and focusable at
                // the end makes that node reachable by focus.
                val pageModifier =
                    Modifier
                        .fillMaxSize()
                        .applyFocusGroup(isAnnouncedPage, focusRequester)
                        .clearSemanticsIf(isAnnouncedPage)
                        .semantics(mergeDescendants = true) {
                            stateDescription = pageAccessibilityLabel
                        }
                        .focusable()

                if (isFirstPage) {
                    Row(
                        modifier = Modifier,
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        // A negative offset moves the avatar left into the pager's content padding
                        // by one padding width. Offset only shifts drawing, so the avatar still
                        // takes its normal width in the Row.
                        AvatarContainer(showAvatar, avatarState, -horizontalPadding)
                        // weight(1f) gives the cell the rest of the Row, and offsetLayout then
                        // widens it by the padding and places it that far left. With 16dp padding,
                        // the cell is measured 16dp wider and drawn from -16dp, so its right edge
                        // stays put while its left edge follows the shifted avatar.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .offsetLayout(horizontalPadding)
                                .then(
                                    pageModifier
                                )
                        ) {
                            // getOrNull and the nullable map lookup mean an index outside the
                            // list, or data missing from the map, renders an empty page instead of
                            // failing.
                            pageCellData?.let { data ->
                                carouselCellContentMap[data]?.invoke()
                            }
                        }
                    }
                } else {
                    // Pages after the first have no avatar, so the page modifier applies straight
                    // to the cell's Box.
                    Box(pageModifier) {
                        pageCellData?.let { data ->
                            carouselCellContentMap[data]?.invoke()
                        }
                    }
                }
            }
            // The buttons are declared after the pager inside the same Box, so they draw on top of
            // it and can use BoxScope alignment.
            CarouselNavigationButtons(pagerState, primaryColor, onPrimaryColor, focusRequester)
        }
    }
}

/**
 * Measures in two passes: every cell is subcomposed and measured to find the shared height, then
 * the pager slot is composed with that height.
 */
@Composable
private fun CarouselSubcomposeLayout(
    carouselList: ImmutableList<CarouselCellData>,
    avatarSize: Dp,
    horizontalPadding: Dp,
    minPagerHeight: Dp,
    carouselCellContentMap: ImmutableMap<CarouselCellData, @Composable () -> Unit>,
    modifier: Modifier = Modifier,
    content: @Composable (Int) -> Unit
) {
    // Page width is the incoming max width minus the padding on both sides. For example, 1080px at
    // density 3 with 16dp padding gives 1080 - 96 = 984px per page, and a 40dp avatar leaves 864px
    // for the first page.
    SubcomposeLayout(
        modifier = modifier.fillMaxWidth(),
        measurePolicy = { constraints ->
            val sidePadPx = horizontalPadding.roundToPx() * 2
            val pageWidthPx = constraints.maxWidth - sidePadPx

            val pageConstraints =
                constraints.copy(
                    minWidth = 0,
                    maxWidth = pageWidthPx,
                    minHeight = 0,
                    maxHeight = Constraints.Infinity
                )

            // The first page also holds the avatar, so it gets that much less width.
            val firstPageConstraints = pageConstraints.copy(maxWidth = pageWidthPx - avatarSize.roundToPx())

            val maxHeightPerPage: Int? =
                carouselList.mapIndexed { index, data ->
                    subcompose("measure_${data.hashCode()}") {
                        // Each cell gets its own measuring slot keyed by its data's hashCode. It
                        // reuses the same movable content that the pager pages invoke.
                        carouselCellContentMap[data]?.invoke()
                    }.map {
                        // Index 0 uses the avatar-reduced width, and all cells get an unbounded
                        // max height so their natural height is measured. A slot with no layout
                        // nodes counts as 0.
                        it.measure(
                            if (index == 0) firstPageConstraints else pageConstraints
                        )
                    }
                        .maxOfOrNull { it.height } ?: 0
                }.maxOrNull()

            val sharedHeightPx = maxHeightPerPage ?: minPagerHeight.roundToPx()

            val pagerPlaceable =
                subcompose("carousel") {
                    // sharedHeightPx is the largest cell height. Since each cell yields a number
                    // (0 when empty), minPagerHeight is used only when carouselList itself is
                    // empty. For example, heights 300, 420 and 0 give 420.
                    content(sharedHeightPx)
                }.map {
                    // The pager slot gets the full incoming constraints, not page constraints,
                    // because the pager applies its own content padding.
                    it.measure(constraints)
                }

            val totalHeight =
                pagerPlaceable.sumOf {
                    // The layout height is the sum of all placeables in the pager slot, which here
                    // is the single test-tagged Box.
                    it.height
                }
            layout(constraints.maxWidth, totalHeight) {
                // Placeables are stacked top to bottom starting at y = 0, each placed at x = 0
                // across the full max width.
                var y = 0
                pagerPlaceable.forEach { placeable ->
                    placeable.placeRelative(0, y)
                    y += placeable.height
                }
            }
        }
    )
}

/**
 * The padded, fixed-size box is always laid out, even when showAvatar is false, so the first page
 * keeps the same spacing either way. The Dp parameter is an x offset, not a Modifier.
 */
@Composable
private fun AvatarContainer(
    showAvatar: Boolean,
    avatarState: AvatarImageState?,
    avatarOffsetModifier: Dp
) {
    Box(
        modifier = Modifier
            .offset(x = avatarOffsetModifier)
            .padding(
                start = dimensionResource(R.dimen.zuia_carousel_avatar_padding_start),
                end = dimensionResource(R.dimen.zuia_carousel_avatar_padding_end)
            )
            .size(dimensionResource(R.dimen.zuia_avatar_image_size))
    ) {
        // A missing avatarState or uri is passed as an empty string alongside a default drawable
        // resource id.
        if (showAvatar) {
            Avatar(
                iconUrl = avatarState?.imageUri?.toString() ?: "",
                drawableResId = R.drawable.zuia_conversation_avatar_default,
                shape = CircleShape
            )
        }
    }
}

/**
 * Widens the measured content by horizontalPadding and shifts it left by the same amount, while
 * reporting only the incoming max width to the parent. The extra width therefore spills to the
 * left without changing the parent's layout.
 */
private fun Modifier.offsetLayout(horizontalPadding: Dp) =
    layout { measurable, constraints ->
        val horizontalOffsetPx = horizontalPadding.roundToPx()
        // Only the max width grows. The min width and height constraints pass through unchanged.
        val placeable =
            measurable.measure(
                constraints.copy(maxWidth = constraints.maxWidth + horizontalOffsetPx)
            )
        layout(constraints.maxWidth, placeable.height) {
            // placeRelative mirrors the negative offset in right-to-left layouts, so the spill
            // goes toward the start side.
            placeable.placeRelative(-horizontalOffsetPx, 0)
        }
    }

/**
 * Declared on BoxScope so the buttons can align to the start and end edges of the pager's Box.
 */
@Composable
private fun BoxScope.CarouselNavigationButtons(
    pagerState: PagerState,
    primaryColor: Color,
    onPrimaryColor: Color,
    focusRequester: FocusRequester
) {
    // The scope is tied to this composition and is passed into navigateToCarouselPage for each
    // click.
    val scope = rememberCoroutineScope()

    // The previous button appears only when the current page is past the first one.
    if (pagerState.currentPage > 0) {
        val onPreviousClicked =
            {
                navigateToCarouselPage(scope, pagerState, pagerState.currentPage - 1, focusRequester)
            }

        // traversalIndex -1 puts this button before the pages, whose default is 0, in
        // accessibility traversal within the pager's traversal group.
        CarouselNavigationButton(
            circleColor = primaryColor,
            iconTint = onPrimaryColor,
            icon = ImageVector.vectorResource(id = R.drawable.zuia_ic_carousel_prev_arrow),
            contentDescription = stringResource(R.string.zuia_previous_carousel_button_accessibility_label),
            onClick = onPreviousClicked,
            testTag = "ZUICarouselCellPagerPreviousButtonTestTag",
            modifier =
            Modifier
                .align(Alignment.CenterStart)
                .semantics { traversalIndex = -1f }
        )
    }
    // The next button appears only before the last page. With one page, or none (where pageCount -
    // 1 is -1), neither button shows.
    if (pagerState.currentPage < pagerState.pageCount - 1) {
        val onNextClicked =
            {
                navigateToCarouselPage(scope, pagerState, pagerState.currentPage + 1, focusRequester)
            }

        // traversalIndex 1 puts the next button after the page content in accessibility traversal.
        CarouselNavigationButton(
            icon = ImageVector.vectorResource(id = R.drawable.zuia_ic_carousel_next_arrow),
            circleColor = primaryColor,
            iconTint = onPrimaryColor,
            onClick = onNextClicked,
            contentDescription = stringResource(R.string.zuia_next_carousel_button_accessibility_label),
            testTag = "ZUICarouselCellPagerNextButtonTestTag",
            modifier =
            Modifier
                .align(Alignment.CenterEnd)
                .semantics { traversalIndex = 1f }
        )
    }
}
