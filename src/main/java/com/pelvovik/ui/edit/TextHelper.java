package com.pelvovik.ui.edit;

import android.graphics.Paint;
import android.text.TextPaint;

import java.util.Vector;

class TextHelper {
	public static float getTextHeight(TextPaint textPaint) {
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		return fontMetrics.bottom - fontMetrics.top;
	}

	/**
	 * Breaks at '\n' and before any character, other than the first of a line, that would push
	 * the rounded-up pixel width past width. It stops once as many lines as fit in height are
	 * collected.
	 */
	public static Vector wrapText(TextPaint textPaint, String text, float height, float width) {
		Vector lines = new Vector();

		int maxLineNum = (int) ((float)height / getTextHeight(textPaint));

		int lineWidth = 0;
		int length = text.length();

		float[] charWidth = new float[1];
		int lineStart = 0;
		int lineNum = 0;
		for (int i = 0; i < length; i++) {
			char tmp_char = text.charAt(i);
			textPaint.getTextWidths(String.valueOf(tmp_char), charWidth);
			if (tmp_char == '\n') {
				lineNum++;
				lines.addElement(text.substring(lineStart, i));
				lineStart = i + 1;
				lineWidth = 0;
			} else {
				lineWidth += (int) Math.ceil(charWidth[0]);
				if (lineWidth > width && i > lineStart) {
					lineNum++;
					lines.addElement(text.substring(lineStart, i));
					lineStart = i;
					lineWidth = 0;
					// The overflowing character is examined again as the first character of the
					// new line.
					i--;
				} else {
					if (i == length - 1) {
						lineNum++;
						lines.addElement(text.substring(lineStart, length));
					}
				}
			}
			if(lineNum == maxLineNum) {
				break;
			}
		}
		return lines;
	}

	public static String joinLines(Vector lines) {
		StringBuilder builder = new StringBuilder();
		for (String line : (Vector<String>) lines) {
			// Every line, including the last, ends with '\n'.
			builder.append(line).append("\n");
		}
		return builder.toString();
	}
}
