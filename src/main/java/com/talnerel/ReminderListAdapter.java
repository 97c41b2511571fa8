/*
 * Adapts a list of LabeledReminder items for a reminder list fragment, computing a display order
 * once in the constructor and drawing rows from it. In sort order 2 it reads the stored selection
 * from settings and marks at most one item as flagged by OR-ing 0x70000000 into that item's
 * sortOrder. In other sort orders, past items that carry geo points are ranked by distance from
 * the device's best known location, and all other items are ranked by date. The constructor fills
 * filteredIndices, distances and labels in sorted order, and getView reads distances and labels by
 * the same position it passes to getItem. Type-0 rows are colored by distance, flags and
 * selection, and collapse or expand around the boundary between past and future items.
 */
package com.talnerel;

import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import geo.DisplayTextResult;

import java.util.ArrayList;
import java.util.Arrays;
import app.base.AppUtils;

public final class ReminderListAdapter extends FilterableAdapter {
    public final ReminderListFragment fragment;
    /**
     * selectedId and selectedKey are loaded only in sort order 2; while either is still -1 or
     * null, no row counts as the active selection.
     */
    public int selectedId = -1;
    public String selectedKey = null;
    public final int sortOrder;
    /**
     * Each sorted position's score: the nearest fence distance for ranked geo items, or
     * Float.MAX_VALUE for items ranked by date, which getView uses to choose between showing a
     * distance and showing a date.
     */
    public float[] distances;
    public String[] labels;

    public ReminderListAdapter(ReminderListFragment fragment, FragmentActivity activity, ArrayList items) {
        this.fragment = fragment;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
        // The sort order is copied once at construction, so a later change in ReminderActivity
        // does not affect this adapter.
        this.sortOrder = ReminderActivity.sortOrder;
        if (sortOrder == 2) {
            // getView indexes titles by flag bits 4 to 7 and subtitles by bits 12 to 15, so each
            // index can range from 0 to 15.
            fragment.titles = ReminderEditFragment2.buildUnitLabels(fragment.getActivity(), 2130903065, true);
            fragment.subtitles = ReminderEditFragment2.buildUnitLabels(fragment.getActivity(), 2130903066, true);
        }

        // The ranking below runs only while filterMode is not 1, and it sets filterMode to 1
        // before doing the work.
        if (this.filterMode != 1) {
            this.filterMode = 1;
            Location location = LocationHelper.getBestLocation(fragment.getActivity());
            // now is in seconds, the same unit as the item dates it is compared with below.
            long now = AppUtils.currentLocalTimeMillis() / 1000;
            this.filteredIndices = new int[items.size()];
            distances = new float[items.size()];
            labels = new String[items.size()];
            RankedKey[] sortedItems = new RankedKey[items.size()];

            int sortOrderInt = this.sortOrder;
            if (sortOrderInt == 2) {
                selectedId = SettingsStore.getIntFrom(11, -1, SettingsStore.settingsDb);
                selectedKey = SettingsStore.getStringFrom(12, SettingsStore.settingsDb, null);
                fragment.isFlagged = false;
                int flagId = SettingsStore.getIntFrom(20, -1, SettingsStore.settingsDb);
                String flagKey = SettingsStore.getStringFrom(21, SettingsStore.settingsDb, null);
                // Only the first type-29 item matching both the stored id and the stored key is
                // flagged; the break stops the search there.
                if (flagId != -1 && flagKey != null) {
                    for (int i = 0; i < items.size(); i++) {
                        if (((LabeledReminder) items.get(i)).type == 29 && ((LabeledReminder) items.get(i)).id == flagId
                                && ((LabeledReminder) items.get(i)).label.equals(flagKey)) {
                            ((LabeledReminder) items.get(i)).sortOrder |= 0x70000000;
                            fragment.isFlagged = true;
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < items.size(); i++) {
                String label;

                // When no type-29 item was flagged, the first type-31 item with flag bit 0x800000
                // is flagged instead; isFlagged turns true at that item, so no later item matches.
                if (sortOrderInt == 2 && !fragment.isFlagged && ((LabeledReminder) items.get(i)).type == 31
                        && (((LabeledReminder) items.get(i)).flags & 0x800000L) != 0) {
                    ((LabeledReminder) items.get(i)).sortOrder |= 0x70000000;
                    fragment.isFlagged = true;
                }

                // The item text is parsed as a geo URI, and the label falls back to the result's
                // name when its label is empty.
                DisplayTextResult result = LocationHelper.parseGeoUri(((LabeledReminder) items.get(i)).text, true);
                label = (String) result.label;
                if (label.length() == 0) {
                    label = (String) result.name;
                }

                // Distance ranking applies only outside sort order 2, to items with geo points
                // whose date is not after now; future geo items and items without points are
                // ranked by date with score Float.MAX_VALUE.
                if (result.points != null && sortOrderInt != 2) {
                    if (((LabeledReminder) items.get(i)).date <= now) {
                        // Past geo reminders are ranked by the distance to their nearest fence
                        double distance = Double.MAX_VALUE;
                        for (GeoFence fence : (ArrayList<GeoFence>) result.points) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            double fenceLatitude = fence.latitude;
                            double fenceLongitude = fence.longitude;
                            double altitude = fence.altitude;
                            ArrayList list = GeoLocationActivity.fences;
                            // Each fence distance comes from the latitude and longitude
                            // differences, the fence altitude and a factor derived from the fence
                            // latitude; the smallest distance over the item's fences is kept.
                            double newDistance = (float) MWMListenerService.weightedDistance(latitude - fenceLatitude,
                                    longitude - fenceLongitude, altitude, MWMListenerService.latitudeFactor(fenceLatitude));
                            if (newDistance < distance) distance = newDistance;
                        }
                        // A distance-ranked item stores date 0 with its distance as score, and
                        // every key keeps the original index i as its rank.
                        sortedItems[i] = new RankedKey(0L, (float) distance, i, label);
                    } else {
                        sortedItems[i] = new RankedKey(((LabeledReminder) items.get(i)).date, Float.MAX_VALUE, i, label);
                    }
                } else {
                    sortedItems[i] = new RankedKey(((LabeledReminder) items.get(i)).date, Float.MAX_VALUE, i, label);
                }
            }

            // After sorting, position i takes the original index, score and label of the i-th key,
            // so the three arrays share one order.
            Arrays.sort(sortedItems, new sorting.SortComparator(7));
            for (int i = 0; i < items.size(); i++) {
                filteredIndices[i] = sortedItems[i].rank;
                distances[i] = sortedItems[i].score;
                labels[i] = sortedItems[i].label;
            }
        }
    }

    @Override
    public final int getViewTypeCount() {
        // getItemViewType returns 0 for normal rows, 2 for rows whose id is -1, and -1 when there
        // is no item.
        return 3;
    }

    /**
     * Maps the field selected by fieldMask to a string resource: mask 7 accepts values 1 to 5, and
     * mask 0x70000000 accepts values 1 to 4 of bits 28 to 30; zero, other values and any other
     * mask give an empty string.
     */
    public final String labelFor(int fieldMask, long flags) {
        if (fieldMask == 7) {
            long value = flags & 7;
            if (value == 0) return "";
            int val = (int) value;
            if (val == 1) return fragment.getString(2131821008);
            if (val == 2) return fragment.getString(2131821009);
            if (val == 3) return fragment.getString(2131821005);
            if (val == 4) return fragment.getString(2131821006);
            if (val == 5) return fragment.getString(2131821007);
            return "";
        }
        if (fieldMask == 0x70000000) {
            long value = flags & 0x70000000L;
            if (value == 0) return "";
            // The cast applies before the shift, and since value is at most 0x70000000 it fits in
            // an int; e.g. 0x20000000 becomes 2.
            int val = (int) value >> 28;
            if (val == 1) return fragment.getString(2131821016);
            if (val == 2) return fragment.getString(2131821017);
            if (val == 3) return fragment.getString(2131821015);
            if (val == 4) return fragment.getString(2131821014);
        }
        return "";
    }

    @Override
    public final int getItemViewType(int position) {
        ListItem item = (LabeledReminder) getItem(position);
        if (item == null) return -1;
        return item.id == -1 ? 2 : 0;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        LabeledReminder item = (LabeledReminder) getItem(position);
        if (item == null) return view;
        int viewType = getItemViewType(position);
        ReminderRowHolder holder;

        // Only type 0 rows are inflated and carry a ReminderRowHolder. Other types return the given
        // view unchanged, which may be null.
        if (view == null) {
            if (viewType == 0) {
                view = inflater.inflate(2131492949, null);
                holder = new ReminderRowHolder();
                holder.rowContainer = view.findViewById(R.id.list_item);
                holder.colorBar = view.findViewById(R.id.color_item);
                holder.checkIcon = view.findViewById(R.id.checkmark);
                holder.repeatIcon = view.findViewById(R.id.repeatLogo);
                holder.actionIcon = view.findViewById(R.id.actionLogo);
                holder.completeIcon = view.findViewById(R.id.completeLogo);
                holder.titleView = view.findViewById(R.id.title);
                holder.timeView = view.findViewById(R.id.subTitle);
                holder.detailView = view.findViewById(R.id.detail);
                holder.valueView = view.findViewById(R.id.distance);

                // A colorSetting of -1 means no custom text color is applied.
                int color = fragment.colorSetting;
                if (color != -1) {
                    // Dark translucent text on light colors, lighter translucent text otherwise
                    int fg = AppUtils.luminance(color) > 0.5 ? 0xB3000000 : 0x8A000000;
                    // OR-ing the alpha byte keeps the color's RGB, e.g. fg 0xB3000000 with color
                    // 0x00336699 gives 0xB3336699.
                    int maskedFg = fg | color;
                    holder.titleView.setTextColor(maskedFg);
                    holder.valueView.setTextColor(maskedFg);
                    holder.timeView.setTextColor(maskedFg);
                    holder.detailView.setTextColor(maskedFg);
                }

                holder.dividerTop = view.findViewById(R.id.upDivider);
                holder.dividerBottom = view.findViewById(R.id.downDivider);

                LinearLayout.LayoutParams subParams = (LinearLayout.LayoutParams) holder.dividerBottom.getLayoutParams();
                LinearLayout.LayoutParams mainParams = (LinearLayout.LayoutParams) holder.rowContainer.getLayoutParams();
                // collapsedHeight is the row height minus the bottom divider's height, and
                // expandedHeight is the full row height, both read once from the freshly inflated
                // layout.
                holder.collapsedHeight = mainParams.height - subParams.height;
                holder.expandedHeight = mainParams.height;

                holder.dividerTop.setBackgroundColor(Color.BLUE);
                holder.dividerBottom.setBackgroundColor(Color.RED);
                // Storing the holder in the view's tag lets recycled type-0 views skip the lookups
                // above.
                view.setTag(holder);
            } else {
                return view;
            }
        } else if (viewType == 0) {
            holder = (ReminderRowHolder) view.getTag();
        } else {
            return view;
        }

        if (viewType == 0) {
            // The checkmark follows the list's checked position, so the parent must be a ListView.
            if (((ListView) parent).getCheckedItemPosition() == position) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.GONE);
            }

            // In sort order 2, type 31 and 32 rows show the complete icon and other rows show the
            // action icon; in other sort orders, the repeat icon follows flag bits 0 to 2 and the
            // action icon follows bits 28 to 30.
            if (sortOrder == 2) {
                int kind = item.type;
                if (kind == 31 || kind == 32) {
                    holder.completeIcon.setVisibility(View.VISIBLE);
                    holder.actionIcon.setVisibility(View.GONE);
                } else {
                    holder.actionIcon.setVisibility(View.VISIBLE);
                    holder.completeIcon.setVisibility(View.GONE);
                }
                holder.repeatIcon.setVisibility(View.GONE);
            } else {
                holder.repeatIcon.setVisibility(((item.flags & 7) != 0) ? View.VISIBLE : View.GONE);
                holder.actionIcon.setVisibility(((item.flags & 0x70000000L) != 0) ? View.VISIBLE : View.GONE);
            }

            // The parity of the fragment's sortMode picks between a dark palette (even) and a
            // light palette (odd).
            boolean isEvenStripe = fragment.sortMode % 2 == 0;
            float distMeters = distances[position];
            float range = fragment.displayMode;
            int color;

            // Items within range get a color gradient by distance
            if (distMeters != Float.MAX_VALUE && !(distMeters >= range)) {
                color = 0xFF0000;
                // range is split into 32 steps, each shifting 8 levels, e.g. range 3200 gives step
                // 100, and distance 450 falls in step 4, giving (255 - 32) << 16 = 0xDF0000 on the
                // even palette or 0xFF0000 + 4 * 2056 = 0xFF2020 otherwise; distances of zero or
                // less stay 0xFF0000, and a range under 32 uses step 0.01.
                if (!(distMeters <= 0.0f)) {
                    float step = (int) (range / 32.0f);
                    if (step == 0.0f) step = 0.01f;
                    color = isEvenStripe ? ((255 - ((int) (distMeters / step) * 8)) << 16) : (2056 * (int) (distMeters / step) + 0xFF0000);
                }
            } else {
                // Items with no distance, or at or beyond range, get black on the even palette and
                // white otherwise.
                color = isEvenStripe ? 0 : 0xFFFFFF;
            }
            int bgColor = color | 0xFF000000;

            holder.titleView.setText(labels[position]);
            int displayTitleColor = bgColor;
            boolean isActiveSelection = false;
            // This local sortOrder is the item's field and shadows the adapter's field, which is
            // therefore read as this.sortOrder below.
            int sortOrder = item.sortOrder;

            if (this.sortOrder == 2) {
                // Flagged items get a fixed color for the bar; they count as the active selection
                // only when setting 135 is nonzero and both the stored id and key match the item.
                if ((sortOrder & 0x70000000) != 0) {
                    int sColor = isEvenStripe ? 0x2F0000 : 0xFFD0D0;
                    displayTitleColor = 0xFF000000 | sColor;

                    if (selectedKey != null && selectedId != -1) {
                        if (SettingsStore.getIntFrom(135, 1, SettingsStore.settingsDb) != 0) {
                            if (selectedId == item.id && selectedKey.equals(item.label)) {
                                isActiveSelection = true;
                            }
                        }
                    }
                }

                // Items with bit 0 clear get a fixed blue background, while active selections with
                // bit 0 set take the bar color as background.
                if ((sortOrder & 1) == 0) {
                    bgColor = isEvenStripe ? 0x2F : 0xD0D0FF;
                    bgColor |= 0xFF000000;
                } else if (displayTitleColor != bgColor && isActiveSelection) {
                    bgColor = displayTitleColor;
                }

                String unit = "" + item.color;
                // For example, flags 0x3020 picks titles[2] and subtitles[3]; each nonempty label
                // is joined after the color number with ";".
                String unit1 = fragment.titles[(int) (item.flags & 240) >> 4];
                if (unit1.length() > 0) unit = format.SqlFormatter.concat(unit, ";", unit1);
                String unit2 = fragment.subtitles[(int) (item.flags & 61440) >> 12];
                if (unit2.length() > 0) unit = format.SqlFormatter.concat(unit, ";", unit2);

                holder.detailView.setText(unit);
            } else {
                // Outside sort order 2, the time and detail lines show the labels that labelFor
                // derives from the repeat bits and the action bits.
                holder.timeView.setText(labelFor(7, item.flags));
                holder.detailView.setText(labelFor(0x70000000, item.flags));
                int color2 = fragment.colorSetting;
                if (color2 != -1) {
                    int textColor = AppUtils.pickOverlayColor(bgColor, color2);
                    holder.titleView.setTextColor(textColor);
                    holder.valueView.setTextColor(textColor);
                    holder.timeView.setTextColor(textColor);
                    holder.detailView.setTextColor(textColor);
                }
            }

            float distValue = distances[position];
            // A Float.MAX_VALUE score marks a date-ranked item, so its date is shown unless it
            // equals Long.MIN_VALUE.
            if (distValue == Float.MAX_VALUE) {
                if (item.date == Long.MIN_VALUE) {
                    holder.valueView.setText("");
                } else {
                    holder.valueView.setText(AppUtils.formatDateTimeLocal(fragment.getActivity(), item.date));
                }
            } else {
                boolean useKm = true;
                // Values of 10000 and more are divided by 1000 and paired with the other unit
                // string; every value is truncated to one decimal, e.g. 12345 shows as 12.3 and
                // 987.65 as 987.6.
                if (distValue >= 10000.0f) {
                    distValue /= 1000.0f;
                } else {
                    useKm = false;
                }
                float rounded = (float) ((int) (distValue * 10.0f)) / 10.0f;
                holder.valueView.setText(rounded + fragment.getString(useKm ? 2131820871 : 2131820872));
            }

            holder.dividerTop.setVisibility(View.GONE);
            holder.dividerBottom.setVisibility(View.GONE);

            long localTimeSec = AppUtils.currentLocalTimeMillis() / 1000;
            // A past row whose next row is also past keeps its full height; the last past row
            // before a future or missing row collapses and shows its top divider.
            if (item.date <= localTimeSec) {
                ListItem next = (LabeledReminder) getItem(position + 1);
                if (next != null && next.date <= localTimeSec) {
                    LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) holder.rowContainer.getLayoutParams();
                    rowParams.height = holder.expandedHeight;
                    holder.rowContainer.setLayoutParams(rowParams);
                } else {
                    LinearLayout.LayoutParams rowParams = (LinearLayout.LayoutParams) holder.rowContainer.getLayoutParams();
                    rowParams.height = holder.collapsedHeight;
                    holder.rowContainer.setLayoutParams(rowParams);
                    holder.dividerTop.setVisibility(View.VISIBLE);
                }
            }

            // The row takes the computed background, and the color bar takes the bar color, which
            // equals the background unless the item is flagged.
            view.setBackgroundColor(bgColor);
            holder.colorBar.setBackgroundColor(displayTitleColor);
        }
        return view;
    }
}
