package com.talnerel;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.braladex.AbstractDatabase;
import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.light.MainActivityLight;
import content.AssetSource;
import files.FileInfo;
import java.io.IOException;
import java.util.ArrayList;
import model.Group;
import app.base.AppUtils;

/**
 * Base activity for the pager screens. Most state is static, so it outlives finish() and is still
 * there in the new instance that restart() launches.
 */
public abstract class AbstractPagerActivity extends ListenerHolder implements PageCallbacks, IdProvider {
    public static Group[] groups;
    public static final int[] pageSteps = {1, 0, -1, 1, 1, 1, 1, 1, 1, 0, 1, 1};
    public static long lastEventTime = 0L;
    public static int eventCount = 0;
    // Quando verdadeiro, usa o painel principal; senão, o painel lateral.
    public static boolean showMainPage = true;
    // Modo da UI: 0 lista, 1 editor, 2 texto, 3 imagem.
    public static int uiMode = 0;
    public static boolean checkPending = true;
    public static int databaseMode = 1;
    public static int viewMode = 0;
    public static AbstractDatabase database = null;
    public static AbstractDatabase secondDatabase = null;
    /**
     * Long.MIN_VALUE means nothing is selected; restart() puts it back to this value.
     */
    public static long selectedId = Long.MIN_VALUE;
    public Spinner categorySpinner;
    public ListView resultList;
    public MonitoringEditText editor;
    public TextView previewText;
    public TextView statusText;
    public ImageButton clearButton;
    public Button saveButton;
    public Button undoButton;
    public Spinner modeSpinner;
    public CheckBox repeatCheck;
    public LinearLayout editorLayout;
    public LinearLayout listLayout;
    public LinearLayout previewLayout;
    public LinearLayout optionsLayout;
    public LinearLayout attachmentLayout;
    public ImageView attachmentImage;
    public TextView attachmentName;
    public TextView attachmentInfo;
    public Uri sharedUri;
    public ArrayList sharedUris;
    public boolean showFullPath;
    public RadioButton firstOption;
    public CheckBox optionCheck;
    public TextView hintText;
    public CheckBox secondOptionCheck;
    public LinearLayout filterLayout;
    public TextView titleText;
    public TextView subtitleText;
    public TextView countText;
    public LinearLayout footerLayout;
    public Button actionButton;
    public EditText searchEdit;
    public EditText replaceEdit;
    public ListView list;
    public PageListAdapter listAdapter;
    public AssetSource assetSource = null;
    /**
     * pendingItem and pendingAction stay -1 until showConfirmDialog sets them for the shared
     * dialog listener.
     */
    public int pendingItem = -1;
    public int pendingAction = -1;
    public int lastPosition = -1;
    public boolean firstStart = true;
    public final DialogConfirmListener dialogListener;

    /**
     * The title is the file name plus " - " plus a label for uiMode. Any mode other than 1, 2 or 3
     * gets the list label. Nothing happens while database is null.
     */
    public final void updateTitle() {
        if (database != null) {
            String s = database.getFileName() + " - ";
            int mode = AbstractPagerActivity.uiMode;
            setTitle(mode == 1 ? new StringBuilder(s).append(getString(2131821163)).toString()
                    : mode == 2 ? new StringBuilder(s).append(getString(2131821164)).toString()
                    : mode == 3 ? new StringBuilder(s).append(getString(2131821161)).toString()
                    : new StringBuilder(s).append(getString(2131821160)).toString());
        }
    }

    /**
     * Only acts in editor mode. viewMode 0 shows the edit buttons and the editor (0 is VISIBLE)
     * and hides the preview (8 is GONE). Any other viewMode does the reverse.
     */
    public final void updateEditorViews() {
        if (uiMode == 1) {
            clearButton.setVisibility(viewMode == 0 ? 0 : 8);
            saveButton.setVisibility(viewMode == 0 ? 0 : 8);
            undoButton.setVisibility(viewMode == 0 ? 0 : 8);
            applyEditorState(getEditorPanel().getEditorState());
            editor.setVisibility(viewMode == 0 ? 0 : 8);
            previewText.setVisibility(viewMode != 0 ? 0 : 8);
        }
    }

    public final void switchMode() {
        // viewMode is saved under one of two keys, picked by whether databaseMode is above 1.
        SettingsStore.setInt(databaseMode > 1 ? 22 : 23, viewMode);
        if (viewMode == 0) {
            resetFilter();
        }
        // Views are updated before pages and panel, so the refresh sees the new visibility.
        updateEditorViews();
        updatePages(0, false);
        // Items are rebuilt only for viewMode 2 with databaseMode below 2. force is true, so the
        // panel reloads even if nothing changed.
        refreshPanel(false, viewMode == 2 && databaseMode < 2, true);
        applyToPages(getCurrentIndex());
        invalidateOptionsMenu();
    }

    public final void showConfirmDialog(String message, int action, int item) {
        // Both fields are set before the dialog shows, because one listener serves both buttons
        // and reads them to know what to do.
        this.pendingItem = item;
        this.pendingAction = action;
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(2131821081).setMessage(message);
        String string = getString(2131821763);
        DialogConfirmListener listener = dialogListener;
        builder.setPositiveButton(string, listener).setNegativeButton(getString(2131821309), listener).show();
    }

    // Mostra a miniatura e os dados do arquivo (ou arquivos) recebido por compartilhamento.
    public final void showAttachment() {
        int visible = 0;
        if (sharedUri != null || sharedUris != null) {
            clearPanels();
            setUiMode(3);
            ArrayList uris = sharedUris;
            Uri uri;
            int size;
            if (uris != null) {
                // An empty list leaves uri null, so only clearPanels() and the mode switch take
                // effect.
                if (uris.size() > 0) {
                    uri = (Uri) sharedUris.get(0);
                    size = sharedUris.size();
                    // With several files, all URIs go to the background loader; the thumbnail
                    // below shows only the first file.
                    if (size > 1) {
                        TaskQueue queue = ImageLoader.queue;
                        LoadTask task = new LoadTask();
                        task.position = -1;
                        ArrayList requestUris = sharedUris;
                        queue.submit(task, new LoadRequest(0, null, 0, null, requestUris), true, -1);
                    }
                } else {
                    uri = null;
                    size = 1;
                }
            } else {
                uri = sharedUri;
                size = 1;
            }
            if (uri != null) {
                FileInfo info = getFileInfo(this, uri);
                long fileSize = info.size;
                // The size text is empty when the size is 0. With several files it is not shown,
                // because a shared label replaces it below.
                String sizeText = fileSize != 0L ? AppUtils.formatSizeDecimal(this, size != 1 ? 0L : fileSize) : "";
                int width = attachmentImage.getLayoutParams().width;
                int height = attachmentImage.getLayoutParams().height;
                Bitmap bitmap = null;
                boolean decodeFailed = false;
                try {
                    ContentResolver contentResolver = getContentResolver();
                    ImageStreams streams = new ImageStreams();
                    streams.source = null;
                    streams.flags = 0;
                    streams.boundsStream = null;
                    streams.exifStream = null;
                    streams.dataStream = null;
                    // Three streams are opened on the same URI, because each read uses up its
                    // stream. If one fails to open, it and the ones after it stay null and decode
                    // gets them that way.
                    try {
                        streams.boundsStream = contentResolver.openInputStream(uri);
                        streams.exifStream = contentResolver.openInputStream(uri);
                        streams.dataStream = contentResolver.openInputStream(uri);
                    } catch (IOException e) {}
                    bitmap = (Bitmap) ImageLoader.decode(streams, width, height).bitmap;
                } catch (Exception e) {
                    decodeFailed = true;
                }
                // Não é imagem: tenta tirar um quadro do vídeo.
                if (bitmap == null && !decodeFailed) {
                    try {
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(this, uri);
                        bitmap = Thumbnails.videoFrame(retriever, width, height);
                    } catch (Exception e) {
                        bitmap = null;
                    }
                }
                attachmentLayout.setVisibility(0);
                if (bitmap == null) {
                    // Last fallback: a square icon, width by width, picked from the file type of
                    // the path and labelled with it.
                    int intValue = Thumbnails.iconFor(Thumbnails.fileType(1, (String) info.path));
                    bitmap = Thumbnails.drawIcon(width, width, BitmapFactory.decodeResource(getResources(), intValue),
                            Thumbnails.labelFor((String) info.path), null);
                }
                attachmentImage.setImageBitmap(bitmap);
                // A null path becomes "" so lastIndexOf and substring below still work.
                if ((String) info.path == null) {
                    info.path = "";
                }
                if (showFullPath) {
                    attachmentName.setText((String) info.path);
                } else {
                    // With no "/", lastIndexOf gives -1 and substring(0) keeps the whole name.
                    int lastIndexOf = ((String) info.path).lastIndexOf("/");
                    String fileName = ((String) info.path).substring(lastIndexOf + 1);
                    attachmentName.setText(fileName);
                }
                // The plural form follows the file count. For one file the size is shown, for more
                // a shared label is used.
                attachmentInfo.setText(getResources()
                        .getQuantityString(2131755008, size, Integer.valueOf(size),
                        size > 1 ? getString(2131820890) : sizeText));
                // visible is 0 (VISIBLE). The preview is hidden (8) while the full path is shown.
                previewText.setVisibility(showFullPath ? 8 : visible);
            }
        }
    }

    public final void finishEditing() {
        AppUtils.hideKeyboard(this);
        // Unsaved edits open dialog 24 and the editor stays open; nothing below runs.
        if (editor.changed) {
            showDialog(24);
            return;
        }
        clearPanels();
        database.flush(20);
        AbstractDatabase second = AbstractPagerActivity.secondDatabase;
        if (second != null) {
            second.flush(20);
        }
        setUiMode(0);
        // The flag is cleared even if cancelling throws, so this branch runs at most once.
        if (MWMAlarmService.scheduled != 0) {
            try {
                MWMAlarmService.cancel(this, 10, false);
            } catch (Exception e) {}
            MWMAlarmService.scheduled = 0;
        }
        if (MWMListenerService.active != 0) {
            MWMListenerService.stop(this);
            MWMListenerService.active = 0;
        }
    }

    // Copia o arquivo dos assets (e as imagens do mwm.html) para a pasta local e o abre.
    public final void openAssetFile(String fileName, String mimeType) {
        String dir = AppUtils.getCacheDirPath(this);
        // No cache directory means nothing is copied or opened.
        if (dir != null) {
            String prefix = dir.concat("/");
            String target = format.SqlFormatter.concat(prefix, fileName);
            String pic1 = format.SqlFormatter.concat(prefix, "pic1.png");
            String pic2 = format.SqlFormatter.concat(prefix, "pic2.png");
            String pic3 = format.SqlFormatter.concat(prefix, "pic3.png");
            String pic4 = format.SqlFormatter.concat(prefix, "pic4.png");
            String pic5 = format.SqlFormatter.concat(prefix, "pic5.png");
            String pic6 = format.SqlFormatter.concat(prefix, "pic6.png");
            String pic7 = format.SqlFormatter.concat(prefix, "pic7.png");
            String pic8 = format.SqlFormatter.concat(prefix, "pic8.png");
            String pic9 = format.SqlFormatter.concat(prefix, "pic9.png");
            String pic10 = format.SqlFormatter.concat(prefix, "pic10.png");
            String pic11 = format.SqlFormatter.concat(prefix, "pic11.png");
            String pic12 = format.SqlFormatter.concat(prefix, "pic12.png");
            // Only mwm.html needs the twelve images. Their paths are given to MWMFileProvider
            // before the page is opened.
            if (fileName.equals("mwm.html")) {
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic1.png"), true, pic1);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic2.png"), true, pic2);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic3.png"), true, pic3);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic4.png"), true, pic4);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic5.png"), true, pic5);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic6.png"), true, pic6);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic7.png"), true, pic7);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic8.png"), true, pic8);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic9.png"), true, pic9);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic10.png"), true, pic10);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic11.png"), true, pic11);
                AppUtils.copyAsset(this, ((String) assetSource.basePath).concat("pic12.png"), true, pic12);
                MWMFileProvider.context = this;
                MWMFileProvider.pic1Path = pic1;
                MWMFileProvider.pic2Path = pic2;
                MWMFileProvider.pic3Path = pic3;
                MWMFileProvider.pic4Path = pic4;
                MWMFileProvider.pic5Path = pic5;
                MWMFileProvider.pic6Path = pic6;
                MWMFileProvider.pic7Path = pic7;
                MWMFileProvider.pic8Path = pic8;
                MWMFileProvider.pic9Path = pic9;
                MWMFileProvider.pic10Path = pic10;
                MWMFileProvider.pic11Path = pic11;
                MWMFileProvider.pic12Path = pic12;
            }
            // The requested file is copied last and then opened with a VIEW intent.
            AppUtils.copyAsset(this, ((String) assetSource.basePath).concat(fileName), true, target);
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            MWMFileProvider.openFile(this, target, mimeType, intent, getResources().getText(2131821363));
        }
    }

    public final void refreshPanel(boolean reset, boolean rebuild, boolean force) {
        int index = getPanelIndex();
        boolean changed;
        if (showMainPage) {
            PagePanel panel = getMainPanel();
            changed = panel.refresh(true);
            if (reset) {
                panel.clearSelection(true);
            }
            if (rebuild && panel.items != null) {
                panel.rebuildItems();
                panel.notifyChanged();
            }
        } else {
            PagePanel panel = getSidePanel();
            // With no side panel there is nothing to refresh or reload.
            if (panel == null) {
                return;
            }
            changed = panel.refresh(false);
            if (reset) {
                panel.clearSelection(false);
            }
            if (rebuild && panel.items != null) {
                panel.rebuildItems();
                panel.notifyChanged();
            }
            // The side panel's index is one past getPanelIndex().
            index++;
        }
        // Reload only when refresh reported a change or the caller forces it.
        if (changed || force) {
            reloadPanel(reset, false, rebuild, index);
        }
    }

    // Reinicia a activity; se pedido, repassa o conteúdo atual como compartilhamento.
    public final void restart(boolean keepShared) {
        // Only works when this is a MainActivityLight; any other subclass throws
        // ClassCastException here.
        MainActivityLight light = (MainActivityLight) this;
        Intent intent = new Intent(light, MainActivityLight.class);
        int mode = AbstractPagerActivity.uiMode;
        showMainPage = true;
        AbstractPagerActivity.uiMode = 0;
        selectedId = Long.MIN_VALUE;
        if (keepShared) {
            // uiMode is kept only when the shared content is passed on; otherwise the new instance
            // starts in list mode.
            AbstractPagerActivity.uiMode = mode;
            MonitoringEditText text;
            // Edited text is sent only if it changed. A single URI is checked before the URI list.
            if (mode == 1 && (text = editor) != null && text.changed) {
                intent.setAction("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", editor.getText().toString());
            } else if (mode == 3 && sharedUri != null) {
                intent.setAction("android.intent.action.SEND");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", sharedUri);
            } else if (mode == 3 && sharedUris != null) {
                intent.setAction("android.intent.action.SEND_MULTIPLE");
                intent.setType("image/*");
                intent.putExtra("android.intent.extra.STREAM", sharedUris);
            }
        }
        finish();
        startActivity(intent);
    }

    public final void checkPendingAlarms() {
        if (isFinishing()) {
            return;
        }
        // A pending refresh is cancelled before the check so it cannot run between the query and a
        // restart.
        cancelPendingRefresh();
        // Precondition: database is a MemDatabase; query 47 returns the value in column 0.
        MemDatabase memDatabase = (MemDatabase) AbstractPagerActivity.database;
        String key = "0";
        RSetCursor cursor = memDatabase.query(memDatabase.buildQuery(47, "0"));
        boolean restartNeeded;
        int found;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int value = cursor.getInt(0);
                // When checkPending is false, -1 is passed instead of the stored value.
                if (AlarmScheduler.isDue(-1, checkPending ? value : -1, -1)) {
                    Log.i("MWMLib", "MWM_54");
                    // The stored value is taken as one-based: 5 opens page 4, and 0 or less opens
                    // page 0. restartNeeded is set when showPage returns false.
                    restartNeeded = !showPage(value > 0 ? value - 1 : 0);
                    found = 1;
                } else {
                    restartNeeded = false;
                    found = 0;
                }
            } else {
                restartNeeded = false;
                found = 0;
            }
            cursor.close();
        } else {
            restartNeeded = false;
            found = 0;
        }
        if (AbstractPagerActivity.databaseMode == 3) {
            AbstractDatabase other = getDatabase(1);
            // The second database is read with key "1" only when usesSecondaryKey() is true.
            String otherKey = usesSecondaryKey() ? "1" : key;
            MemDatabase otherDatabase = (MemDatabase) other;
            RSetCursor otherCursor = otherDatabase.query(otherDatabase.buildQuery(47, otherKey));
            if (otherCursor != null) {
                if (otherCursor.moveToFirst() && AlarmScheduler.isDue(1, otherCursor.getInt(0), -1)) {
                    Log.i("MWMLib", "MWM_54");
                    restartNeeded = true;
                    found = 1;
                }
                otherCursor.close();
            }
        }
        // Nothing due: pages and list refresh in place. Something due: databaseMode 3 always
        // restarts, other modes restart only if showPage failed.
        if (found == 0) {
            updatePages(0, true);
            refreshList();
        } else if (AbstractPagerActivity.databaseMode == 3 || restartNeeded) {
            restart(true);
        }
    }

    public abstract int[][] getDefaultGrid();

    public abstract int[][] getGrid(int index);

    @Override
    public final int getId() {
        return 0;
    }
}
