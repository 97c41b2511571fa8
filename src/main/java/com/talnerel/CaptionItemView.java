package com.talnerel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The file browser page of the column layouts (DirAndFileActivity view mode 2 and up, made by
 * FragmentStateAdapterImpl), as CounterFragment is for the main list: the counter page, whose
 * caption line is shown once a second tap has gone into a folder (ItemClickRouter kind 2).
 */
public class CaptionItemView extends FileBrowserFragment {
    public TextView captionView;

    public CaptionItemView() {
        layoutRes = 2131492944;
        itemClickListener = new ItemClickRouter(2, this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        captionView = (TextView) view.findViewById(2131296369);
        return view;
    }
}
