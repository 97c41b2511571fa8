/*
 * Reads and writes a JSON array of span segments, each with type, textLength, numberAttObj and
 * optional image and padding settings, as ValueSelector objects. It also lays those segments out
 * as adapter-style items: an optional head segment, then the parsed segments or a default first
 * segment, then a tail. The tail describes the capacity left after attachments and splits it into
 * spans. Static helpers locate the first segment with text and rewrite its length when the leading
 * text changes.
 */
package com.talnerel;

import android.util.JsonReader;
import android.util.JsonWriter;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import format.SqlFormatter;

public final class SpanLayout {

	public final int capacity;
	/**
	 * attObjTotal is the sum of numberAttObj over the segments. The break indexes mark the first
	 * and last attachment-type segments, -1 and 0 before any are found.
	 */
	public int attObjTotal = 0, firstBreakIndex = -1, lastBreakIndex = 0;
	/**
	 * When true, position 0 is the head segment and every other position shifts by one.
	 */
	public boolean hasLeadingSegment = true;
	public final int columns;
	public final ValueSelector headSegment, firstSegment;
	public ValueSelector[] segments;
	public final SpannedLayoutInfo tailSegment;

	public static boolean isAttachmentType(int type) {
		// Types 1, 3, 4, 5, 6, 19 and 22 count as attachments for the break indexes.
		return type == 1 || type == 19 || type == 22 ||
				type == 3 || type == 4 || type == 5 || type == 6;
	}

	/**
	 * Replaces the text prefix covered by the first segment with a positive textLength by newText,
	 * sets that length to newText's length, and returns {text, json}. For example, "Hello world"
	 * with a first length of 5 and newText "Hi" gives "Hi world" and length 2. Unparsable JSON or
	 * a failed write returns null.
	 */
	public static String[] replaceText(String spanJson, String oldText, String newText, boolean[] outChanged) {
		String[] result = new String[2];
		if (spanJson == null) {
			if (outChanged != null) {
				// Without span JSON, a pair of nulls is returned and the changed flag only
				// compares the two texts.
				outChanged[0] = !oldText.equals(newText);
			}
			return result;
		}

		int newLen = newText.length();
		ValueSelector[] segments = null;
		try {
			StringReader reader = new StringReader(spanJson);
			segments = parseSegments(reader);
		}
		catch (Exception e) {
		}
		if (segments == null) {
			return null;
		}
		int i, prefixLen = 0;
		for (i = 0; i < segments.length; i++) {
			ValueSelector segment = segments[i];
			if (segment.maxValue > 0) {
				prefixLen = segment.maxValue;
				segment.maxValue = newLen;
				break;
			}
		}
		if (outChanged != null) {
			boolean same = newText.equals(oldText.substring(0, prefixLen));
			outChanged[0] = !same;
			// An unchanged prefix returns a pair of nulls, so callers test for null entries.
			if (same) {
				return result;
			}
		}
		// If no segment had text, prefixLen stays 0. The first type-1 segment takes the new
		// length, or a new type-1 segment with no attachments is appended, and newText is
		// prepended to the whole old text.
		if (i == segments.length) {
			int j = 0;
			for (j = 0; j < segments.length; j++) {
				ValueSelector segment = segments[j];
				if (segment.minValue == 1) {
					segment.maxValue = newLen;
					break;
				}
			}
			if (j == segments.length) {
				ValueSelector[] expanded = new ValueSelector[segments.length + 1];
				for (int k = 0; k < segments.length; k++) {
					expanded[k] = segments[k];
				}
				expanded[segments.length] = new ValueSelector(1, newLen, 0);
				segments = expanded;
			}
		}

		String newSpan = toJson(segments);
		if (newSpan == null) {
			return null;
		}
		result[0] = SqlFormatter.startWith(newText).append(oldText.substring(prefixLen, oldText.length())).toString();
		result[1] = newSpan;
		return result;
	}

	public static ValueSelector[] parseSegments(StringReader reader) throws IOException {
		JsonReader jr = new JsonReader(reader);
		// Segments keep their JSON order, and the reader is closed even when parsing throws.
		try {
			ArrayList<ValueSelector> list = new ArrayList<>();
			jr.beginArray();
			while (jr.hasNext()) {
				list.add(readSegment(jr));
			}
			jr.endArray();
			ValueSelector[] segments = new ValueSelector[list.size()];
			for (int i = 0; i < segments.length; i++) {
				segments[i] = list.get(i);
			}
			return segments;
		} finally {
			jr.close();
		}
	}

	public static ValueSelector readSegment(JsonReader jr) throws IOException {
		// Missing keys leave the type at -1, the counts at 0 and the settings at -1; unknown keys
		// are skipped.
		int type = -1, textLength = 0, numberAttObj = 0;
		int attSize = -1, horPadding = -1, textImgOption = -1,
				imgImgOption = -1, vertPadding = -1;
		jr.beginObject();
		while (jr.hasNext()) {
			String name = jr.nextName();
			if (name.equals("type")) {
				type = jr.nextInt();
			}
			else if (name.equals("textLength")) {
				textLength = jr.nextInt();
			}
			else if (name.equals("numberAttObj")) {
				numberAttObj = jr.nextInt();
			}
			else if (name.equals("attImageSize")) {
				attSize = jr.nextInt();
			}
			else if (name.equals("horPadding")) {
				horPadding = jr.nextInt();
			}
			else if (name.equals("vertPadding")) {
				vertPadding = jr.nextInt();
			}
			else if (name.equals("textImgOptions")) {
				textImgOption = jr.nextInt();
			}
			else if (name.equals("imgImgSpaceSize")) {
				imgImgOption = jr.nextInt();
			}
			else {
				jr.skipValue();
			}
		}
		jr.endObject();

		// Only segments carrying image/padding settings need the extended form
		ValueSelector segment;
		// A textImgOptions or imgImgSpaceSize value on its own is not kept.
		if (attSize != -1 || horPadding != -1 || vertPadding != -1) {
			ExtendedSelector extended = new ExtendedSelector(type, textLength, numberAttObj);
			if (attSize != -1) {
				extended.modeOne = attSize;
			}
			if (horPadding != -1) {
				extended.modeThree = horPadding;
			}
			if (vertPadding != -1) {
				extended.modeTwo = vertPadding;
			}
			if (imgImgOption != -1) {
				extended.modeSix = imgImgOption;
			}
			if (textImgOption != -1) {
				extended.modeFive = textImgOption;
			}
			segment = extended;
		}
		else {
			segment = new ValueSelector(type, textLength, numberAttObj);
		}
		return segment;
	}

	/**
	 * Returns {index, textLength} of the first segment with a positive length, e.g. lengths
	 * [0,7,3] give {1,7}. If none has text, it returns the last index and 0. An empty array or any
	 * parse error gives null.
	 */
	public static int[] findFirstText(String spansJson) {
		if (spansJson == null) {
			return null;
		}
		int index = -1;
		ValueSelector[] selectedSegment = { null };
		StringReader reader = new StringReader(spansJson);
		JsonReader jr = new JsonReader(reader);
		try {
			jr.beginArray();
			int idx = -1;
			while (jr.hasNext()) {
				ValueSelector segment = readSegment(jr);
				idx++;
				if (segment.maxValue > 0) {
					selectedSegment[0] = segment;
					break;
				}
			}
			index = idx;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				jr.close();
			} catch (Exception e2) {}
		}
		if (index >= 0) {
			int[] result = new int[2];
			result[0] = index;
			result[1] = selectedSegment[ 0 ] != null ? selectedSegment[ 0 ].maxValue : 0;
			return result;
		}
		return null;
	}

	public static String toJson(ValueSelector[] segments) {
		StringWriter sw = new StringWriter();
		try {
			JsonWriter jw = new JsonWriter(sw);
			// The JSON is pretty-printed with a two-space indent.
			jw.setIndent("  ");
			writeSegments(jw, segments);
			jw.close();
		}
		catch (IOException e) {
			return null;
		}
		return sw.toString();
	}

	public static void writeSegments(JsonWriter jw, ValueSelector[] segments) throws IOException {
		jw.beginArray();
		for (int i = 0; i < segments.length; i++) {
			ValueSelector segment = segments[i];
			jw.beginObject();
			// The JSON keys map as follows: type from minValue, textLength from maxValue,
			// numberAttObj from defaultValue, then valueFor 1, 3, 2, 5 and 6 for the optional
			// keys.
			jw.name("type").value(segment.minValue);
			jw.name("textLength").value(segment.maxValue);
			jw.name("numberAttObj").value(segment.defaultValue);
			if (segment.valueFor(1) != -1) {
				jw.name("attImageSize").value(segment.valueFor(1));
			}
			if (segment.valueFor(3) != -1) {
				jw.name("horPadding").value(segment.valueFor(3));
			}
			if (segment.valueFor(2) != -1) {
				jw.name("vertPadding").value(segment.valueFor(2));
			}
			if (segment.valueFor(5) != -1) {
				// A textImgOptions value of 2 and an imgImgSpaceSize value of 3 are not written,
				// so reading the JSON back leaves them unset.
				if (segment.valueFor(5) != 2) {
					jw.name("textImgOptions").value(segment.valueFor(5));
				}
			}
			if (segment.valueFor(6) != -1) {
				if (segment.valueFor(6) != 3) {
					jw.name("imgImgSpaceSize").value(segment.valueFor(6));
				}
			}
			jw.endObject();
		}
		jw.endArray();
	}

	/**
	 * Null or unparsable JSON leaves segments null. Otherwise each segment gets its text start in
	 * selected and its attachment start in lastSelected. The last segment is stretched to the
	 * first segment's text total, e.g. lengths [3,4] against a total of 10 become [3,7].
	 */
	public final void loadSegments(String jsonStr) {
		ValueSelector[] parsed = null;
		if (jsonStr != null) {
			try {
				StringReader reader = new StringReader(jsonStr);
				parsed = parseSegments(reader);
			}
			catch (Exception e) {
			}
		}
		segments = parsed;
		attObjTotal = 0;

		if (parsed != null) {
			int widthUsed = 0;
			int offset = 0;
			for (int i = 0; i < parsed.length; i++) {
				ValueSelector segment = parsed[i];
				segment.selected = offset;
				int textLen = segment.maxValue;
				offset += textLen;
				segment.lastSelected = widthUsed;
				widthUsed += segment.defaultValue;
				// The last segment absorbs any text beyond the sum of the segment lengths
				if (i == parsed.length - 1) {
					int textTotal = firstSegment.maxValue;
					if (textTotal > offset) {
						segment.maxValue = textLen + (textTotal - offset);
					}
				}
				if (isAttachmentType(segment.minValue)) {
					lastBreakIndex = i;
					if (firstBreakIndex < 0) {
						firstBreakIndex = i;
					}
				}
			}
			attObjTotal = widthUsed;
		}

		// The free capacity is split into spans of colsPerSpan times columns. With fewer than 5
		// columns the per-span value is 2, otherwise 12/columns with a floor of 1. For example, 3
		// columns give 6, and 13 free gives 13/6 rounded up, which is 3.
		int remaining = capacity - attObjTotal;
		tailSegment.freeSpace = remaining;
		tailSegment.usedSpace = attObjTotal;
		int spanCnt = 0;
		if (remaining > 0) {
			int colsPerSpan = 12 / columns;
			if (columns == 1 || columns < 5) {
				colsPerSpan = 2;
			}
			if (colsPerSpan < 1) {
				colsPerSpan = 1;
			}
			colsPerSpan *= columns;
			spanCnt = remaining / colsPerSpan;
			if (remaining % colsPerSpan > 0) {
				spanCnt++;
			}
		}
		tailSegment.spanCount = spanCnt;
	}

	public SpanLayout(int firstChunkUsed, int capacity, int columns, String spansJson) {
		this.capacity = capacity;
		this.columns = columns;
		headSegment = new ValueSelector(8, 0, 0);
		// firstChunkUsed must be set before loadSegments, which reads it as the text total for the
		// last segment.
		firstSegment = new ValueSelector(1, firstChunkUsed, 0);
		tailSegment = new SpannedLayoutInfo(2, 0, capacity);
		tailSegment.spanCount = 0;
		loadSegments(spansJson);
	}

	/**
	 * Without segments, the count is the first segment plus a tail if free space remains.
	 * Otherwise it is the segments plus a tail if capacity exceeds attObjTotal, plus the head;
	 * e.g. 2 segments, capacity 10, used 3 and a head give 4.
	 */
	public final int getItemCount() {
		int total = segments == null ? (tailSegment.freeSpace <= 0 ? 1 : 2) :
				(segments.length + ((capacity - attObjTotal) <= 0 ? 0 : 1));
		if (hasLeadingSegment) {
			total++;
		}
		return total;
	}

	/**
	 * Mirrors getItemCount, so any position past the segments returns the tail.
	 */
	public final ValueSelector getItem(int pos) {
		int idx = pos;
		if (hasLeadingSegment) {
			if (pos == 0) {
				return headSegment;
			}
			idx = pos - 1;
		}
		if (segments == null) {
			return idx == 0 ? firstSegment : tailSegment;
		}
		return idx >= segments.length ? tailSegment : segments[idx];
	}

	/**
	 * A negative index means the end. Insertion is allowed only after a type-1 segment, and with
	 * spaces only if that segment has no text; without segments, only when there are no spaces.
	 */
	public final boolean canInsert(int index, boolean haveSpaces) {
		if (segments == null) {
			return !haveSpaces;
		}
		int pos = index < 0 ? segments.length : index;
		if (pos > 0) {
			ValueSelector prev = segments[pos - 1];
			if (prev.minValue == 1) {
				return !(haveSpaces && prev.maxValue != 0);
			}
		}
		return false;
	}
}
