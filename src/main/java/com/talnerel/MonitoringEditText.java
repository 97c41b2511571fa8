/*
 * An edit field that tracks whether its content changed beyond programmatic loads. Pasted or
 * externally set text is normalised by turning each tab into five spaces and removing carriage
 * returns. Once hasChanged is true, setText(String) is ignored, so later loads cannot overwrite
 * the edited text.
 */
package com.talnerel;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class MonitoringEditText extends AppCompatEditText
{
    public boolean hasChanged = false;
    /**
     * True only while setText(String) is writing, so markUserEdit does not count that write as a
     * user edit.
     */
    public boolean setTextPending = false;

    public MonitoringEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs, 0);
    }

    public final void markUserEdit()
    {
        // An empty field never counts as changed.
        if (!setTextPending && getText().length() > 0)
        {
            hasChanged = true;
        }
    }

    @Override
    public final boolean onTextContextMenuItem(int id)
    {
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id)
        {
            case android.R.id.paste:
                // The whole field is re-read after the paste, so tabs already present are replaced
                // too; "a\tb\r\n" becomes "a     b\n".
                String text = getText().toString();
                text = text.replaceAll("\t", "     ");
                text = text.replaceAll("\r", "");
                super.setText(text);
                break;
        }
        return consumed;
    }

    public void setExternalText(String text)
    {
        super.setText(text);
        text = getText().toString().replaceAll("\t", "     ");
        text = text.replaceAll("\r", "");
        super.setText(text);
        // Set after an external load so that later setText(String) calls cannot replace this text.
        hasChanged = true;
    }

    public void setText(String text)
    {
        if (!hasChanged)
        {
            setTextPending = true;
            super.setText(text);
            setTextPending = false;
        }
    }
}
