/*
 * Supplies the rows of a collection app widget from a SettingsStore-backed source chosen by the
 * widget's stored flags. The low four bits of flags pick the source type, bit 0x10 selects
 * size-dependent layouts, and bits 16–19 pick a settings slot for the style and title view.
 * getCount lazily calls reloadSettings, which may swap the source and recomputes text size and
 * colour. getViewAt builds either a thumbnail row or a text row, each with a fill-in intent.
 * onDataSetChanged marks the count stale, and onDestroy cancels the retry timer and detaches the
 * factory from MWMWidgetService.
 */
package com.talnerel;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.Timer;

import geo.DisplayTextResult;
import model.WidgetSize;
import app.base.AppUtils;

public final class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    /**
     * Label of the current type 1 or 5 source; reloadSettings compares the stored label with it to
     * detect a change.
     */
    public String dbName;
    /**
     * Stored widget flags. A different stored value causes the source to be replaced.
     */
    public int flags;
    /**
     * Cached row count; -1 marks it stale, so the next getCount reloads settings and asks the
     * source again.
     */
    public int count;
    public Context context;
    public int widgetId;
    public SettingsStore source;
    /**
     * Title size in dp, or -1 to keep the layout's size.
     */
    public int textSize;
    /**
     * Packed ARGB colour for the title and date, or -1 to keep the layout's colours.
     */
    public int textColor;
    /**
     * Non-null once a delayed retry has been scheduled, which stops getViewAt from scheduling
     * another.
     */
    public Timer refreshTimer;
    /**
     * False until the first onDataSetChanged, which therefore keeps the current count.
     */
    public boolean dataLoaded;

    /**
     * Returns the widget's size in dp for the current orientation, where orientation 2 means
     * landscape. It uses the widget's options when they carry a positive minimum width and
     * otherwise the provider's minimum size. Example: options of min 250×110 and max 320×180 give
     * 250×180 in portrait and 320×110 in landscape.
     */
    public static WidgetSize getWidgetSize(Context context, int appWidgetId) {
        int portrait = context.getResources().getConfiguration().orientation != 2 ? 1 : 0;
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        AppWidgetProviderInfo appWidgetInfo = instance.getAppWidgetInfo(appWidgetId);
        int minWidth = appWidgetInfo.minWidth;
        BaseBundle appWidgetOptions = instance.getAppWidgetOptions(appWidgetId);
        int width;
        int maxWidth;
        int height;
        int maxHeight;
        if (appWidgetOptions != null && appWidgetOptions.getInt("appWidgetMinWidth") > 0) {
            width = appWidgetOptions.getInt("appWidgetMinWidth");
            maxWidth = appWidgetOptions.getInt("appWidgetMaxWidth");
            height = appWidgetOptions.getInt("appWidgetMinHeight");
            maxHeight = appWidgetOptions.getInt("appWidgetMaxHeight");
            appWidgetOptions.getInt("appWidgetCategory", -1);
        } else {
            width = appWidgetInfo.minWidth;
            height = appWidgetInfo.minHeight;
            maxWidth = width;
            maxHeight = height;
        }
        // landscape takes the maximum width, portrait the maximum height
        if (portrait == 0) {
            width = maxWidth;
        } else {
            height = maxHeight;
        }
        WidgetSize size = new WidgetSize();
        size.width = width;
        size.height = height;
        return size;
    }

    /**
     * Returns the id of the text view that shows the title. Sized widgets (0x10) and type 5 use
     * fixed views. Otherwise the style stored at key slot*7 + 853 picks the view, where slot is
     * bits 16–19 of flags; for example, flags 0x20001 read key 867. Style 2, an unset value (-1)
     * and unlisted values all use the default view.
     */
    public final int getTitleViewId() {
        int flags = this.flags;
        if ((flags & 0x10) != 0) {
            return 2131297160;
        }
        if ((flags & 0xf) == 5) {
            return 2131297161;
        }
        int style = SettingsStore.getIntFrom(((flags & 0xf0000) >> 16) * 7 + 853, -1, SettingsStore.settingsDb);
        switch (style) {
            case 1:
                return 2131297161;
            case 3:
                return 2131297163;
            case 4:
                return 2131297164;
            case 5:
                return 2131297165;
            case 6:
                return 2131297166;
            case 7:
                return 2131297167;
            default:
                return 2131297162;
        }
    }

    /**
     * Reads the colour style from key slot*7 + 852 for sized widgets or slot*7 + 851 otherwise.
     * For example, flags 0x10010 give slot 1 and key 859.
     */
    public final int getStyle() {
        int flags = this.flags;
        int i = (0xf0000 & flags) >> 16;
        int style = SettingsStore.getIntFrom(i * 7 + ((flags & 0x10) != 0 ? 852 : 851), -1, SettingsStore.settingsDb);
        // With nothing stored, the style falls back by slot: slots 0, 1 and 2 give styles 1, 2 and
        // 3. For sized widgets the slot is first ORed with 0x10, so slots 16 and 17 give 2 and
        // slot 18 gives 3. Any other slot returns -1 unchanged.
        if (style == -1) {
            if ((this.flags & 0x10) != 0) {
                i |= 0x10;
            }
            if (i == 0) {
                return 1;
            }
            if (i == 1) {
                return 2;
            }
            if (i == 2) {
                return 3;
            }
            switch (i) {
                case 16:
                case 17:
                    return 2;
                case 18:
                    return 3;
                default:
                    break;
            }
        }
        return style;
    }

    // reads the widget's settings again; true when the data source was replaced
    public final boolean reloadSettings() {
        // Reads flags from field 1 of the widget's record. -1 means none are stored; then nothing
        // is reloaded, including text size and colour, and false is returned.
        int widgetId = this.widgetId;
        int newFlags = SettingsStore.getFieldInt(widgetId, 1);
        boolean changed = false;
        if (newFlags != -1) {
            LabelCount widgetSource;
            boolean sourceChanged;
            // With unchanged flags, only types 1 and 5 can still need a new source. Their stored
            // label is compared with dbName, and a null label never counts as a change. The label
            // record read here is reused below, so the record is not read twice.
            if (newFlags == this.flags) {
                int type = newFlags & 0xf;
                if (type == 1 || type == 5) {
                    widgetSource = SettingsStore.getLabelCount(widgetId);
                    String name = widgetSource.label;
                    sourceChanged = name != null && !name.equals(dbName);
                } else {
                    widgetSource = null;
                    sourceChanged = false;
                }
            } else {
                widgetSource = null;
                sourceChanged = false;
            }
            if (newFlags != this.flags || sourceChanged) {
                SettingsStore source = this.source;
                // The old source's refresh() is called before it is replaced, as onDestroy also
                // does at teardown.
                if (source != null) {
                    source.refresh();
                }
                // Source by type: 0 is a RecordCache and 1 is a CacheReader(1) on the stored label
                // and count. 2 is a CacheReader(0) at the widget id, 3 is a TextSource with no
                // text, and 4 is a CacheReader(0) at position -2. 5 is a ListWidgetFactory on the
                // stored label for this widget. Any other type keeps the previous source.
                switch (newFlags & 0xf) {
                    case 0:
                        this.source = new RecordCache();
                        break;
                    case 1:
                        {
                            if (widgetSource == null) {
                                widgetSource = SettingsStore.getLabelCount(widgetId);
                            }
                            String name = widgetSource.label;
                            int id = widgetSource.count;
                            CacheReader folderSource = new CacheReader(1);
                            folderSource.path = name;
                            folderSource.position = id;
                            this.source = folderSource;
                            dbName = name;
                            break;
                        }
                    case 2:
                        {
                            CacheReader folderSource = new CacheReader(0);
                            folderSource.position = widgetId;
                            this.source = folderSource;
                            break;
                        }
                    case 3:
                        {
                            TextSource textSource = new TextSource();
                            textSource.text = null;
                            this.source = textSource;
                            break;
                        }
                    case 4:
                        {
                            CacheReader folderSource = new CacheReader(0);
                            folderSource.position = -2;
                            this.source = folderSource;
                            break;
                        }
                    case 5:
                        {
                            String name = (widgetSource == null ? SettingsStore.getLabelCount(widgetId) : widgetSource).label;
                            ListWidgetFactory databaseSource = new ListWidgetFactory();
                            databaseSource.endReached = false;
                            databaseSource.reloadPending = false;
                            databaseSource.items = null;
                            databaseSource.refreshPending = false;
                            databaseSource.dbPath2 = name;
                            databaseSource.widgetId = widgetId;
                            this.source = databaseSource;
                            dbName = name;
                            break;
                        }
                    default:
                        break;
                }
                // Stored even for unknown types, so the same flags do not trigger another swap on
                // the next reload.
                this.flags = newFlags;
                changed = true;
            }
            // Group keys 856 and 855 hold the text size and colour; -1 means unset.
            this.textSize = SettingsStore.getGroupInt(widgetId, 856);
            int style = getStyle();
            int color = SettingsStore.getGroupInt(widgetId, 855);
            textColor = color;
            int base = 0;
            // Style 1 keeps the chosen colour and adds alpha 0xb3 if its luminance is above 0.5,
            // or 0x8a otherwise. Other styles blend it with a base via pickOverlayColor: white RGB
            // (16777215 = 0xFFFFFF) for style 2 and 0 otherwise.
            if (color != -1) {
                if (style == 1) {
                    textColor = AppUtils.luminance(color) > 0.5 ? color | 0xb3000000 : color | 0x8a000000;
                } else {
                    if (style == 2) {
                        base = 16777215;
                    }
                    textColor = AppUtils.pickOverlayColor(base, color);
                }
            } else if (style != 1) {
                if (style == 3) {
                    base = 16777215;
                }
                textColor = AppUtils.luminance(base) > 0.5 ? base | 0xb3000000 : base | 0x8a000000;
            }
        }
        return changed;
    }

    @Override
    public final synchronized int getCount() {
        if (source == null) {
            return 0;
        }
        if (count == -1) {
            // If reloadSettings swapped the source, 0 rows are reported for this pass instead of
            // reading the new source.
            if (!reloadSettings()) {
                count = source.getCount();
            } else {
                count = 0;
            }
        }
        return count;
    }

    @Override
    public final RemoteViews getViewAt(int i) {
        // A null item returns null views. In that case, if bit 0 of source.check() is set and no
        // retry is pending, an ActionTimerTask(1, this) is scheduled to run once after 3000 ms.
        NoteSummary item = this.source.readItem(i);
        DispatchCallbacks thumbnail = null;
        RemoteViews views = null;
        if (item != null) {
            int widgetId = this.widgetId;
            Context context = this.context;
            // Bit 0 of revision asks for a thumbnail, rendered at the widget's width converted to
            // pixels (density times the dp width). A null result falls back to the text row.
            if ((item.revision & 1) != 0) {
                DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
                int widthPixels = displayMetrics.widthPixels;
                int width = (int) (displayMetrics.density * getWidgetSize(context, widgetId).width);
                thumbnail = this.source.createThumbnail(item.colorIndex, item.sortOrder, width, item.title);
            }
            int clickViewId;
            if (thumbnail == null) {
                String packageName = context.getPackageName();
                int style = getStyle();
                if ((this.flags & 0x10) != 0) {
                    // the widget's size class is added to the style to choose the layout
                    WidgetSize size = getWidgetSize(context, widgetId);
                    int width = size.width;
                    // Width classes are 256 under 303 dp, 512 from 303 to 404 dp, and 768 from 405
                    // dp. Height classes are 4096, 8192, 12288 and 16384, split at 330, 450 and
                    // 570 dp. Example: style 2 at 320×400 dp gives 8192 | 512 | 2 = 8706.
                    int widthClass = width >= 405 ? 768 : width >= 303 ? 512 : 256;
                    int height = size.height;
                    style = (height >= 570 ? 16384 : height >= 450 ? 12288 : height >= 330 ? 8192 : 4096) | style | widthClass;
                }
                int layoutId;
                // Unsized widgets use styles 1–3 directly. Sized values carry the style in their
                // low bits, and only styles 2 and 3 have sized layouts listed.
                switch (style) {
                    case 1:
                        layoutId = 2131493039;
                        break;
                    case 2:
                        layoutId = 2131493040;
                        break;
                    case 3:
                        layoutId = 2131493041;
                        break;
                    case 4354:
                    case 4610:
                    case 8450:
                    case 12546:
                    case 16642:
                        layoutId = 2131493043;
                        break;
                    case 4355:
                    case 4611:
                    case 8451:
                    case 12547:
                    case 16643:
                        layoutId = 2131493044;
                        break;
                    case 4866:
                        layoutId = 2131493045;
                        break;
                    case 4867:
                        layoutId = 2131493046;
                        break;
                    case 8706:
                    case 12802:
                    case 16898:
                        layoutId = 2131493047;
                        break;
                    case 8707:
                    case 12803:
                    case 16899:
                        layoutId = 2131493048;
                        break;
                    case 8962:
                        layoutId = 2131493049;
                        break;
                    case 8963:
                        layoutId = 2131493050;
                        break;
                    case 13058:
                        layoutId = 2131493051;
                        break;
                    case 13059:
                        layoutId = 2131493052;
                        break;
                    case 17154:
                        layoutId = 2131493053;
                        break;
                    case 17155:
                        layoutId = 2131493054;
                        break;
                    default:
                        layoutId = -1;
                        break;
                }
                views = new RemoteViews(packageName, layoutId);
                int titleViewId = getTitleViewId();
                views.setViewVisibility(titleViewId, 0);
                // Size unit 1 is TypedValue.COMPLEX_UNIT_DIP. The date line gets 7/9 of the title
                // size, with a floor of 11 that never exceeds the title size: 18 gives 14, 12
                // gives 11, and 10 gives 10.
                if (this.textSize != -1) {
                    views.setTextViewTextSize(getTitleViewId(), 1, this.textSize);
                    int textSize = this.textSize;
                    int smallSize = textSize * 7 / 9;
                    views.setTextViewTextSize(2131296470, 1, smallSize >= 11 ? (float) smallSize : textSize > 11 ? 11 : textSize);
                }
                // Bit 31 of updated controls this view (0 is VISIBLE, 8 is GONE).
                views.setViewVisibility(2131296358, (item.updated & 0x80000000L) != 0L ? 0 : 8);
                int type = item.priority;
                // The first matching case sets the three indicator views. Priorities 1–5, 10–18 or
                // 31 with any of the low three bits of updated show the first view. That case also
                // shows the second view, for priority 31 only, when any of bits 28–30 is set.
                // Priority 31 with only bits 28–30 shows the second view alone, and priority 29
                // shows the third.
                if ((type > 0 && type < 6 || type > 9 && type < 19 || type == 31) && (item.updated & 7L) != 0L) {
                    views.setViewVisibility(2131296994, 0);
                    if (item.priority == 31) {
                        views.setViewVisibility(2131297208, (item.updated & 0x70000000L) != 0L ? 0 : 8);
                    } else {
                        views.setViewVisibility(2131297208, 8);
                    }
                    views.setViewVisibility(2131297207, 8);
                } else if (type == 31 && (item.updated & 7L) == 0L && (item.updated & 0x70000000L) != 0L) {
                    views.setViewVisibility(2131297208, 0);
                    views.setViewVisibility(2131296994, 8);
                    views.setViewVisibility(2131297207, 8);
                } else if (type == 29) {
                    views.setViewVisibility(2131297207, 0);
                    views.setViewVisibility(2131297208, 8);
                    views.setViewVisibility(2131296994, 8);
                } else {
                    views.setViewVisibility(2131297207, 8);
                    views.setViewVisibility(2131297208, 8);
                    views.setViewVisibility(2131296994, 8);
                }
                boolean showState = false;
                boolean showChecked = false;
                boolean showUnchecked = false;
                // Priorities above 99 with bit 24 set show either the checked or the unchecked
                // view, chosen by bit 26. The state view also shows when bit 25 is set. Anything
                // else hides all three.
                if (item.priority > 99) {
                    long updated = item.updated;
                    if ((updated & 0x1000000L) != 0L) {
                        showState = (updated & 0x2000000L) != 0L;
                        if ((updated & 0x4000000L) != 0L) {
                            showChecked = true;
                        } else {
                            showUnchecked = true;
                        }
                    }
                }
                views.setViewVisibility(2131297237, showState ? 0 : 8);
                views.setViewVisibility(2131296684, showChecked ? 0 : 8);
                views.setViewVisibility(2131296877, showUnchecked ? 0 : 8);
                views.setViewVisibility(2131296933, SettingsStore.containsDefaultRule(item.title, item.colorIndex, -1) ? 0 : 8);
                int priority = item.priority;
                // Shown for priorities 1–5 and 10–18 when bit 23 of updated is set.
                views.setViewVisibility(2131296487,
                        (priority >= 1 && priority <= 5 || priority >= 10 && priority < 19) && (item.updated & 0x800000L) != 0L ? 0 : 8);
                if (this.textColor != -1) {
                    views.setTextColor(getTitleViewId(), this.textColor);
                    views.setTextColor(2131296470, this.textColor);
                }
                String text = item.body;
                int kind = item.priority;
                // For priorities 28, 31 and 32, the body is parsed as a geo URI, with the flag
                // true for 31 and 32. When parsing yields points, the label replaces the text, or
                // the name does if the label is empty.
                if (kind == 31 || kind == 28 || kind == 32) {
                    DisplayTextResult result = LocationTracker.parseGeoUri(text, kind == 31 || kind == 32);
                    if (result.points != null) {
                        text = (String) result.label;
                        if (text.length() == 0) {
                            text = (String) result.name;
                        }
                    }
                }
                views.setTextViewText(getTitleViewId(), text);
                long created = item.created;
                // Long.MIN_VALUE marks a missing creation time and leaves the date empty.
                if (created == Long.MIN_VALUE) {
                    views.setTextViewText(2131296470, "");
                } else {
                    views.setTextViewText(2131296470, AppUtils.formatDateTimeLocal(context, created));
                }
                clickViewId = 2131296708;
            } else {
                String packageName = context.getPackageName();
                views = new RemoteViews(packageName, 2131493038);
                views.setImageViewBitmap(2131296663, (Bitmap) thumbnail.bitmap);
                clickViewId = 2131296663;
            }
            // The fill-in intent carries colorIndex as EXTRA_OID and title as EXTRA_DBNAME. It is
            // attached to the row's click view so it merges into the collection's pending intent
            // template.
            Bundle bundle = new Bundle();
            bundle.putInt("com.talnerel.EXTRA_OID", item.colorIndex);
            bundle.putString("com.talnerel.EXTRA_DBNAME", item.title);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            views.setOnClickFillInIntent(clickViewId, intent);
        } else if (this.refreshTimer == null && (this.source.check() & 1) != 0) {
            (this.refreshTimer = new Timer()).schedule(new ActionTimerTask(1, this), 3000L);
        }
        return views;
    }

    @Override
    public final void onDataSetChanged() {
        // The first call only marks the data as loaded and keeps count. Later calls set count to
        // -1, so the next getCount reloads settings. The flag passed to the source tells it which
        // case applies.
        boolean dataLoaded = this.dataLoaded;
        if (dataLoaded) {
            count = -1;
        }
        source.onStateChanged(dataLoaded);
        this.dataLoaded = true;
    }

    @Override
    public final void onDestroy() {
        // Cancelling the Timer discards any pending retry task.
        Timer refreshTimer = this.refreshTimer;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            this.refreshTimer = null;
        }
        SettingsStore source = this.source;
        if (source != null) {
            source.refresh();
        }
        MWMWidgetService.widgetInstances.remove(this);
    }

    @Override
    public final long getItemId(int i) {
        // Ids are positions, reported as stable by hasStableIds.
        return i;
    }

    @Override
    public final RemoteViews getLoadingView() {
        return null;
    }

    @Override
    public final int getViewTypeCount() {
        return 2;
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

    @Override
    public final void onCreate() {}
}
