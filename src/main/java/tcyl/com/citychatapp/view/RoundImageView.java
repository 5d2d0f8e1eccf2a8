/*
 * Clips all of the view's drawing, background included, to a rounded rectangle. The radius comes
 * from setRectAdius and is capped at half the shorter side. The Path and RectF are reused on every
 * draw rather than allocated each frame.
 */
package tcyl.com.citychatapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆角图片：setRectAdius 设置圆角半径，0 为直角，半径不小于宽高一半时（如 1000）为圆形
 * 裁剪整个 View，背景图（setBackgroundResource）和图片一起变圆
 */
public class RoundImageView extends ImageView {

    private float rectAdius = 0;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置圆角半径（像素）
     */
    public void setRectAdius(float rectAdius) {
        this.rectAdius = rectAdius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // A zero or negative radius, or a view not yet measured, draws unclipped.
        if (rectAdius <= 0 || width == 0 || height == 0) {
            super.draw(canvas);
            return;
        }
        // 半径最大取短边的一半，正方形时即为圆
        float radius = Math.min(rectAdius, Math.min(width, height) / 2f);
        clipRect.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
        // Saving and restoring to this count keeps the clip from affecting whatever is drawn on
        // the shared canvas after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
