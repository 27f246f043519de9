package com.prinerex.mysterious;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.RemoveAdDialog;
import app.guide.ParcelableRecord;
import app.permission.PermissionRequester;

import com.google.android.gms.ads.MobileAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.prinerex.mysterious.TestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /**
     * Both storage permissions are granted, denied and tracked as one pair; the pending key joins
     * their short names.
     */
    static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Before
    public void setUp() {
        TestSupport.reset();
        PermissionRequester.pendingRequests.clear();
    }

    @After
    public void tearDown() {
        TestSupport.tearDown();
    }

    ActivityController<StickerContentActivity> open(String files) {
        ParcelableRecord record = new ParcelableRecord();
        record.description = "shapes";
        record.thumbnailUrl = files;
        return Robolectric.buildActivity(StickerContentActivity.class, new Intent().putExtra("info", record)).setup();
    }

    /**
     * Reads the message of the most recent dialog, where the rationale and the denial explanation
     * both appear.
     */
    String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The device's media store, as it answers an app with legacy storage: it takes the file path.
     */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept in insert order and the returned id is the row count after the insert, so
         * the third insert gets id 3.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The other operations return null or 0 and keep no state.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void savesTheShippedStickersToTheGalleryWhenStorageIsGranted() throws Exception {
        // Registered before the save so its inserts land in rows; DCIM is created up front because
        // the files are counted there.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dcim.mkdirs();
        StickerContentActivity stickers = open("sticker_1.png,sticker_2.png,sticker_3.png").get();
        stickers.findViewById(R.id.save).performClick();
        TestSupport.await(() -> stickers.savedCount == 3);
        // Three stickers give three files in DCIM and three media rows with MIME type image/jpeg
        // even for png names. Each DATA path holds a non-empty file, three paths are scanned, and
        // a success toast shows.
        assertEquals(3, dcim.listFiles().length);
        assertEquals(3, media.rows.size());
        assertEquals("image/jpeg", media.rows.get(0).getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertTrue(new File(media.rows.get(2).getAsString(MediaStore.Images.Media.DATA)).length() > 0);
        assertEquals(3, ShadowMediaScannerConnection.getSavedPaths().size());
        assertEquals(stickers.getString(R.string.success), ShadowToast.getTextOfLatestToast());

        StickerContentActivity empty = open("").get();
        empty.findViewById(R.id.save).performClick();
        TestSupport.idle();
        assertEquals("a record with no stickers saves nothing", 0, empty.savedCount);
    }

    @Test
    public void theGridPutsAnAdSlotAfterEveryFourthSticker() {
        // Traced: nine stickers a to i become 11 items, a b c d ad e f g h ad i, so the ads sit at
        // positions 4 and 9. An empty list gives no items at all, not even an ad.
        StickerContentActivity stickers = open("a,b,c,d,e,f,g,h,i").get();
        List<Boolean> ads = new ArrayList<>();
        for (StickerContentActivity.StickerItem item : stickers.adapter.items) {
            ads.add(item.isAd);
        }
        assertEquals(11, ads.size());
        assertTrue(ads.get(4) && ads.get(9));
        assertEquals(2, ads.stream().filter(ad -> ad).count());
        assertEquals("file:///android_asset/sticker_shapes/a", stickers.adapter.items.get(0).imageUrl);
        assertEquals(0, open("").get().adapter.getItemCount());
    }

    @Test
    public void adSlotsShowTheStandInsAdAndKeepItWhenBoundAgain() {
        // With four stickers the single slot is at position 4; after it fills, rebinding with fill
        // off still shows the stored nativeAd's body.
        MobileAds.setFill(true);
        StickerContentActivity stickers = open("a,b,c,d").get();
        RecyclerView grid = stickers.findViewById(R.id.recycler_view);
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        TestSupport.idle();
        StickerContentActivity.StickerItem slot = stickers.adapter.items.get(4);
        assertTrue(slot.nativeAd != null);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(4);
        assertEquals(slot.nativeAd.getBody(), ((TextView) holder.itemView.findViewById(R.id.desc)).getText().toString());
        MobileAds.setFill(false);
        stickers.adapter.onBindViewHolder(holder, 4);
        TestSupport.idle();
        assertEquals(slot.nativeAd.getBody(), ((TextView) holder.itemView.findViewById(R.id.desc)).getText().toString());
    }

    @Test
    public void aDeniedRequestReportsFalseAndExplainsWhyStorageIsNeeded() {
        // The request is tracked under the joined names with request code 1003. A result for
        // CAMERA leaves it pending, while a storage result with one denial (-1) clears it and,
        // after 300 ms, shows the permission_1 explanation with nothing saved.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        StickerContentActivity stickers = open("sticker_1.png").get();
        stickers.findViewById(R.id.save).performClick();
        assertEquals(1, PermissionRequester.pendingRequests.size());
        assertTrue(PermissionRequester.pendingRequests.containsKey("READ_EXTERNAL_STORAGEWRITE_EXTERNAL_STORAGE"));
        assertEquals(1003, shadowOf(stickers).getLastRequestedPermission().requestCode);

        stickers.onRequestPermissionsResult(1003, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertEquals("a result for other permissions is ignored", 1, PermissionRequester.pendingRequests.size());
        stickers.onRequestPermissionsResult(1003, STORAGE, new int[]{-1, 0});
        TestSupport.advance(300);
        assertTrue(PermissionRequester.pendingRequests.isEmpty());
        assertEquals(stickers.getString(R.string.permission_1), dialogMessage());
        assertEquals(0, stickers.savedCount);
    }

    @Test
    public void theRationaleComesFirstWhenTheSystemWantsOne() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        StickerContentActivity stickers = open("sticker_1.png").get();
        // When the system wants a rationale for the write permission, the save shows it and makes
        // no request; pressing the dialog's positive button then sends the request with code 1003.
        shadowOf(stickers.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        stickers.findViewById(R.id.save).performClick();
        assertNull(shadowOf(stickers).getLastRequestedPermission());
        assertEquals(stickers.getString(R.string.permission_1), dialogMessage());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        TestSupport.idle();
        assertEquals(1003, shadowOf(stickers).getLastRequestedPermission().requestCode);
    }

    @Test
    public void closingWithoutAPurchaseRunsTheInterstitialThenOffersToRemoveAds() {
        // The list is created first because the remove-ads dialog is shown on it. Closing without
        // a purchase finishes the sticker screen, and after its full teardown and an idle the list
        // shows RemoveAdDialog and stays open.
        MainActivity list = Robolectric.setupActivity(MainActivity.class);
        ActivityController<StickerContentActivity> stickers = open("sticker_1.png");
        stickers.get().findViewById(R.id.imageView6).performClick();
        assertTrue(stickers.get().isFinishing());
        stickers.pause().stop().destroy();
        TestSupport.idle();
        assertTrue(shown(list, RemoveAdDialog.class) != null);
        assertFalse(list.isFinishing());
    }
}
