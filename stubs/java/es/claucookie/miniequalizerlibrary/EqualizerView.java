/* Stand-in for the mini equalizer library's EqualizerView (not served here): a few white bars that bounce while animating. */
package es.claucookie.miniequalizerlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class EqualizerView extends View {

    private static final float[] BAR_HEIGHTS = {0.6f, 1.0f, 0.4f};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EqualizerView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
    }

    public EqualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes such as the library's bar colour and animation duration are ignored here; the
        // bars are always white and bounce every 300 ms.
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = BAR_HEIGHTS.length;
        float slot = getWidth() / (float) count;
        float gap = slot / 4f;
        int height = getHeight();
        for (int i = 0; i < count; i++) {
            float left = i * slot + gap / 2f;
            float top = height * (1f - BAR_HEIGHTS[i]);
            canvas.drawRect(left, top, left + slot - gap, height, paint);
        }
    }

    public void animateBars() {
        ScaleAnimation bounce = new ScaleAnimation(
                1f, 1f, 1f, 0.3f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1f);
        bounce.setDuration(300);
        bounce.setRepeatMode(Animation.REVERSE);
        bounce.setRepeatCount(Animation.INFINITE);
        startAnimation(bounce);
    }

    public void stopBars() {
        clearAnimation();
    }
}
