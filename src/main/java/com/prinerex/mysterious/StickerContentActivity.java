/*
 * Shows the stickers of one pack in a three-column grid with ad cells mixed in, and saves them on
 * request. onCreate reads a ParcelableRecord from the "info" extra, turns its comma-separated
 * thumbnailUrl into asset paths and adds an ad item after every fourth sticker before handing the
 * list to StickerAdapter. The adapter inflates one layout for ad items and another for sticker
 * items, and it loads an ad only for an ad item that holds none yet. The save button asks for
 * storage permission and then loads every item as a bitmap into a StickerSaveTarget, while
 * saveBitmap writes a JPEG and registers it with the media store. onDestroy releases the native
 * ads that items hold and, when there is no active purchase, shows an interstitial.
 */
package com.prinerex.mysterious;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.NativeAdListener;
import app.guide.ParcelableRecord;
import app.guide.StickerSaveTarget;
import app.guide.UnifiedAdLoadedListener;
import app.ads.InterstitialAdManager;
import app.lifecycle.BaseActivity;
import billing.BillingManager;
import app.dialog.RemoveAdDialog;
import app.permission.PermissionHelper;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StickerContentActivity extends BaseActivity {
    /**
     * Reset to 0 in onClick at the start of each save batch.
     */
    public int savedCount;
    /**
     * Kept as a field so that onClick and onDestroy reach the same item list that the grid shows.
     */
    public StickerAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sticker_content);
        setTransparentStatusBar();

        Intent intent = getIntent();
        // The record must be present, because the thumbnailUrl read below dereferences it.
        ParcelableRecord record = intent.getParcelableExtra("info");
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.imageView6).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns. No span lookup is set, so an ad item takes one cell, the same as a
        // sticker.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        adapter = new StickerAdapter();
        recyclerView.setAdapter(adapter);
        // With no thumbnail list, setItems is never called, so items stays empty and the grid shows
        // nothing.
        if (TextUtils.isEmpty(record.thumbnailUrl)) {
            return;
        }


        // The names are split on commas without trimming, so a space after a comma stays part of
        // the next name.
        List<String> list = Arrays.asList(record.thumbnailUrl.split(","));

        List<StickerItem> stickerItems = new ArrayList<>();

        // i counts stickers only, not ads. For example, 10 names give 12 items, with ads at
        // positions 4 and 9 and stickers everywhere else.
        int i = 0;
        for (String url : list) {
            StickerItem item = new StickerItem();
            item.imageUrl = "file:///android_asset/sticker_" + record.description + "/" + url;
            i++;
            stickerItems.add(item);

            // an ad slot after every fourth sticker
            if (i % 4 == 0) {
                StickerItem adItem = new StickerItem();
                adItem.isAd = true;
                stickerItems.add(adItem);
            }
        }
        adapter.setItems(stickerItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Native ads held by items are destroyed with the activity, and items without one are
        // skipped.
        for (StickerItem item : adapter.items) {
            if (item.nativeAd != null)
                item.nativeAd.destroy();
        }
        if (!BillingManager.getInstance().hasActivePurchases()) {
            // The callback is assigned before showAdOrLoad so the result of this showing reaches
            // it. Whatever clicked is, the remove-ads dialog is then shown if it is hidden.
            InterstitialAdManager.instance.resultCallback = new InterstitialAdManager.ResultCallback() {
                @Override
                public void onResult(boolean clicked) {
                    RemoveAdDialog removeAdDialog = new RemoveAdDialog();
                    removeAdDialog.showIfHidden();
                }
            };
            InterstitialAdManager.instance.showAdOrLoad();
        }
    }

    public void saveBitmap(Bitmap bitmap, String filename)
    {

        // The default target is the DCIM folder at the root of external storage. The brand check
        // below swaps it for DCIM/Camera.
        String storePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/" + filename;

        // BRAND is lower-cased before the compare, so the match ignores capitalisation.
        if (Build.BRAND.toLowerCase().equals("xiaomi")) {
            storePath = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Camera/" + filename;
        }

        File file = new File(storePath);


        // Any existing file with the same name is removed first, so saving again replaces the
        // earlier image.
        if (file.exists()) {
            file.delete();
        }

        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 100. The media store insert and the toast happen only when compress
            // reports success, so a false result shows no message.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                out.flush();
                out.close();

                ContentValues localContentValues = new ContentValues();
                // The row points at the written file through DATA. If insert returns null, the
                // failure toast is shown.
                localContentValues.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                localContentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

                Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, localContentValues);

                Toast.makeText(this, uri == null ? R.string.failed : R.string.success, Toast.LENGTH_SHORT).show();

            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show();
        }


        // 通知图库更新
        Context context = this;
        // context holds the activity because this, inside the listener, would mean the listener.
        // The scan sits after the try block, so it is requested even when the write failed.
        MediaScannerConnection.scanFile(context, new String[]{file
                        .getAbsolutePath()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {

                        // Once the scanner has finished, the uri it reports is broadcast again as
                        // a scan request.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        intent.setData(uri);
                        context.sendBroadcast(intent);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        // The activity is the click listener for both views, and BaseActivity's onClick runs first
        // on every click.
        super.onClick(v);
        if (v.getId() == R.id.save) {
            // Saving starts only after storage permission is granted. savedCount is reset before
            // the batch, and each load gets its item index.
            PermissionHelper.requestStoragePermission(new PermissionHelper.PermissionCallback() {
                @Override
                public void onResult(boolean granted) {
                    if (granted) {
                        savedCount = 0;
                        // The loop covers every item, ads included, and passes each target the
                        // item's position in items.
                        for (int i = 0; i < adapter.items.size(); i++) {
                            Glide.with(StickerContentActivity.this)
                                    .asBitmap().load(adapter.items.get(i).imageUrl).into(new StickerSaveTarget(StickerContentActivity.this, i));
                        }
                    }

                }
            });

        } else if (v.getId() == R.id.imageView6) {
            // Clicking imageView6 closes the screen.
            finish();
        }
    }


    /**
     * One grid cell: either a sticker with imageUrl, or, when isAd is true, an ad slot that can
     * keep its nativeAd so a later bind reuses it.
     */
    public class StickerItem {
        public String imageUrl;
        public UnifiedNativeAd nativeAd;
        public boolean isAd;
    }

    public class StickerAdapter extends RecyclerView.Adapter {
        /**
         * Public so that the activity reads it directly. setItems replaces the list rather than
         * changing it.
         */
        public List<StickerItem> items = new ArrayList<>();

        public void setItems(List<StickerItem> items) {
            // A copy is stored, so later changes to the caller's list do not reach the adapter
            // unless setItems is called again.
            this.items = new ArrayList<>(items);
            notifyDataSetChanged();
        }


        @Override
        public int getItemViewType(int position) {
            // View type 1 marks an ad and 0 marks a sticker. onCreateViewHolder relies on the same
            // numbers.
            return items.get(position).isAd ? 1 : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
            if (viewType == 1) {
                return new AdViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sticker_details_ad, parent, false));
            }
            return new ImageViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticker_details, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof AdViewHolder) {
                AdViewHolder adHolder = (AdViewHolder) holder;
                // The holder keeps a reference to the item it is currently showing.
                StickerItem item = adHolder.item = items.get(position);
                // An item that already holds an ad is bound directly, so scrolling back to it does
                // not request a new one.
                if (item.nativeAd != null) {
                    adHolder.bindNativeAd(item.nativeAd);
                } else {
                    AdLoader adLoader = new AdLoader.Builder(adHolder.itemView.getContext(), "ca-app-pub-0000000000000000/0000000000")
                            .forUnifiedNativeAd(new UnifiedAdLoadedListener(adHolder, item))
                            .withAdListener(new NativeAdListener(adHolder))
                            .withNativeAdOptions(new NativeAdOptions.Builder()
                                    .build())
                            .build();
                    // Requests one ad. The loaded-ad listener is given the holder and the item,
                    // and the ad listener is given the holder.
                    adLoader.loadAds(new AdRequest.Builder().build(), 1);
                }
            } else {
                ImageViewHolder imageHolder = (ImageViewHolder) holder;
                // Glide is bound to the cell view, so the load follows that view's lifecycle.
                Glide.with(imageHolder.itemView)
                        .load(items.get(position).imageUrl)
                        .into(imageHolder.imageView);

            }
        }

        @Override
        public int getItemCount() {
            // items is empty until setItems runs.
            return items == null ? 0 : items.size();
        }

        public class AdViewHolder extends RecyclerView.ViewHolder {

            public StickerItem item;

            public AdViewHolder(View itemView) {
                super(itemView);

            }

            /**
             * Only the first image is shown. The image acts as the call-to-action view and the
             * body text as the body view; the ad is set once its views are registered.
             */
            public void bindNativeAd(UnifiedNativeAd nativeAd) {
                UnifiedNativeAdView adView = itemView.findViewById(R.id.adView);
                ImageView adImage = itemView.findViewById(R.id.ad_image);
                TextView tvDesc = itemView.findViewById(R.id.desc);
                // The image list is checked for null and empty before its first entry is taken.
                // Otherwise the image view keeps whatever drawable it already had.
                if (nativeAd.getImages() != null && nativeAd.getImages().size() > 0) {
                    adImage.setImageDrawable(nativeAd.getImages().get(0).getDrawable());
                }
                tvDesc.setText(nativeAd.getBody());
                adView.setCallToActionView(adImage);
                adView.setBodyView(tvDesc);
                adView.setNativeAd(nativeAd);
            }

        }

        public class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageView imageView;

            public ImageViewHolder(@NonNull View itemView) {
                super(itemView);

                // The image view is looked up once here, so each bind only has to start a Glide
                // load.
                imageView = itemView.findViewById(R.id.imageView);
            }

        }
    }
}
