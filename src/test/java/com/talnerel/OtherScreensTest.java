/*
 * Checks the About label, the statistics sums and the SQL console, all against a book named Costs.
 * setUp adds the class Food with id 100 and three items of that class. Two of them are amounts
 * dated at different ages, so the period chosen in statistics decides which amounts count.
 */
package com.talnerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.braladex.MemDatabase;
import com.talnerel.light.AboutActivityLight;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The About screen, the statistics of a book made for the test and the SQL console on it. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private MemDatabase db;

    @Before
    public void setUp() throws Exception {
        TestStorage.prepare(context);
        db = TestStorage.newBook("Costs");
        // Two amounts of class Food, yesterday and 100 days ago, and a text without an amount.
        long now = SumsActivity.calendarToSeconds(Calendar.getInstance());
        // The class row goes in directly with id 100, which is the class argument of the three
        // commands below.
        db.exec("INSERT INTO classes (id, name, color, flags) VALUES (100, 'Food', 65280, 0)");
        // The app's own item command (mn_object_add): parent, class, flags, time and text.
        db.exec(db.formatCommand(43, "0,100,0," + (now - 86400) + ",%s", "12.5 lunch"));
        // The offsets are in seconds and 86,400 is one day, so the three items are one day, 100
        // days and one minute old.
        db.exec(db.formatCommand(43, "0,100,0," + (now - 100 * 86400) + ",%s", "7 bus"));
        db.exec(db.formatCommand(43, "0,100,0," + (now - 60) + ",%s", "dinner"));
    }

    @After
    public void forgetStatics() {
        TestStorage.forgetStatics();
    }

    @Test
    public void aboutShowsTheFreeLabelAndTheVersion() {
        AboutActivityLight about = Robolectric.buildActivity(AboutActivityLight.class).setup().get();
        assertEquals("Free version 1.0", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
    }

    @Test
    public void statisticsSumTheAmountsOfAPeriod() {
        // SumsActivity reads its book from this static, which is why it is set before the activity
        // is built.
        AbstractPagerActivity.currentDb = db;
        SumsActivity sums = Robolectric.buildActivity(SumsActivity.class).setup().get();
        // 3 = the last seven days, 0 = all the time.
        sums.mSpinner.getOnItemSelectedListener().onItemSelected(sums.mSpinner, null, 3, 3);
        SumRow row = (SumRow) sums.listView.getAdapter().getItem(0);
        assertEquals("Food", row.title);
        assertEquals(12.5f, row.weight, 0);
        sums.mSpinner.getOnItemSelectedListener().onItemSelected(sums.mSpinner, null, 0, 0);
        // Over all the time both amounts count, 12.5 + 7 = 19.5. The text without an amount adds
        // nothing.
        assertEquals(19.5f, ((SumRow) sums.listView.getAdapter().getItem(0)).weight, 0);
    }

    @Test
    public void theSqlConsoleShowsTheRowsOrTheError() {
        Intent intent = new Intent(context, SqlConsoleActivity.class)
                .putExtra("dbname", "Costs").putExtra("sqlcmd", "SELECT name FROM classes WHERE id = 100");
        // The SQL from the intent runs as the console starts, and the result shows the column as
        // name=value.
        SqlConsoleActivity console = Robolectric.buildActivity(SqlConsoleActivity.class, intent).setup().get();
        assertTrue(console.resultView.getText().toString().contains("name=Food"));
        console.sqlInput.setText("SELECT name FROM nowhere");
        // A query on a table that does not exist leaves the result starting with ERROR! and a line
        // break.
        console.findViewById(R.id.submitsql).performClick();
        assertTrue(console.resultView.getText().toString().startsWith("ERROR!\n"));
    }
}
