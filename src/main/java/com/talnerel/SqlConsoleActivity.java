/*
 * Runs a statement, typed in or passed in the launching intent, against a named database and shows
 * a text report: column names and types, the row count, then each row as name=value lines. Each
 * run opens the database, queries it, writes either the report or the database's last error into
 * resultView, and closes the handle.
 */
package com.talnerel;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import format.SqlFormatter;
import app.base.AppUtils;

/* This activity can be used to debug the data file
 */
public class SqlConsoleActivity extends ListenerHolder  implements View.OnClickListener 
{

	public TextView resultView;
	public EditText sqlInput;
	public EditText dbNameInput;
	public String dbName;
	
	@Override
	 public void onClick(View buttonView) {
		// Both fields are reread on every click, so the name currently typed is the database used.
		String statement = sqlInput.getText().toString();
		dbName = dbNameInput.getText().toString();
		runQuery(dbName, statement);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		AbstractPagerActivity.applyTheme(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sqlactivity);
		resultView = (TextView) findViewById(R.id.resulttext);
		sqlInput = (EditText) findViewById(R.id.sqlinput);
		dbNameInput = (EditText) findViewById(R.id.dbname);
		
		Button button = (Button) findViewById(R.id.submitsql);
		button.setOnClickListener(this);		
		
		Button buttonClose = (Button) findViewById(R.id.closebutton);
		
		buttonClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View buttonView) {
				finish();
			}				
		});
		
		resultView.setMovementMethod(new ScrollingMovementMethod());
		resultView.setTextIsSelectable(true);
		
		// With no dbname extra, runQuery returns at once, so only the input fields are filled.
		Intent it = getIntent();
		 if (it!=null) {
			 dbName = it.getStringExtra("dbname");
			 dbNameInput.setText(dbName);
			 String sqlCmd = it.getStringExtra("sqlcmd");
			 sqlInput.setText(sqlCmd);
			 runQuery(dbName, sqlCmd);
		 }
	}
	

	public final void runQuery(String dbName, String statement) {
		if (dbName==null)
			return;
		AbstractDatabase db = SettingsStore.openDatabase(dbName);
		if (db!=null) {
			MemDatabase mdb = (MemDatabase) db;
			RSetCursor rdb = mdb.queryCursorByName(statement);
			if (rdb!=null) {
				// The report grows by string joins; when the result has no column names it holds
				// only the row count line.
				String report = "";
	
				int rowCount = rdb.rset.fieldCount;
				int totalColumn = rdb.getColumnCount();
				String[] names = rdb.rset.columnNames;
				if (names!=null) {
					report = "Columns:\t";
					for (int i=0; i<totalColumn; i++) {
						report = SqlFormatter.startWith(report).append(names[i]).toString();
						// The separator is skipped after the last entry, giving for example
						// Columns:\ta, b, c.
						if (i != totalColumn -1)
							report = report + ", ";
					}
					report = report + "\n";
					report = report + "Types:\t";
					for (int i=0; i<totalColumn; i++) {
						report = SqlFormatter.startWith(report).append(rdb.getType(i)).toString();
						if (i != totalColumn -1)
							report = report + ", ";
					}
					report = report + "\n";
				}
				report = report +"\nrows count=" + rowCount+"\n";
				if (rowCount>0) {
					report = report +"\n\n\n";
					RSetCursor rnext = mdb.advanceCursor(rdb);
	
					// Each pass fetches the next row from rdb; a null cursor ends the loop.
					for(;rnext!=null; rnext = mdb.advanceCursor(rdb)) {
						if (rdb.rset.columnNames!=null) {
							for (int i=0; i<totalColumn; i++) {
								String value;
								String columnNm = rdb.rset.columnNames[i];
								report = SqlFormatter.startWith(report).append(columnNm).append("=").toString();
								// The type code selects the reader: 0 string, 1 int, 2 float, 3
								// long, 4 double, 5 long shown as hex and date; any other code
								// writes only name= and the line break.
								switch (rdb.getType(i)) {
								case 2:
									value =  ""+rnext.getFloat(i);
									report = SqlFormatter.startWith(report).append(value).toString();
									break;
								case 4:
									value =  ""+rnext.getDouble(i);
									report = SqlFormatter.startWith(report).append(value).toString();
									break;
								case 1:
									int ivalue = rnext.getInt(i);
									value = ""+ivalue;
									report += value;
									// Nonzero integers also get a hex form, so 255 prints as 255
									// (0xff).
									if (ivalue != 0)
										report += " (0x"+Integer.toHexString(ivalue) +")";
									break;
								case 3:
									long lvalue = rnext.readLong(i);
									value = ""+ lvalue;
									report += value;
									if (lvalue !=0)
										report += " (0x"+Long.toHexString(lvalue) +")";
									break;
								case 0:
									value =  ""+rnext.getString(i);
									report = SqlFormatter.startWith(report).append(value).toString();
									break;
								case 5:
									lvalue = rnext.readLong(i);
									report = SqlFormatter.startWith(report).append("0x").append(Long.toHexString(lvalue)).toString();
									// Long.MIN_VALUE prints only its hex form, 0x8000000000000000,
									// with no formatted date after it.
									if (lvalue !=Long.MIN_VALUE)
										report = SqlFormatter.startWith(report).append(" ").append( AppUtils.formatDateTimeLocal(this, lvalue)).toString();
									break;
								} // switch
								report = report +"\n";
							}
							report = report +"\n\n\n";
						}//if names!=null
					}
				}//>0
				rdb.close();
				resultView.setText(report);
				
			} else {
				// A null cursor means the query failed, so the database's last error message is
				// shown instead of a report.
				String errormsg = "ERROR!\n" + mdb.getLastError();
				resultView.setText(errormsg);
			}
			// Reached after both a report and an error, so the handle is closed in either case.
			mdb.closeHandle(true);
		}
		
	}
	
}
