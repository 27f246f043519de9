/*
 * When the task succeeds with a result, stores the product price in AppUtils and in the default
 * shared preferences, then shows it in the text view through the format string. appendDollar
 * decides whether the dollar signs in the formatted text are kept or removed.
 */
package app.permission;

import android.preference.PreferenceManager;
import android.widget.TextView;

import app.util.AppUtils;
import com.app.core.async.Task;
import c.a.a.a.j;

public final class PriceLoadCallback implements Task.Callback<j> {
    public final boolean appendDollar;
    public final String priceFormat;
    public final TextView priceView;

    public PriceLoadCallback(TextView priceView, String priceFormat, boolean appendDollar) {
        this.priceView = priceView;
        this.priceFormat = priceFormat;
        this.appendDollar = appendDollar;
    }

    @Override
    public void onComplete(Task<j> task) {
        if (task.isSuccessful() && task.result != null) {
            AppUtils.priceLoaded = true;
            AppUtils.localPrice = task.result.b.optString("price");
            try {
                PreferenceManager.getDefaultSharedPreferences(priceView.getContext()).edit().putString("localPrice", AppUtils.localPrice).apply();
                // Example: format "Only %s$" with price "4.99" gives "Only 4.99$". With
                // appendDollar false, every '$' is removed, including any inside the price, which
                // gives "Only 4.99".
                String formatted = String.format(priceFormat, AppUtils.localPrice);
                String str = "$";
                if (!appendDollar) {
                    str = "";
                }
                priceView.setText(formatted.replace("$", str));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
