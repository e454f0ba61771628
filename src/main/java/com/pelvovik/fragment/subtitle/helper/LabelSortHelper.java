/*
 * Turns a list of text style ranges that may overlap into ranges that do not, with later list
 * entries winning over earlier ones. removeOverlaps walks the list from the end, keeps the last
 * style whole, and trims each earlier style to the pieces not yet claimed, found by
 * computeFreeRanges, which falls back to collectGaps for partial overlaps. Extra pieces beyond the
 * first become copies of the style. Styles are changed in place through setStart and setEnd, and
 * the result is reversed so earlier input styles come first again.
 */
package com.pelvovik.fragment.subtitle.helper;

import com.alvaza.models.caption.CaptionTextStyle;

import java.util.Objects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LabelSortHelper {

    /**
     * Ranges behave as start-inclusive and end-exclusive: the overlap test in collectGaps lets
     * [0,10] and [10,20] touch without overlapping. As a non-static inner class it can only be
     * built from an instance of the helper.
     */
    public class Item {
        public int start;
        public int end;

        public Item(int start, int end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Returns the first style whose bounds both match, or null; removeOverlaps uses it to drop an
     * earlier style that exactly repeats a kept one.
     */
    public static CaptionTextStyle findExactStyle(List<CaptionTextStyle> styles, int start, int end) {
        for (CaptionTextStyle s : styles) {
            if (s.getStart() == start && s.getEnd() == end) {
                return s;
            }
        }
        return null;
    }

    /**
     * True only when a single style spans all of [start,end]; a range covered jointly by two
     * adjacent styles returns false here and ends up with no gaps in collectGaps.
     */
    public final boolean isCovered(List<CaptionTextStyle> styles, int start, int end) {
        for (CaptionTextStyle s : styles) {
            if (s.getStart() <= start && end <= s.getEnd()) {
                return true;
            }
        }
        return false;
    }

    public List<CaptionTextStyle> removeOverlaps(List<CaptionTextStyle> styles) {
        if (styles == null || styles.isEmpty()) {
            // Null or empty input yields null, not an empty list, so callers must check for null.
            return null;
        }
        int size = styles.size();
        for (int i = 0; i < size; i++) {
            Objects.toString(styles.get(i));
        }

        List<CaptionTextStyle> result = new ArrayList<>();
        // The last style is kept unchanged and takes priority over every earlier style it
        // overlaps.
        result.add(styles.get(size - 1));

        for (int i = size - 2; i >= 0; i--) {
            CaptionTextStyle style = styles.get(i);
            int start = style.getStart();
            int end = style.getEnd();
            CaptionTextStyle existed = findExactStyle(result, start, end);

            if (existed != null) {
                continue;
            }
            List<Item> free = computeFreeRanges(result, start, end);
            // Null means one kept style covers the range; empty means several cover it together.
            // Either way this style is dropped.
            if (free == null || free.isEmpty()) {
                style.toString();
                result.toString();
                continue;
            }

            Item first = free.get(0);
            // The original object takes the first free piece, so the caller's style objects get
            // new bounds.
            style.setStart(first.start);
            style.setEnd(first.end);
            result.add(style);

            if (free.size() > 1) {
                // E.g. kept [5,8] and style [0,12] give [0,5] on the style itself and a copy for
                // [8,12].
                for (int j = 1; j < free.size(); j++) {
                    Item seg = free.get(j);
                    CaptionTextStyle copy = style.copy();
                    copy.setStart(seg.start);
                    copy.setEnd(seg.end);
                    result.add(copy);
                }
            }
        }
        int n = result.size();
        List<CaptionTextStyle> reversed = new ArrayList<>();
        // Reversing puts earlier input styles ahead of later ones; each copy lands before the
        // piece it was copied from.
        for (int i = result.size() - 1; i >= 0; i--) {
            reversed.add(result.get(i));
        }
        for (int i = 0; i < n; i++) {
            Objects.toString(reversed.get(i));
        }
        return reversed;
    }

    public final List<Item> computeFreeRanges(
            List<CaptionTextStyle> existing, int start, int end) {
        List<Item> freeList = new ArrayList<>();

        // With nothing kept yet, the whole range is free.
        if (existing.isEmpty()) {
            freeList.add(new Item(start, end));
            return freeList;
        }

        if (isCovered(existing, start, end)) {
            return null;
        }
        int minStart = getMinStart(existing);
        int maxEnd = getMaxEnd(existing);
        // Fast path for a range lying wholly before the earliest start or after the latest end;
        // touching counts as outside, e.g. [20,30] against kept [10,20].
        if (start >= maxEnd || end <= minStart) {
            freeList.add(new Item(start, end));
            return freeList;
        }
        collectGaps(existing, start, end, freeList, minStart, maxEnd);
        return freeList;
    }

    /**
     * Needs a non-empty list, since get(0) throws otherwise; computeFreeRanges checks isEmpty
     * before calling.
     */
    public final int getMinStart(List<CaptionTextStyle> styles) {
        int min = styles.get(0).getStart();
        int size = styles.size();
        for (int i = 1; i < size; i++) {
            int s = styles.get(i).getStart();
            min = Math.min(min, s);
        }
        return min;
    }

    public final int getMaxEnd(List<CaptionTextStyle> styles) {
        int max = styles.get(0).getEnd();
        int size = styles.size();
        for (int i = 1; i < size; i++) {
            int e = styles.get(i).getEnd();
            max = Math.max(max, e);
        }
        return max;
    }


    /**
     * 收集新区间与已有区间 之间插入但未被占用的子区间
     */
    public final void collectGaps(
            List<CaptionTextStyle> existing,
            int start, int end,
            List<Item> freeList,
            int minStart, int maxEnd) {

        // Example: existing [10,20] and new [5,15] give the free piece [5,10].
        // New [0,30] gives [0,10] and [20,30].
        List<Item> taken = new ArrayList<>();
        // Only ranges that strictly overlap [start,end] are gathered; ranges that merely touch an
        // end are left out.
        for (CaptionTextStyle e : existing) {
            if (e.getStart() < end && start < e.getEnd()) {
                taken.add(new Item(e.getStart(), e.getEnd()));
            }
        }
        Collections.sort(taken, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return Integer.compare(a.start, b.start);
            }
        });
        // Sweeps left to right with currentStart as the first uncovered position; each gap before
        // a taken range becomes a free piece, clipped to end. E.g. kept [10,20] and [15,25]
        // against [5,30] give [5,10] and then [25,30].
        int currentStart = start;
        for (Item t : taken) {
            if (t.start > currentStart) {
                freeList.add(new Item(currentStart, Math.min(t.start, end)));
            }
            // Taking the max stops a nested range, such as [12,14] inside [10,20], from moving the
            // cursor back.
            currentStart = Math.max(currentStart, t.end);
            if (currentStart >= end) {
                break;
            }
        }
        // Whatever lies past the last taken range up to end is free.
        if (currentStart < end) {
            freeList.add(new Item(currentStart, end));
        }
    }
}
