/*
 * Home screen that lists font previews in a two-column grid. loadFonts parses a bundled JSON asset
 * in a background job and hands the built FontItems to FontAdapter, whose items list is the grid's
 * only data. Tapping a tile opens FontContentActivity for users with an active purchase. Others
 * first see the setting guide dialog and reach the font only if a purchase is active when it is
 * dismissed. Purchase state also gates the back button, which offers ExitDialog to non-purchasers,
 * and the header button that opens PaymentActivity.
 */
package com.prinerex.mysterious;

import app.util.AppUtils;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.BaseDialogFragment;
import app.guide.ExitDialog;
import app.guide.FontItem;
import app.guide.SettingGuideDialog;
import app.lifecycle.BaseActivity;

import billing.BillingManager;

import com.app.core.async.BackgroundJob;
import com.app.core.async.ThreadRunner;

import com.bumptech.glide.Glide;
import com.prinerex.mysterious.app.MySteriousApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * Makes the keyboard setup prompt fire at most once per instance of this activity, however
     * often it resumes.
     */
    public boolean promptShown;
    /**
     * Kept as a field so loadFonts' result step can append to it.
     */
    public FontAdapter adapter;
    @Override
    public void onBackPressed() {
        if (BillingManager.getInstance().hasActivePurchases()){
            super.onBackPressed();
        }else{
            ExitDialog exitDialog = new ExitDialog();
            exitDialog.addDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // The activity closes after the dialog is dismissed unless the dialog's
                    // emptyClicked flag is set at that moment.
                    if (!exitDialog.emptyClicked){
                        finish();
                    }
                }
            });
            exitDialog.showIfHidden();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTransparentStatusBar();

        ImageView imageView13 = findViewById(R.id.imageView13);
        // The cast requires imageView13's parent to be a ConstraintLayout. Any other parent type
        // throws ClassCastException.
        ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) imageView13.getLayoutParams();
        // Pushes the image below the transparent status bar. With a 72 px bar and density 3.0 the
        // margin is 72 + 30 = 102 px.
        layoutParams.topMargin = (int) (getStatusBarHeight() + 10* Resources.getSystem().getDisplayMetrics().density);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this,2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            // 10 dp in pixels, computed once from the system display metrics when the decoration
            // is created.
            private int spacing = (int) (10 * Resources.getSystem().getDisplayMetrics().density);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.left = spacing;
                outRect.right = spacing;
                outRect.bottom = spacing;
            }

        });
        adapter = new FontAdapter();
        recyclerView.setAdapter(adapter);

        findViewById(R.id.imageView12).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Purchasers have nothing to buy, so the tap does nothing for them.
                if (BillingManager.getInstance().hasActivePurchases()) {
                    return;
                }
                startActivity(new Intent(MainActivity.this,PaymentActivity.class));
            }
        });
        // Only the first page is requested, ids 0 to 99.
        loadFonts(0);

    }
    @Override
    public void onResume() {
        super.onResume();
        if (!promptShown && (!AppUtils.isKeyboardEnabled() || !AppUtils.isKeyboardSelected())){
            promptShown = true;
            ThreadRunner.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new SettingGuideDialog().showIfHidden();
                }
            },1200);
        }
    }

    public class FontAdapter extends RecyclerView.Adapter {
        /**
         * Filled only by loadFonts' result step. The holder's click handler reads from it by
         * adapter position.
         */
        public List<FontItem> items = new ArrayList<>();
        public class FontViewHolder extends RecyclerView.ViewHolder {
            public ImageView icon;
            public TextView preview;
            public FontViewHolder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.imageView);
                preview = itemView.findViewById(R.id.title);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Without an active purchase the guide dialog comes first. The font still
                        // opens if a purchase has become active by the time the dialog is
                        // dismissed.
                        if (!BillingManager.getInstance().hasActivePurchases()){
                            BaseDialogFragment guideDialog = new SettingGuideDialog();
                            guideDialog.addDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    if (BillingManager.getInstance().hasActivePurchases()){
                                        openFontContent();
                                    }
                                }
                            });
                            guideDialog.showIfHidden();

                        }else{
                            openFontContent();
                        }
                    }

                    void openFontContent(){
                        // Reads the holder's current adapter position, so the item is looked up at
                        // click time, not at bind time.
                        FontItem item = getOuterAdapter().items.get(getAdapterPosition());
                        Intent intent = new Intent(MainActivity.this,FontContentActivity.class);
                        // FontContentActivity reads this item back from the "font" extra.
                        intent.putExtra("font",item);
                        startActivity(intent);
                    }
                });
            }

            final FontAdapter getOuterAdapter(){return FontAdapter.this;}
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FontViewHolder holder1 = (FontViewHolder) holder;
            FontItem item = items.get(position);
            Glide.with(MainActivity.this).load(item.imageResId).into(holder1.icon);
            // Tiles show the font's sample content, not its title.
            holder1.preview.setText(item.content);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself.
            return new FontViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_keyboard_list,parent,false));
        }
    }

    public void loadFonts(int tabIndex){
        ThreadRunner.getInstance().execute(null, new BackgroundJob() {

            // Number of ids scanned per tab: tab n covers ids n*100 to n*100+99.
            int pageSize = 100;
            // Indexed by the position j within the page. Its length of 9 caps the list, since
            // items are added only while j is below it.
            int[] imageResArray = new int[]{0, R.mipmap.keyboard_demo_2,R.mipmap.keyboard_demo_1,R.mipmap.keyboard_demo_3,R.mipmap.keyboard_demo_4,R.mipmap.keyboard_demo_5,R.mipmap.keyboard_demo_6,R.mipmap.keyboard_demo_7,R.mipmap.keyboard_demo_8};

            @Override
            public Object doInBackground(Object param) {
                List<FontItem> items = new ArrayList<>();
                try {
                    String jsonString = AppUtils.readAssetText("all_text.json","utf-8");
                    JSONObject jsonObject = new JSONObject(jsonString);
                    MySteriousApplication application = MySteriousApplication.instance;
                    for (int j = 0; j < pageSize; j++) {
                        // For tab 0 and j = 3 this gives "3", so the keys read are "1-3-0-0-1" and
                        // "1-3-0-0-0".
                        String format = String.format("%s", "" + (tabIndex * pageSize + j));
                        String front = String.format("1-%s-0-0-1",format);
                        String back = String.format("1-%s-0-0-0",format);
                        StringBuffer buffer = new StringBuffer();
                        JSONArray frontArray = jsonObject.optJSONArray(front);
                        if (frontArray!=null) {

                            // Entries 0 to 9 are skipped, so an array of 10 or fewer entries adds
                            // nothing. Front text comes before back text in the buffer.
                            for (int i = 10; i < frontArray.length(); i++) {
                                buffer.append(frontArray.optString(i));
                            }
                        }
                        JSONArray backArray = jsonObject.optJSONArray(back);
                        if (backArray!=null) {
                            for (int i = 10; i < backArray.length() ; i++) {
                                buffer.append(backArray.optString(i));
                            }
                        }
                        // An id with no text in either array is skipped without ending the loop,
                        // so the asset may have gaps.
                        if (buffer.length()==0){
                            continue;
                        }
                        FontItem item = new FontItem();
                        item.setTitle("");
                        item.setDescription("");
                        item.content = buffer.toString();
                        // The id is the absolute index, tab * 100 + j, not the position in the
                        // returned list.
                        item.id = tabIndex * pageSize + j;
                        item.type = 1;
                        // The list stops once the preview images run out.
                        if (j < imageResArray.length) {
                            item.imageResId = imageResArray[j];
                            // getIdentifier returns 0 for a missing resource, so an id without
                            // font_1_<id>_title or font_1_<id>_desc keeps the empty title or
                            // description set above.
                            int titleId = application.getResources().getIdentifier(String.format("font_1_%s_title", "" + (tabIndex * pageSize + j)), "string", application.getPackageName());
                            int desId = application.getResources().getIdentifier(String.format("font_1_%s_desc", "" + (tabIndex * pageSize + j)), "string", application.getPackageName());
                            if (titleId != 0) item.setTitle(application.getString(titleId));
                            if (desId!=0) item.setDescription(application.getString(desId));
                            items.add(item);
                        }else{
                            // The first id at j >= 9 that has text ends the scan. Ids after it are
                            // never read.
                            return items;
                        }
                    }
                } catch (JSONException e) {
                    // A malformed asset returns whatever items were built before the exception.
                    e.printStackTrace();
                }
                return items;
            }

            @Override
            public void onPostExecute(Object result) {
                // Appends to the existing list instead of replacing it, then redraws the whole
                // grid.
                adapter.items.addAll((List<FontItem>) result);
                adapter.notifyDataSetChanged();
            }
        });
    }
}
