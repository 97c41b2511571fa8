package com.talnerel.light;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.braladex.MemDatabase;
import com.talnerel.AbstractPagerActivity;
import com.talnerel.LabelCount;
import com.talnerel.MWMWidgetService;
import com.talnerel.R;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home-screen widget: setup screen, provider, list rows and their clicks. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AppWidgetManager manager;

    // A book "Plans" and the settings as the app installs them; setting 1 holds the installed
    // version code, as the main screen stores it.
    @Before
    public void installBook() {
        TestStorage.prepare(context);
        TestStorage.newBook("Plans").closeHandle(false);
        AbstractPagerActivity.initSampleName(context);
        SettingsStore.setInt(1, 1);
        manager = AppWidgetManager.getInstance(context);
    }

    @After
    public void forgetOpenDatabases() {
        TestStorage.forgetStatics();
    }

    @Test
    public void setupMakesBookWidgetWhoseRowsOpenTheirNote() throws Exception {
        int id = shadowOf(manager).createWidget(MWMLightWidgetProvider.class, R.layout.widget_style_1);
        WidgetSetupLightActivity setup = Robolectric.buildActivity(WidgetSetupLightActivity.class,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        setup.modeGroup.check(R.id.radio2);
        setup.findViewById(R.id.getButton).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        // The list is bound with its empty view; an AdapterView shows that view while it has no rows.
        assertEquals(View.VISIBLE, shadowOf(manager).getViewFor(id).findViewById(R.id.emptyWidgetList).getVisibility());

        // The setup made the widget's own item in the book; its rows are that item's children.
        LabelCount record = SettingsStore.getLabelCount(id);
        assertEquals("Plans", record.label);
        MemDatabase book = (MemDatabase) SettingsStore.openDatabase("Plans");
        book.exec(book.formatCommand(43, record.count + ",0,0,1700000000,%s", "Buy milk"));
        book.exec(book.formatCommand(43, record.count + ",0,0,1700000100,%s", "Call Ann"));
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(MWMWidgetService.class).create().get()
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        factory.onDataSetChanged();
        assertEquals(2, factory.getCount());
        RemoteViews rowViews = factory.getViewAt(1);
        rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD); // as the host's list adapter loads a row
        View row = rowViews.apply(context, null);
        assertEquals("Call Ann", ((TextView) row.findViewById(R.id.row_subtext)).getText().toString());

        // A click sends the list template's action with the row's fill-in extras.
        int fillInTag = Class.forName("com.android.internal.R$id").getField("fillInIntent").getInt(null);
        Intent click = ((RemoteViews.RemoteResponse) row.getTag(fillInTag)).getLaunchOptions(row).first.setAction("com.talnerel.LIST_ACTION");
        new MWMLightWidgetProvider().onReceive(context, click);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ComplexNoteActivityLight.class.getName(), opened.getComponent().getClassName());
        assertEquals("Plans", opened.getStringExtra("CNDBName"));
        assertEquals(record.count + 2, opened.getIntExtra("CompNoteOid", -1));
    }

    @Test
    public void widgetWithoutRecordShowsNoButtonsOrList() {
        int id = shadowOf(manager).createWidget(MWMLightWidgetProvider.class, R.layout.widget_style_1);
        View view = shadowOf(manager).getViewFor(id);
        assertEquals(View.GONE, view.findViewById(R.id.widgetButtonBar).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.complexWidgetList).getVisibility());
    }
}
