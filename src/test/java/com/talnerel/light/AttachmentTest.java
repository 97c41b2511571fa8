package com.talnerel.light;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.braladex.MemDatabase;
import com.braladex.RSetCursor;
import com.talnerel.CacheRecord2;
import com.talnerel.ComplexNoteFragment;
import com.talnerel.DataUtils;
import com.talnerel.NoteCellHolder;
import com.talnerel.NoteGridAdapter;
import com.talnerel.SettingsStore;
import com.talnerel.TestStorage;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pdf.PdfSession;

/**
 * The note editor's attachments: a photo taken for a note shows in its grid, is shared and moved as
 * its file; a picked document is attached, and its note opens in full view after; a missing photo
 * is refused; a page exported to PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttachmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private int oid;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider keeps the roots it read in a static, with an earlier test's folders
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    @After
    public void forgetStatics() {
        DataUtils.defaults.lastRequest = null;
        DataUtils.defaults.cache = null;
        DataUtils.defaults.endSession();
        PdfSession.current = null;
        TestStorage.forgetStatics();
    }

    // A note in a new book "Trip", opened in the editor as the main screen opens it.
    private ComplexNoteActivityLight openNote() {
        TestStorage.prepare(context);
        MemDatabase db = TestStorage.newBook("Trip");
        RSetCursor cursor = db.queryCursor(db.formatCommand(14, "0,0,0,%s", "Beach"));
        cursor.moveToFirst();
        oid = cursor.getInt(0);
        cursor.close();
        ComplexNoteActivityLight activity = Robolectric.buildActivity(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CNMode", 1)
                        .putExtra("CompNoteOid", oid).putExtra("CNDBName", "Trip")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void layOut(Activity activity) {
        View window = activity.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Drawer command 14: a camera app writes a red photo where the editor asks, and answers.
    private static File attachPhoto(ComplexNoteActivityLight activity) throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.handleMenuCommand(14L);
        Intent capture = shadowOf(activity).getNextStartedActivity();
        Bitmap red = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (OutputStream out = activity.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            red.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return new File(activity.getCacheDir(), "photo_temp.jpg");
    }

    @Test
    public void photoShowsInTheNotesGrid() throws Exception {
        ComplexNoteActivityLight activity = openNote();
        File photo = attachPhoto(activity);
        activity.openGridFragment();
        shadowOf(Looper.getMainLooper()).idle();

        NoteGridAdapter grid = activity.gridFragment.adapter;
        assertEquals(1, grid.count);
        assertEquals(photo.length(), grid.items[0].timestamp);
        // its cell shows the photo, loaded from the book into the image cache
        layOut(activity);
        NoteCellHolder cell = (NoteCellHolder) activity.gridFragment.recyclerView.findViewHolderForAdapterPosition(0);
        int pixel = ((BitmapDrawable) cell.mainImage.getDrawable()).getBitmap().getPixel(15, 15);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
        // out of the selection the grid opens with, a tap opens the photo in another app, a long press selects it
        activity.endActionMode();
        cell.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", view.getType());
        cell.itemView.performLongClick();
        assertTrue(DataUtils.defaults.hasSessionId(grid.items[0].rowId));
    }

    @Test
    public void selectedAttachmentIsSharedAsItsFile() throws Exception {
        ComplexNoteActivityLight activity = openNote();
        File photo = attachPhoto(activity);
        DataUtils.defaults.addSessionId(ComplexNoteFragment.loadNotes(oid, 0, SettingsStore.openDatabase("Trip"))[0].rowId);
        activity.handleMenuCommand(19L);
        shadowOf(Looper.getMainLooper()).idle();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(files.get(0))) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
        }
    }

    @Test
    public void selectedAttachmentIsMovedToThePickedFolder() throws Exception {
        ComplexNoteActivityLight activity = openNote();
        File photo = attachPhoto(activity);
        MemDatabase db = (MemDatabase) SettingsStore.openDatabase("Trip");
        DataUtils.defaults.addSessionId(ComplexNoteFragment.loadNotes(oid, 0, db)[0].rowId);
        // drawer command 16; the folder browser marks the folder "Pictures" and answers
        activity.handleMenuCommand(16L);
        db.exec(db.buildExecCommand(52, "2,'" + context.getFilesDir() + "','Pictures'"));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(Files.readAllBytes(photo.toPath()),
                Files.readAllBytes(new File(context.getFilesDir(), "Pictures/.jpg").toPath()));
    }

    @Test
    public void pickedDocumentIsAttached() throws Exception {
        ComplexNoteActivityLight activity = openNote();
        File list = new File(context.getFilesDir(), "list.txt");
        Files.write(list.toPath(), "milk, bread".getBytes());
        // drawer command 17; the document picker answers with the file's content uri
        activity.handleMenuCommand(17L);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(activity, "com.mwmemo.light.files", list)));
        shadowOf(Looper.getMainLooper()).idle();
        CacheRecord2 attached = ComplexNoteFragment.loadNotes(oid, 0, SettingsStore.openDatabase("Trip"))[0];
        assertEquals("list.txt", attached.key);
        assertEquals(11, attached.timestamp);
        // the note has its attachment mark, flag bit 31
        assertEquals(0x80000000L, ComplexNoteActivityLight.loadNote(SettingsStore.openDatabase("Trip"), oid).flags);
        // Done, then Hide in widgets in the full view the file turned on; left and opened again from the
        // list, the note opens in full view with its attachment
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_done, 0);
        activity.toolbar.getMenu().performIdentifierAction(R.id.menu_hide, 0);
        activity.onBackPressed();
        ComplexNoteActivityLight again = Robolectric.buildActivity(ComplexNoteActivityLight.class,
                new Intent(context, ComplexNoteActivityLight.class).putExtra("CompNoteOid", oid)
                        .putExtra("CNDBName", "Trip")).setup().get();
        layOut(again);
        assertTrue(again.inFullView);
        assertEquals("list.txt 11 B", ((TextView) again.findViewById(R.id.status_text)).getText().toString());
        // the book's main list shows the note's row with its attachment mark
        SettingsStore.setString(0, "Trip");
        MainActivityLight main = TestStorage.startMainScreen(null);
        layOut(main);
        ImageView mark = main.getCurrentPage().listView.getChildAt(0).findViewById(R.id.flag_left_image);
        assertEquals(View.VISIBLE, mark.getVisibility());
        assertNotNull(mark.getDrawable());
    }

    @Test
    public void missingPhotoIsNotAttached() {
        ComplexNoteActivityLight activity = openNote();
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ComplexNoteFragment.loadNotes(oid, 0, SettingsStore.openDatabase("Trip")));
    }

    @Test
    public void pageExportedToPdfIsSharedAsItsFile() throws Exception {
        ComplexNoteActivityLight activity = openNote();
        layOut(activity);
        activity.handleMenuCommand(18L);
        File[] pdfs = new File(SettingsStore.cachePath).listFiles((dir, name) -> name.endsWith(".pdf"));
        assertEquals(1, pdfs.length);
        // sent as a message attachment (shareText's type), the file as its stream
        Intent shared = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + pdfs[0].getName()));
    }
}
