/*
 * Draws four bars of equal width with a gap of one bar width between them, each taller than the
 * last, in one colour at full or faded alpha.
 */
package um.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.free.vpn.unblock.proxy.surfvpn.R;

/**
 * Signal strength as four rising bars, the first `level` of them (1 to 4) filled.
 */
public class SignalView extends View {
    private final int level;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SignalView(Context context, int level) {
        this(context, level, R.color.primary);
    }

    public SignalView(Context context, int level, int colorRes) {
        super(context);
        // Clamped to 1..4: a level of 0 draws one filled bar, 9 draws four.
        this.level = Math.max(1, Math.min(4, level));
        paint.setColor(context.getResources().getColor(colorRes));
        setContentDescription(this.level + "/4");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Four bars and three gaps make seven widths: at 140 px wide the bars start at 0, 40, 80
        // and 120.
        float barWidth = getWidth() / 7f;
        for (int i = 0; i < 4; i++) {
            paint.setAlpha(i < level ? 255 : 70);
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * (3 - i) / 4f, left + barWidth, getHeight(), paint);
        }
    }
}
