/*
 * Text view that paints its glyphs with a two-colour linear gradient. init sets the default
 * colours and positions, and setColors stores new colours and rebuilds the shader. onSizeChanged
 * rebuilds it whenever the width becomes positive, because the gradient spans the view's current
 * height or diagonal.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class GradientTextView extends AppCompatTextView {
    /**
     * The two colours of the gradient, also used by AppUtils.styleTitle.
     */
    public static final int[] COLORS = {0xfffec274, 0xfffc8f40};
    public int[] gradientColors;
    public float[] gradientPositions;
    public Paint gradientPaint;
    public LinearGradient gradient;
    public Matrix gradientMatrix;
    public boolean diagonalGradient = false;

    public GradientTextView(Context context) {
        super(context);
        init();
    }

    public GradientTextView(Context context, AttributeSet ats) {
        super(context, ats);
        init();
    }

    public GradientTextView(Context context, AttributeSet ats, int ds) {
        super(context, ats, ds);
        init();
    }

    public void init() {
        gradientPositions = new float[]{0, 1};
        // Cloned so that changing this view's array cannot alter the shared COLORS constant.
        setColors(COLORS.clone());
        setTextColor(Color.WHITE);
    }

    public final void updateGradient() {
        gradientPaint = this.getPaint();
        // The diagonal gradient runs from top-left to bottom-right; the default runs from top to
        // bottom. Before layout the size is 0, so the gradient is degenerate until onSizeChanged
        // rebuilds it.
        if (diagonalGradient)
            gradient = new LinearGradient(0, 0, this.getWidth(), this.getHeight(),
                    gradientColors, null, Shader.TileMode.CLAMP);
        else
            gradient = new LinearGradient(0, 0, 0, this.getHeight(),
                    gradientColors, null, Shader.TileMode.CLAMP);
        gradientPaint.setShader(gradient);

        gradientMatrix = new Matrix();
        // An identity matrix, so the gradient stays in the view's own coordinates.
        gradient.setLocalMatrix(gradientMatrix);
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (width > 0 && gradientColors != null && gradientPositions != null) {
            updateGradient();
            postInvalidate();
        }
    }

    public void setColors(int[] colors) {
        gradientColors = colors;
        updateGradient();
        postInvalidate();
    }
}
