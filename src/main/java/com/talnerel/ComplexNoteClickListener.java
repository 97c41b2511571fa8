/*
 * Reacts to a click in one of the activity's dialogs, with the mode given at construction choosing
 * what happens. Most modes read the selection session kept on the shared DataUtils.defaults queue
 * (its ids, sessionTotal and sessionLast), build a NoteModel and enqueue it with a
 * ReminderSaveTask on that same queue. The segment modes rebuild the fragment's SpanLayout segment
 * array by inserting, splitting, merging or dropping one entry. They turn the result into JSON
 * with SpanLayout.toJson and send it as the model's title. Every mode except 4 then finishes the
 * activity's action mode if one is open.
 */
package com.talnerel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import app.base.AppUtils;
import androidx.recyclerview.widget.RecyclerView;
import com.talnerel.light.ComplexNoteActivityLight;

/**
 * Holds the mode that picks the branch in onClick and the activity whose fragment, input field,
 * database name and action mode the branches use.
 */
public final class ComplexNoteClickListener implements DialogInterface.OnClickListener {
  public final int mode;
  public final ComplexNoteActivityLight activity;

  public ComplexNoteClickListener(ComplexNoteActivityLight activity, int mode) {
    this.mode = mode;
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int which) {
    // Modes 0 to 7 have their own branch; any other mode value runs the default branch, which
    // applies the two checkbox flags to the session's segment.
    switch (mode) {
      default: {
        // Precondition: the clicked dialog is an AlertDialog whose layout contains both the
        // contextFlag and keywordFlag checkboxes.
        Dialog dialog = (AlertDialog) dialogInterface;
        CheckBox checkBox1 = (CheckBox) dialog.findViewById(R.id.contextFlag);
        CheckBox checkBox2 = (CheckBox) dialog.findViewById(R.id.keywordFlag);

        // Example: sessionTotal 2 with both boxes checked gives resType 2 | 0x400 | 0x800 = 0xC02.
        BitmapTaskQueue taskQueue = DataUtils.defaults;
        int type = taskQueue.sessionTotal;
        if (checkBox1.isChecked()) {
          type = type | 0x400;
        }
        int resType = checkBox2.isChecked() ? type | 0x800 : type;

        // sessionLast is used as an adapter position and turned into a segment index below; ids
        // are the session's selected items.
        int last = taskQueue.sessionLast;
        int[] ids = taskQueue.getSessionIds();

        save: {
          if (this.activity.noteFragment != null) {
            NoteModel label = new NoteModel(resType, -1, ids, -1, null, this.activity.dbName, "");
            ComplexNoteFragment fragment = this.activity.noteFragment;
            int idCount = (ids == null) ? 0 : ids.length;
            // The flag bits below are read back from the model's noteId, not from resType: 0x800
            // keeps the segment's text length from going back to plain neighbours, and 0x80
            // selects merging instead of only lowering the segment's item count.
            int flags = label.noteId;
            SpanLayout spans = fragment.adapter.layout;
            ValueSelector[] current = spans.segments;
            ValueSelector[] segments = null;

            build: {
              // With no segment array there is nothing to edit, so segments stays null and nothing
              // is enqueued.
              if (current == null) {
                break build;
              }
              int segIndex = last;
              // With a leading segment, adapter positions are one ahead of segment indices, so
              // position 0 maps to no segment and is ignored.
              if (spans.hasLeadingSegment) {
                if (last == 0) {
                  break build;
                }
                segIndex = last - 1;
              }
              if (segIndex >= current.length) {
                break build;
              }
              // text length that goes back to the neighbouring plain segments
              int removed = (flags & 0x800) == 0 ? current[segIndex].maxValue : 0;
              int length = current.length;
              boolean merge = (flags & 0x80) != 0;
              // The new array length depends on whether the neighbouring segments are plain
              // (minValue 1) and can absorb the removed text.
              if (merge) {
                int shorter = length - 1;
                // Both neighbours plain: the three entries collapse into one joined plain entry,
                // so the length drops by 2; for a three-entry array that last entry is dropped as
                // well and the length becomes 0.
                if (segIndex > 0 && segIndex + 1 < current.length
                    && current[segIndex - 1].minValue == 1 && current[segIndex + 1].minValue == 1) {
                  int reduced = length - 2;
                  if (reduced == 1) {
                    length -= 3;
                  } else {
                    length = reduced;
                  }
                } else if (segIndex > 0 && segIndex + 1 < current.length
                    && current[segIndex - 1].minValue != 1 && current[segIndex + 1].minValue != 1) {
                  // Both neighbours non-plain: with text to give back, the segment is replaced by
                  // a plain entry of that length and the length stays; otherwise the entry is
                  // simply removed.
                  if (removed <= 0) {
                    length = shorter;
                  }
                } else if ((segIndex > 0 && current[segIndex - 1].minValue != 1 && segIndex + 1 == current.length)
                    || (segIndex + 1 < current.length && current[segIndex + 1].minValue != 1 && segIndex == 0)) {
                  // At either end of the array, when the only neighbour is non-plain, the same
                  // rule as the two-sided non-plain case applies.
                  if (removed <= 0) {
                    length = shorter;
                  }
                } else if (shorter == 1 && (segIndex == 1 && current[0].minValue == 1
                    || segIndex == 0 && current[1].minValue == 1)) {
                  length -= 2;
                } else {
                  // Otherwise the text joins its single plain neighbour, or the segment is the
                  // only entry, so exactly one entry is removed.
                  length = shorter;
                }
              }
              segments = new ValueSelector[length];
              // Length 0 leaves an empty array, which becomes a null JSON title below.
              if (length != 0) {
                if (merge) {
                  int from;
                  for (from = 0; from < segIndex; from++) {
                    segments[from] = current[from];
                  }
                  join: {
                    if (segIndex > 0 && segIndex + 1 < current.length
                        && current[segIndex - 1].minValue == 1 && current[segIndex + 1].minValue == 1) {
                      // Example: [plain 5, X(3), plain 4, Y] with X at index 1 gives [plain 12,
                      // Y].
                      int joined = current[segIndex - 1].maxValue + removed + current[segIndex + 1].maxValue;
                      segments[segIndex - 1] = new ValueSelector(1, joined, 0);
                      from = segIndex + 2;
                      break join;
                    }
                    if (segIndex > 0 && segIndex + 1 < current.length
                        && current[segIndex - 1].minValue != 1 && current[segIndex + 1].minValue != 1) {
                      // With removed > 0, the segment becomes plain text and the write index moves
                      // past it; otherwise its slot is left for the next copied entry.
                      if (removed > 0) {
                        segments[segIndex] = new ValueSelector(1, removed, 0);
                      }
                      from = segIndex + 1;
                      if (removed > 0) {
                        segIndex = from;
                      }
                      break join;
                    }
                    // Neither end case applies: merge into the plain neighbour before, else into
                    // the one after.
                    if (!(segIndex > 0 && current[segIndex - 1].minValue != 1 && segIndex + 1 == current.length)
                        && !(segIndex + 1 < current.length && current[segIndex + 1].minValue != 1 && segIndex == 0)) {
                      if (segIndex > 0 && current[segIndex - 1].minValue == 1) {
                        int joined = current[segIndex - 1].maxValue + removed;
                        segments[segIndex - 1] = new ValueSelector(1, joined, 0);
                        from = segIndex + 1;
                        break join;
                      }
                      if (segIndex + 1 < current.length && current[segIndex + 1].minValue == 1) {
                        int joined = removed + current[segIndex + 1].maxValue;
                        segments[segIndex] = new ValueSelector(1, joined, 0);
                        from = segIndex + 2;
                        // The joined entry takes this slot, so writing continues one place
                        // further.
                        segIndex = segIndex + 1;
                      }
                      break join;
                    }
                    // An end with a non-plain neighbour is handled like the two-sided non-plain
                    // case.
                    if (removed > 0) {
                      segments[segIndex] = new ValueSelector(1, removed, 0);
                    }
                    from = segIndex + 1;
                    if (removed > 0) {
                      segIndex++;
                    }
                  }
                  while (from < current.length) {
                    segments[segIndex] = current[from];
                    segIndex++;
                    from++;
                  }
                } else {
                  // Without merging, only the segment's item count changes: idCount is taken off
                  // its defaultValue. The copied array holds the same element objects as
                  // spans.segments, so that object changes in place as well.
                  for (int n = 0; n < current.length; n++) {
                    segments[n] = current[n];
                  }
                  segments[segIndex].defaultValue -= idCount;
                }
              }
            }

            LabeledInt packNote;
            if (segments == null) {
              packNote = null;
            } else {
              // An empty array gives a null JSON title; the folder code is always -1 here.
              String json = segments.length > 0 ? SpanLayout.toJson(segments) : null;
              packNote = new LabeledInt(json, -1);
            }
            if (packNote != null) {
              int labelFlags = label.noteId;
              // When both 0x800 and 0x80 are set, the segment's text range is cut from the note
              // body to form the preview. Example: body "abcdef", selected 2, maxValue 3 gives
              // "ab" + "f" = "abf".
              if ((labelFlags & 0x800) != 0 && (labelFlags & 0x80) != 0) {
                NoteListAdapter adapter = fragment.adapter;
                String body = adapter.noteModel.text;
                ValueSelector item = null;
                if (last != -1) {
                  item = adapter.getSegment(last);
                }
                // A missing body or segment aborts the whole save, but the action mode is still
                // finished below.
                if (body == null || item == null) {
                  break save;
                }
                String preview = new StringBuilder(body.substring(0, item.selected))
                    .append(body.substring(item.selected + item.maxValue, body.length())).toString();
                // Line breaks become spaces unless AppUtils.enabled is set.
                label.preview = !AppUtils.enabled ? preview.replace('\n', ' ') : preview;
              }
              label.parentId = fragment.pageId;
              label.setTitle(packNote.label);
              label.folderId = packNote.code;
              // Bit 0x200 is added to noteId after the title and folder are set, just before the
              // model is queued.
              label.noteId = label.noteId | 0x200;
              ReminderSaveTask saveTask = new ReminderSaveTask(3);
              DataUtils.defaults.enqueue(saveTask, label, true, -1);
            }
          }
        }
        if (this.activity.actionMode != null) {
          this.activity.actionMode.finish();
        }
        break;
      }
      case 0:
        // Mode 0 enqueues nothing: it applies menu action -1 and then ends the session on the
        // shared queue.
        this.activity.applyMenuAction(-1);
        DataUtils.defaults.endSession();
        if (this.activity.actionMode != null) {
          this.activity.actionMode.finish();
        }
        break;
      case 1: {
        BitmapTaskQueue taskQueue = DataUtils.defaults;
        int[] ids = taskQueue.getSessionIds();
        if (this.activity.noteFragment != null) {
          // Mode 1 queues a type-130 model for the selected ids under the fragment's page; without
          // a fragment it only closes the action mode.
          NoteModel label = new NoteModel(130, -1, ids, -1, null, this.activity.dbName, "");
          label.parentId = this.activity.noteFragment.pageId;
          taskQueue.enqueue(new ReminderSaveTask(3), label, true, -1);
        }
        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }
      case 2: {
        BitmapTaskQueue taskQueue = DataUtils.defaults;
        int[] ids = taskQueue.getSessionIds();
        // Mode 2 does not need the fragment: the trimmed input becomes the model's title, and the
        // task is configured through its fields instead of its constructor.
        String title = this.activity.inputField.getText().toString().trim();
        NoteModel label = new NoteModel(133, -1, ids, -1, null, this.activity.dbName, title);
        ReminderSaveTask saveTask = new ReminderSaveTask();
        saveTask.status = -1;
        saveTask.mode = 2;
        saveTask.enabled = true;
        taskQueue.enqueue(saveTask, label, true, -1);

        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }
      case 3: {
        BitmapTaskQueue taskQueue = DataUtils.defaults;
        int[] ids = taskQueue.getSessionIds();
        int type = taskQueue.sessionTotal;
        if (this.activity.noteFragment != null) {
          // 643 is 131 with bit 0x200 set, chosen when sessionTotal is 4.
          int noteType = type == 4 ? 643 : 131;
          NoteModel label = new NoteModel(noteType, -1, ids, -1, null, this.activity.dbName, "");
          taskQueue.enqueue(new ReminderSaveTask(2), label, true, -1);
        }
        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }
      case 4:
        // Mode 4 only stores the trimmed input and, unlike the other modes, leaves the action mode
        // open.
        this.activity.noteTitleTemp = this.activity.inputField.getText().toString().trim();
        break;

      case 5: {
        BitmapTaskQueue taskQueue = DataUtils.defaults;
        int type = taskQueue.sessionTotal;
        int[] ids = taskQueue.getSessionIds();
        // Mode 5 inserts a new segment of kind sessionTotal holding idCount items, either at the
        // focused text selection or, when no text row has focus, at the end.
        ComplexNoteFragment fragment = this.activity.noteFragment;
        if (fragment != null) {
          int focus = fragment.focusPosition;
          RecyclerView.ViewHolder viewHolderBase;
          int offsetStart;
          int offset;
          int idx;
          // The selection is read only from the focused holder whose view type is 1. Its selectionKind()
          // is then used as the selection length.
          if (focus != -1 && (viewHolderBase = fragment.recyclerView.findViewHolderForAdapterPosition(focus)) != null && viewHolderBase.getItemViewType() == 1) {
            TextRowHolder listener = (TextRowHolder) viewHolderBase;
            offsetStart = listener.selectionTarget.getSelectionStart();
            offset = listener.selectionKind();
            idx = fragment.focusPosition;
          } else {
            // offset -1 marks that no text selection is available.
            offset = -1;
            offsetStart = 0;
            idx = -1;
          }
          NoteListAdapter adapter = fragment.adapter;
          int idCount = ids.length;
          SpanLayout spans = adapter.layout;
          ValueSelector[] segments = null;

          build: {
            int segIndex = idx;
            if (spans.hasLeadingSegment) {
              if (idx == 0) {
                break build;
              }
              segIndex = idx - 1;
            }
            ValueSelector first = spans.firstSegment;
            int selLength = offset;
            if (offset < 0) {
              // no text focus: the new segment goes to the end
              if (spans.segments != null) {
                segments = new ValueSelector[spans.segments.length + 1];
                for (int n = 0; n < spans.segments.length; n++) {
                  segments[n] = spans.segments[n];
                }
                segments[spans.segments.length] = new ValueSelector(type, 0, idCount);
                break build;
              }
              // With no segment array and no focus, the new empty segment goes after the whole of
              // firstSegment's text.
              offsetStart = first.maxValue;
              selLength = 0;
              segIndex = 0;
            }
            ValueSelector[] current = spans.segments;
            // With no segment array, only firstSegment (index 0) can be split, into up to three
            // parts. Example: maxValue 10, start 3, length 4 gives rest 3 and [plain 3, new 4,
            // plain 3]; a negative rest leaves segments null.
            if (current == null) {
              int rest;
              if (segIndex == 0 && (rest = first.maxValue - offsetStart - selLength) >= 0) {
                segments = new ValueSelector[rest <= 0 && offsetStart <= 0 ? 1
                    : rest > 0 && offsetStart > 0 ? 3 : 2];
                int n = 0;
                if (offsetStart > 0) {
                  segments[n] = new ValueSelector(1, offsetStart, 0);
                  n++;
                }
                segments[n] = new ValueSelector(type, selLength, idCount);
                n++;
                if (rest > 0) {
                  segments[n] = new ValueSelector(1, rest, 0);
                }
              }
            } else if (segIndex < current.length && current[segIndex].minValue == 1) {
              // split the plain segment around the selection
              int rest = current[segIndex].maxValue - offsetStart - selLength;
              // A selection running past the segment makes rest negative and nothing is saved;
              // extra counts the plain pieces added before and after the new entry.
              if (rest >= 0) {
                int extra = rest <= 0 && offsetStart <= 0 ? 0
                    : rest > 0 && offsetStart > 0 ? 2 : 1;
                segments = new ValueSelector[current.length + extra];
                int n;
                for (n = 0; n < segIndex; n++) {
                  segments[n] = spans.segments[n];
                }
                if (offsetStart > 0) {
                  segments[n] = new ValueSelector(1, offsetStart, 0);
                  segIndex++;
                  n++;
                }
                int next = n + 1;
                segments[n] = new ValueSelector(type, selLength, idCount);
                // For a non-negative offsetStart, exactly one of the three increments applies, so
                // copying resumes at the source entry after the split segment.
                if (rest == 0 && offsetStart == 0) {
                  segIndex++;
                }
                if (rest > 0) {
                  segments[next] = new ValueSelector(1, rest, 0);
                  if (offsetStart <= 0) {
                    segIndex++;
                  }
                  next = n + 2;
                }
                while (segIndex < spans.segments.length) {
                  segments[next] = spans.segments[segIndex];
                  next++;
                  segIndex++;
                }
              }
            }
          }

          LabeledInt packNote;
          if (segments == null) {
            packNote = null;
          } else {
            String json = SpanLayout.toJson(segments);
            int itemId = -1;
            // itemId is found by summing the defaultValue counts of the segments before the
            // focused one into an index into adapter.cells. Example: counts [0, 2, 1] with
            // segCount 2 give position 2 and cells[2].rowId.
            if (idx >= 0 && offset >= 0) {
              int segCount = idx;
              if (spans.hasLeadingSegment) {
                segCount--;
              }
              if (segCount > segments.length) {
                segCount = segments.length;
              }
              int position = 0;
              for (int n = 0; n < segCount; n++) {
                position += segments[n].defaultValue;
              }
              CacheRecord2[] items = adapter.cells;
              if (position < items.length) {
                itemId = items[position].rowId;
              }
            }
            packNote = new LabeledInt(json, itemId);
          }

          // Here the JSON and itemId go into the type-8 model's constructor; dbName comes from the
          // fragment's own activity.
          if (packNote != null && packNote.label != null) {
            ComplexNoteActivityLight light = (ComplexNoteActivityLight) fragment.getActivity();
            int pageId = fragment.pageId;
            ReminderSaveTask saveTask = new ReminderSaveTask(2);
            NoteModel lbl = new NoteModel(8, pageId, ids, packNote.code, packNote.label, light.dbName, "");
            DataUtils.defaults.enqueue(saveTask, lbl, true, -1);
          }
        }
        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }

      case 6: {
        // Modes 6 and 7 both save a type-132 model whose title is the edited segment JSON; mode 6
        // adds an entry and mode 7 drops one.
        if (this.activity.noteFragment != null) {
          NoteModel label = new NoteModel(132, -1, null, -1, null, this.activity.dbName, "");
          ComplexNoteFragment fragment = this.activity.noteFragment;
          BitmapTaskQueue taskQueue = DataUtils.defaults;
          int last = taskQueue.sessionLast;
          int type = taskQueue.sessionTotal;
          SpanLayout spans = fragment.adapter.layout;
          String str1 = null;
          ValueSelector[] segments = null;

          build: {
            if (spans.hasLeadingSegment) {
              if (last == 0) {
                break build;
              }
              last--;
            }
            // Only sessionTotal 1 inserts; a negative position means the end of the array.
            if (type == 1) {
              if (last < 0) {
                last = spans.segments.length;
              }
              // The empty plain entry is added only when canInsert with false returns false;
              // otherwise nothing is saved.
              if (!spans.canInsert(last, false)) {
                // insert an empty plain segment at the position
                segments = new ValueSelector[spans.segments.length + 1];
                int n;
                for (n = 0; n < last; n++) {
                  segments[n] = spans.segments[n];
                }
                int next = n + 1;
                segments[n] = new ValueSelector(1, 0, 0);
                while (n < spans.segments.length) {
                  segments[next] = spans.segments[n];
                  next++;
                  n++;
                }
              }
            }
          }
          if (segments != null) {
            str1 = SpanLayout.toJson(segments);
          }
          if (str1 != null) {
            label.parentId = fragment.pageId;
            label.setTitle(str1);
            ReminderSaveTask saveTask = new ReminderSaveTask(2);
            DataUtils.defaults.enqueue(saveTask, label, true, -1);
          }
        }
        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }

      case 7: {
        if (this.activity.noteFragment != null) {
          NoteModel label = new NoteModel(132, -1, null, -1, null, this.activity.dbName, "");
          ComplexNoteFragment fragment = this.activity.noteFragment;
          int last = DataUtils.defaults.sessionLast;
          SpanLayout spans = fragment.adapter.layout;
          String str1 = null;
          ValueSelector[] segments = null;

          build: {
            if (spans.hasLeadingSegment) {
              if (last == 0) {
                break build;
              }
              last--;
            }
            if (last < 0) {
              last = spans.segments.length;
            }
            // Example: [A, B, C] with position 2 gives [A, C]; a negative position removes the
            // last entry.
            if (spans.canInsert(last, true)) {
              // drop the segment before the position
              segments = new ValueSelector[spans.segments.length - 1];
              int n;
              for (n = 0; n < last - 1; n++) {
                segments[n] = spans.segments[n];
              }
              int from = n + 1;
              while (from < spans.segments.length) {
                segments[n] = spans.segments[from];
                n++;
                from++;
              }
            }
          }
          if (segments != null) {
            str1 = SpanLayout.toJson(segments);
          }
          if (str1 != null) {
            label.parentId = fragment.pageId;
            label.setTitle(str1);
            ReminderSaveTask saveTask = new ReminderSaveTask(2);
            DataUtils.defaults.enqueue(saveTask, label, true, -1);
          }
        }
        if (this.activity.actionMode != null)
          this.activity.actionMode.finish();
        break;
      }
    }
  }
}
