/*
 * Background task that writes one NoteModel's changes to the database named by its body, where the
 * low byte of noteId picks the operation and higher noteId bits pick extra steps. doInBackground
 * runs tag commands or file renames, then the main write, then optional tag-count, color, alarm
 * and snooze commands, and packs the outcome and a flag word into a ReminderResult. onPostExecute
 * turns that flag word into a toast, notifies both listeners and releases the slot number given
 * through setMode. setItem starts the task, so setMode and addListener must come before it.
 */
package com.talnerel;

import android.content.Context;
import android.os.AsyncTask;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;

import format.SqlFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import app.base.AppUtils;

public final class ReminderSaveTask extends AsyncTask implements SelectionHost
{
	/**
	 * Set by addListener for a nonzero id only when mode bit 2 is set; notified first when the
	 * task ends.
	 */
	public ListenerHolder executeWith;
	/**
	 * Set by addListener for id 0 only when mode bit 1 is set; notified after executeWith.
	 */
	public ListenerHolder secondListener;
	/**
	 * Slot handed back to DataUtils.defaults.releaseSlot at the end of onPostExecute; stays -1
	 * unless setMode is called.
	 */
	public int status;
	public boolean enabled;
	public int mode;

	public ReminderSaveTask(int mode)
	{
		status = -1;
		enabled = false;
		this.mode = mode;
	}

	@Override public final void setItem(Object itm)
	{
		// Only notes[0] is read in the background. An AsyncTask instance runs once, so a second
		// call throws IllegalStateException.
		execute(new NoteModel[]{(NoteModel)itm});
	}

	@Override public final int size()
	{
		return 8;
	}

	@Override public final void setMode(int m)
	{
		status = m;
	}

	@Override public final Object doInBackground(Object[] itm)
	{
		NoteModel[] notes = (NoteModel[])itm;
		// One-element holder filled by DataUtils.readLongColumn; its value goes into the
		// reminder's date fields.
		long[] t = new long[]{Long.MAX_VALUE};
		AbstractDatabase d = SettingsStore.openDatabase(notes[0].body);
		NoteModel n = notes[0];
		// Operation code, e.g. noteId 0x10000404 gives 0x04 with bit 0x10000000 left for the
		// tag-count step.
		int id0 = n.noteId & 0xFF;
		String failL = "";
		// With null tagIds every tag loop runs zero times.
		int tgc = n.tagIds == null ? 0 : n.tagIds.length;
		ArrayList l = null;
		ListItem L = null;
		int result;
		int rt;
		int pv;
		if (d != null)
		{
			int res2;
			// Each tag sends command 5 with "pv,tagId", where pv is 1 for the first tag and 2
			// after; the first negative result stops the loop and also skips the main write below.
			if (id0 == 0x8 || id0 == 0x80 || id0 == 0x81 || id0 == 0x83 || id0 == 0x82)
			{
				BitmapCache c = DataUtils.defaults.cache;
				int z0 = -1;
				// -1 when this database has no cache entry, which skips eviction.
				if (c != null)
					z0 = c.indexOf(n.body);
				pv = 1;
				res2 = 0;
				int cnt = 0;
				while (cnt < tgc)
				{
					String t_1 = pv + "," + n.tagIds[cnt];
					res2 = ((MemDatabase)d).exec(((MemDatabase)d).buildExecCommand(5, t_1));
					if (res2 < 0) break;
					// Cached files go for code 0x82 or when noteId bit 0x400 is set.
					boolean b = id0 == 0x82 || (n.noteId & 0x400) != 0;
					if (b && z0 >= 0)
					{
						// drop the cached files of this tag
						int tagId = n.tagIds[cnt];
						BitmapCache cache = DataUtils.defaults.cache;
						if (cache != null)
						{
							synchronized (cache)
							{
								HashMap entries = ((LookupCache)cache.entries.get(z0)).cache;
								Object[] slots = (Object[])entries.get(tagId);
								if (slots != null)
								{
									File file = null;
									// Slots 1 to 8 are read; the file is looked up once, from the
									// low 28 bits of the first entry's lastAccess, and reused for
									// every later entry.
									for (int k = 1; k <= 8; k++)
									{
										BitmapCacheEntry e = (BitmapCacheEntry)slots[k];
										if (e != null)
										{
											if (file == null)
												file = cache.getEntryFile(e.lastAccess & 0xfffffff, false);
											cache.remove(e);
											e.evictFile(cache.flags, file);
										}
									}
								}
								// The tag's key goes even when it had no slots.
								entries.remove(Integer.valueOf(tagId));
							}
						}
					}
					cnt += 1;
					pv = 2;
				}
			}
			else
			{
				pv = 0;
				res2 = 0;
			}
			// Rename step: pv is 0x6000 when status bit 0x100 is set, else 0x2000; a status of -1
			// counts as 0. With several tags the new name gets a 1-based suffix, e.g. preview
			// "Photo" and 3 tags give Photo1, Photo2, Photo3.
			if (id0 == 0x85)
			{
				MemDatabase md = (MemDatabase)d;
				int cn = md.getStatus();
				if (cn == -1) cn = 0;
				if ((cn & 0x100) != 0)
					pv = 0x6000;
				else
					pv = 0x2000;
				rt = 0;
				for (int i = 0; i < tgc; i += 1)
				{
					String str3 = n.preview;
					if (tgc > 1)
						str3 = SqlFormatter.startWith(str3).append(i + 1).toString();
					RSetCursor c = md.queryCursor(md.formatCommand(4, pv + "," + n.parentId + "," + n.tagIds[i] + "," + "NULL" + "," + "%s" + "," + "NULL", str3));
					if (c != null)
					{
						if (c.rset.fieldCount > 0)
						{
							c.moveToFirst();
							// Column 1 is a result code. 1 renames the file and counts it if the
							// rename succeeds, 0 counts it, and any other code or a failed rename
							// adds the name to the failed list.
							int rCd = c.getInt(1);
							if (rCd == 1)
							{
								String fName = c.getString(0);
								// Extension includes the dot, e.g. "a.jpg" gives ".jpg", so the
								// file is renamed to the new name plus ".jpg" in the journal
								// directory.
								int dotPos = fName.lastIndexOf(46);
								String extS = "";
								if (dotPos >= 0)
									extS = fName.substring(dotPos);
								String base = d.getJournalDir();
								File oldF = new File(base, fName);
								String newN = format.SqlFormatter.concat(str3, extS);
								if (oldF.renameTo(new File(base, newN)))
									rt += 1;
								else
								{
									if (failL.length() > 0) failL = failL.concat(", ");
									failL = format.SqlFormatter.concat(failL, fName);
								}
							}
							else if (rCd != 0)
							{
								String fn = c.getString(0);
								if (failL.length() > 0) failL = failL.concat(", ");
								failL = format.SqlFormatter.concat(failL, fn);
								// For code -2 with one tag, failL is replaced by the target name
								// and pv becomes 0x2000, dropping bit 0x4000, which changes the
								// message picked later.
								if (rCd == -2 && tgc == 1)
								{
									int dotPos = fn.lastIndexOf(46);
									String ts = "";
									if (dotPos >= 0)
										ts = fn.substring(dotPos);
									failL = format.SqlFormatter.concat(str3, ts);
									pv = 8192;
								}
							}
							else
								rt += 1;
						}
						c.close();
					}
				}
			}
			else
				rt = 0;
			// The main write is skipped for codes 0 and 0x85 and after a failed tag command.
			if (res2 >= 0 && id0 != 0 && id0 != 0x85)
			{
				// 11 is the flag word for code 8 and the base for 0x80; codes not matched below
				// keep pv from above, which is 0 outside the tag-loop codes.
				int flg = 11;
				if (id0 != 0x8)
				{
					if (id0 == 0x4)
					{
						int nf = n.noteId;
						// When both bits are set, bit 0x4000000 is cleared from the note and
						// 0x80004 makes the write a query read into t.
						if ((nf & 0x2000000) != 0 && (nf & 0x4000000) != 0)
						{
							n.noteId = nf & 0xFBFFFFFF;
							flg = 524292;
						}
						else
							flg = 4;
						if (n.title != null) flg |= 8;
						pv = flg;
					}
					else if (id0 == 0x10 || id0 == 0x20)
					{
						int prnLck = id0 == 0x20 ? 48 : 16;
						if (n.title != null) prnLck |= 8;
						if ((n.noteId & 0x8000) != 0) prnLck |= 0x8000;
						// Bit 0x10000 is always set, so both 0x10 and 0x20 take the query branch
						// below; e.g. 0x20 with a title gives 48|8|0x10000 = 0x10038.
						pv = prnLck | 0x10000;
					}
					else if (id0 == 0x80)
					{
						// 2063 is 0x80F, so it also carries bits 0x804, which onPostExecute
						// reports with its own message.
						if ((n.noteId & 0x800) != 0) flg = 2063;
						if ((n.noteId & 0x200) != 0)
							pv = flg | 0x200;
						else
							pv = flg;
					}
					else if (id0 == 0x81)
					{
						if ((n.noteId & 0x200) != 0)
							pv = 523;
						else
							pv = 11;
					}
					else if (id0 == 0x82)
					{
						pv = 0x400;
					}
					else if (id0 == 0x83)
					{
						if ((n.noteId & 0x200) != 0)
							pv = 515;
						else
							pv = 3;
					}
					else if (id0 == 0x84)
					{
						pv = 8;
					}
				}
				else
					pv = 11;
				String ttl = n.title;
				int dp;
				// An empty title counts as absent, so dp says whether the title goes in as a %s
				// argument.
				if (ttl != null && ttl.length() > 0) dp = 1; else { dp = 0; ttl = null; }
				String fld;
				// For 0x83 the null folder is concatenated as the text "null".
				if (id0 != 0x83) fld = "" + n.folderId; else fld = null;
				// E.g. pv 11, parent 5, folder 2 and title "x" give "11,5,2,%s".
				String c_3 = "" + pv + "," + n.parentId + "," + fld + "," + (dp != 0 ? "%s" : ttl);
				int prt = 0;
				// Bits 0x4 or 0x10 add the preview as a second argument, e.g. pv 4 gives
				// "4,5,2,%s,%s,NULL".
				if ((pv & 0x14) != 0) { c_3 = format.SqlFormatter.concat(c_3, ",%s"); prt = 1; }
				c_3 = format.SqlFormatter.concat(c_3, ",NULL");
				String cmd;
				// The call is picked so the argument count matches the %s placeholders.
				if (prt != 0 && dp != 0)
					cmd = ((MemDatabase)d).formatCommandWithArgs(4, c_3, ttl, n.preview);
				else if (dp != 0)
					cmd = ((MemDatabase)d).formatCommand(4, c_3, ttl);
				else if (prt != 0)
					cmd = ((MemDatabase)d).formatCommand(4, c_3, n.preview);
				else
					cmd = ((MemDatabase)d).buildExecCommand(4, c_3);
				if (id0 != 0x20 && (id0 != 0x10 || (pv & 0x10000) == 0))
				{
					// The write runs once: its result (or the query's) is the step result.
					if (prt != 0 && dp != 0)
					{
						// Bit 0x80000, set only by the 0x04 case, runs the command as a query
						// whose long lands in t[0]; success maps to 1, failure to -1.
						if ((pv & 0x80000) != 0)
							res2 = DataUtils.readLongColumn(d, ((MemDatabase)d).queryCursor(cmd), t) ? 1 : -1;
						else
							res2 = ((MemDatabase)d).exec(cmd);
					}
					else if (dp != 0)
						res2 = ((MemDatabase)d).exec(cmd);
					else if (prt != 0)
					{
						if ((pv & 0x80000) != 0)
							res2 = DataUtils.readLongColumn(d, ((MemDatabase)d).queryCursor(cmd), t) ? 1 : -1;
						else
							res2 = ((MemDatabase)d).exec(cmd);
					}
					else
						res2 = ((MemDatabase)d).exec(cmd);
					MemDatabase md = (MemDatabase)d;
					// Noteid bit 0x400 adds a second write with flag word 1024 for the same
					// parent, folder and title, and marks pv so the result reports it.
					if (res2 >= 0 && (n.noteId & 0x400) != 0)
					{
						String s5 = "1024," + n.parentId + "," + fld;
						res2 = dp != 0 ? md.exec(md.formatCommand(4, s5 + ",%s,NULL,NULL", ttl))
							: md.exec(md.buildExecCommand(4, s5 + ",NULL,NULL,NULL"));
						pv |= 0x400;
					}
				}
				else
				{
					RSetCursor c_5;
					if (prt != 0 && dp != 0)
					{
						c_5 = ((MemDatabase)d).queryCursor(cmd);
					}
					else if (dp != 0)
					{
						c_5 = ((MemDatabase)d).queryCursor(cmd);
					}
					else if (prt != 0)
					{
						c_5 = ((MemDatabase)d).queryCursor(cmd);
					}
					else
						c_5 = ((MemDatabase)d).queryCursor(cmd);
					// Column 0 of the query is the new parentId; -1 gives res2 0 and no row gives
					// -1.
					if (c_5 != null)
					{
						if (c_5.rset.fieldCount > 0)
						{
							c_5.moveToFirst();
							n.parentId = c_5.getInt(0);
							if (n.parentId != -1) res2 = 1; else res2 = 0;
						}
						else res2 = -1;
						c_5.close();
					}
					else res2 = -1;
				}
			}
			if (res2 >= 0)
			{
				// A zero result with pv bit 0x10, i.e. no parent found for 0x10 or 0x20, becomes
				// -1000.
				if (res2 != 0 || (pv & 0x10) == 0)
				{
					// Bit 0x20 is dropped when the rule update fails, so the other message is
					// shown.
					if ((pv & 0x20) != 0 && !SettingsStore.updateRule(n.folderId, d.getFileName(), n.parentId, -1, true))
						pv &= ~0x20;
					// Command 20 returns (value, type) rows kept as Range objects; bit 0x10000000
					// is set in pv only when rows came back.
					if ((n.noteId & 0x10000000) != 0)
					{
						String rs_1 = "6,'" + TagListFragment.getTagLabel() + "'," + n.parentId + ",NULL,'" + TagListFragment.getColorLabel() + "'";
						RSetCursor c_5 = ((MemDatabase)d).queryCursor(((MemDatabase)d).buildExecCommand(20, rs_1));
						if (c_5 != null)
						{
							if (c_5.rset.fieldCount > 0)
							{
								l = new ArrayList();
								c_5.moveToFirst();
								while (!c_5.isAfterLast())
								{
									int i = c_5.getInt(0);
									int c_6 = c_5.getInt(1);
									Range r = new Range();
									r.value = i;
									r.type = c_6;
									l.add(r);
									c_5.moveToNext();
								}
							}
							else l = null;
							c_5.close();
						}
						else l = null;
						if (l != null) pv |= 0x10000000;
					}
					else
						l = null;
					if ((n.noteId & 0x20000000) != 0)
					{
						String cm = "7,''," + n.parentId + "," + n.color;
						if (((MemDatabase)d).exec(((MemDatabase)d).buildExecCommand(20, cm)) != -1)
							pv |= 0x20000000;
					}
					int nf = n.noteId;
					// The alarm step runs only when bit 0x40000000 or 0x4000000 is set; otherwise
					// the result is 0.
					if ((nf & 0x40000000) == 0 && (nf & 0x4000000) == 0)
						result = 0;
					else
					{
						int alarmRes = 0;
						if ((nf & 0x40000000) != 0)
						{
							boolean b = n.state == 31 || ReminderActivity.isWeekdayType(n.state);
							boolean b_2 = false;
							if (!b)
								b_2 = n.position == 31 ? false : !ReminderActivity.isWeekdayType(n.position);
							// When neither state nor position is 31 or a weekday type, only flag
							// bits are set; otherwise a ListItem is built for the alarm toast.
							if (b_2)
							{
								if ((n.noteId & 0x8000000) != 0)
									pv |= 0x48000000;
								else
									pv |= 0x40000000;
							}
							else
								L = new ListItem(n.parentId, n.state, n.created, -1, n.alarmAt, t[0], null);
							// 0xC0000 when both bits are set, run as a query that fills t and
							// date2; 0xFFF00000, written as -1048576, when there is no alarm time;
							// else 0.
							int s_13 = 0;
							if ((n.noteId & 0x2000000) != 0 && (n.noteId & 0x4000000) != 0)
								s_13 = 0xC0000;
							else if (n.alarmAt == Long.MIN_VALUE)
								s_13 = 0xFFF00000;
							final String k = s_13 + "," + n.parentId + "," + n.state + "," + n.created;
							// Long.MIN_VALUE means no time, sent as NULL.
							String rs_1 = n.alarmAt != Long.MIN_VALUE
								? SqlFormatter.startWith(k, ",").append(n.alarmAt).append(",NULL,NULL").toString()
								: format.SqlFormatter.concat(k, ",NULL,NULL,NULL");
							String cmd = ((MemDatabase)d).buildExecCommand(6, rs_1);
							if (s_13 == 0xC0000)
							{
								if (!DataUtils.readLongColumn(d, ((MemDatabase)d).queryCursor(cmd), t))
									alarmRes = -1;
								else if (L != null)
									L.date2 = t[0];
							}
							else if (((MemDatabase)d).exec(cmd) == -1)
								alarmRes = -1;
						}
						// Snooze command runs for bit 0x4000000 without 0x2000000; its failure
						// replaces the alarm result with -1.
						if ((n.noteId & 0x2000000) == 0 && (n.noteId & 0x4000000) != 0)
						{
							String rs_1 = format.SqlFormatter.concat(new StringBuilder("262144,"), n.parentId, ",NULL,NULL");
							if (n.snoozeAt != Long.MIN_VALUE)
								rs_1 = SqlFormatter.startWith(rs_1, ",").append(n.snoozeAt).append(",NULL,NULL").toString();
							else
								rs_1 = format.SqlFormatter.concat(rs_1, ",NULL,NULL,NULL");
							String cmd = ((MemDatabase)d).buildExecCommand(6, rs_1);
							if (((MemDatabase)d).exec(cmd) == -1)
								result = -1;
							else
								result = alarmRes;
						}
						else
							result = alarmRes;
					}
					// Only the success path calls processFlags.
					d.processFlags(1);
				}
				else
				{
					result = -1000;
					L = null;
				}
			}
			else
			{
				result = -1;
				L = null;
			}
			((MemDatabase)d).closeHandle(false);
			if (id0 == 0x8)
				pv |= 0x1000;
		}
		else
		{
			result = -1;
			rt = 0;
			pv = 0;
		}
		// Bit 2 marks several tags; it feeds the fallback message in onPostExecute.
		if (id0 != 0x85 && tgc > 1)
			pv |= 0x2;
		ReminderResult ret_1 = new ReminderResult();
		ret_1.flags = pv;
		ret_1.result = result;
		ret_1.databaseName = n.body;
		ret_1.title = n.title;
		ret_1.doneCount = rt;
		ret_1.totalCount = tgc;
		ret_1.failedNames = failL;
		ret_1.reminder = L;
		ret_1.position = n.position;
		ret_1.tagCounts = l;
		ret_1.noteFlags = n.noteId;
		return ret_1;
	}

	@Override public final void clear()
	{
	}

	@Override public final int count()
	{
		return -1;
	}

	@Override public final void addListener(IdentifiedListener r)
	{
		int id = r.getId();
		if (id == 0)
		{
			if ((mode & 1) != 0)
				secondListener = (ListenerHolder)r;
		}
		else if ((mode & 2) != 0)
			executeWith = (ListenerHolder)r;
	}

	/**
	 * The two values differ only in bit 0x100.
	 */
	@Override public final int getPosition()
	{
		return enabled ? 1114370 : 1114114;
	}

	@Override public final void removeListener(IdentifiedListener r)
	{
		// Only id 1 clears executeWith, while addListener stores it for any nonzero id.
		if (r.getId() == 0)
			secondListener = null;
		else if (r.getId() == 1)
			executeWith = null;
	}

	@Override public final void onPostExecute(Object ev)
	{
		ReminderResult r = (ReminderResult)ev;
		int res = r.result;
		String nm = r.databaseName;
		// Messages are tried in order and a later check can overwrite an earlier one; only result
		// 0 reaches this chain.
		if (res == 0)
		{
			int j = r.flags;
			String msg = null;
			if ((j & 0x400) != 0)
			{
				int frst = 2131820619;
				if ((j & 2) != 0)
					frst = 2131820620;
				String w = MyContext.getContext().getString(frst);
				msg = MyContext.getContext().getString(2131820605, w, nm);
			}
			// Both bits 0x800 and 0x4 together, e.g. pv 2063 from code 0x80, override the 0x400
			// message.
			if ((j & 0x804) == 0x804)
			{
				msg = MyContext.getContext().getString(2131820632, nm);
			}
			else if (r.reminder != null)
			{
				// repeat is 2 when the position is a weekday type but the reminder is not, 4 when
				// the position is 31 but the reminder is not; some flag kinds then cancel the old
				// alarm. msg stays null, so fallback messages can still follow.
				ListItem sa = r.reminder;
				int pos = r.position;
				boolean at = ReminderActivity.isWeekdayType(pos);
				boolean at_1 = ReminderActivity.isWeekdayType(sa.type);
				boolean b = pos == 31;
				boolean b_1 = sa.type == 31;
				int repeat = 0;
				if (at && !at_1)
					repeat = 2;
				else if (b && !b_1)
					repeat = 4;
				if (sa.type != 31 && sa.type != 32)
				{
					if (repeat != 0 && (sa.flags & 7L) == 2L)
						MWMAlarmService.cancelAlarm(MyContext.getContext(), nm, sa.id);
				}
				else if (repeat != 0)
				{
					long kind = sa.flags & 7L;
					if (kind == 4L || kind == 5L || kind == 3L)
						MWMAlarmService.cancelAlarm(MyContext.getContext(), nm, sa.id);
				}
				Context ctx = MyContext.getContext();
				long tm = sa.date;
				int atPt = sa.type;
				long prt = sa.flags;
				AbstractDatabase d = SettingsStore.openDatabase(nm);
				if (d != null)
				{
					ReminderActivity.showAlarmToast(ctx, d, tm, tm, atPt, repeat, prt);
					((MemDatabase)d).closeHandle(false);
				}
			}
			else if ((j & 4) != 0)
				msg = MyContext.getContext().getString(2131821701);
			else if ((j & 0x10) != 0)
			{
				if ((j & 0x20) != 0)
					msg = MyContext.getContext().getString(2131821327);
				else
					msg = MyContext.getContext().getString(2131821695);
			}
			else if ((j & 0x40000000) != 0)
			{
				int frst = 2131820822;
				if ((j & 0x8000000) != 0)
					frst = 2131820975;
				msg = MyContext.getContext().getString(frst);
			}
			else if ((j & 0x2000) != 0)
			{
				// Rename summary: partial failures list the names, an equal count shows all done
				// (also 0 of 0), and none done shows the names or, with none, an error toast.
				int tot = r.totalCount;
				String failL = r.failedNames;
				int cn = r.doneCount;
				if (tot > 1 && cn < tot)
					msg = MyContext.getContext().getResources().getQuantityString(2131755012, cn, cn, tot, failL);
				else if (cn == tot)
					msg = MyContext.getContext().getResources().getQuantityString(2131755009, cn, cn);
				else if (cn == 0)
				{
					if (failL.isEmpty())
						AppUtils.showErrorToast(MyContext.getContext(), nm, -1);
					else
					{
						int frst = 2131821594;
						if ((j & 0x4000) != 0)
							frst = 2131821595;
						msg = MyContext.getContext().getString(frst, failL);
					}
				}
			}
			// Fallback for several tags or pv bit 1 when pv bit 8 is clear.
			if (msg == null && (j & 3) != 0 && (j & 8) == 0)
				msg = MyContext.getContext().getString(2131820612, nm);
			if (msg == null && (j & 0x10000000) != 0)
				msg = MyContext.getContext().getString(2131821691);
			if (msg != null)
			{
				StringBuilder t = SqlFormatter.startWith(msg);
				String s_2 = "";
				// Only the first Range of type 3 adds text; a null entry stops the search.
				if (r.tagCounts != null && (j & 0x10000000) != 0)
				{
					for (int i = 0; i < r.tagCounts.size(); i += 1)
					{
						Range pt = (Range)r.tagCounts.get(i);
						if (pt == null)
							break;
						if (pt.type == 3)
						{
							s_2 = MyContext.getContext().getString(2131821070, pt.value);
							break;
						}
					}
				}
				String ts = t.append(s_2).toString();
				AppUtils.showToastAndLog(MyContext.getContext(), ts);
			}
		}
		else if (res == -1000)
		{
			String msg = MyContext.getContext().getString(2131821757, nm);
			AppUtils.showToastAndLog(MyContext.getContext(), msg);
		}
		else
		{
			// Any other nonzero result shows an error toast for the name with ":1" appended.
			String m = format.SqlFormatter.concat(nm, ":1");
			AppUtils.showErrorToast(MyContext.getContext(), m, r.result);
		}
		// Both listeners hear every result, and the slot is released last.
		if (executeWith != null)
			((IdentifiedListener)executeWith).onEvent(this, r);
		if (secondListener != null)
			((IdentifiedListener)secondListener).onEvent(this, r);
		DataUtils.defaults.releaseSlot(status);
	}

	@Override public final void onProgressUpdate(Object[] p)
	{
	}

	@Override public final int getType()
	{
		return 2;
	}

	public ReminderSaveTask()
	{
	}

}
