// Stands in for androidx.cardview's RoundRectDrawableWithShadow, which is package-private there.
package unnamed;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * A rounded rectangle inset by its shadow. The shadow reaches maxShadowSize on the sides and one and a half times
 * that at the bottom, where the light casts it; with padding for corners the content also keeps clear of the
 * rounded corners.
 */
public class ShadowRoundRectDrawable extends Drawable {

    /**
     * Draws a filled rounded rectangle; set once for all these drawables.
     */
    public interface RoundRectHelper {
        void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint);
    }

    public static final float SHADOW_MULTIPLIER = 1.5f;
    /** One minus cos 45 degrees: how far a corner's arc reaches into the content. */
    public static final float CORNER_INSET = (float) (1 - Math.cos(Math.toRadians(45)));

    public static RoundRectHelper roundRectHelper;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF cardBounds = new RectF();
    public ColorStateList color;
    public float cornerRadius;
    public float shadowSize;
    public float maxShadowSize;
    public boolean addPaddingForCorners = true;

    public ShadowRoundRectDrawable(Resources resources, ColorStateList backgroundColor, float radius, float shadowSize, float maxShadowSize) {
        setColor(backgroundColor);
        shadowPaint.setColor(0x37000000);
        cornerRadius = radius;
        this.maxShadowSize = maxShadowSize;
        setShadowSize(shadowSize);
    }

    public void setColor(ColorStateList color) {
        this.color = color == null ? ColorStateList.valueOf(Color.TRANSPARENT) : color;
        paint.setColor(this.color.getColorForState(getState(), this.color.getDefaultColor()));
        invalidateSelf();
    }

    public ColorStateList getColor() {
        return color;
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Sets the shadow's size, kept within maxShadowSize.
     */
    public void setShadowSize(float size) {
        shadowSize = Math.min(size, maxShadowSize);
        invalidateSelf();
    }

    public float getShadowSize() {
        return shadowSize;
    }

    public void setMaxShadowSize(float size) {
        maxShadowSize = size;
        setShadowSize(shadowSize);
    }

    public float getMaxShadowSize() {
        return maxShadowSize;
    }

    public void setAddPaddingForCorners(boolean addPadding) {
        addPaddingForCorners = addPadding;
        invalidateSelf();
    }

    /**
     * Room for the side shadows and the two corners of a row.
     */
    public float getMinWidth() {
        return 2 * (cornerRadius + maxShadowSize);
    }

    /**
     * Room for the top and bottom shadows and the two corners of a column.
     */
    public float getMinHeight() {
        return 2 * cornerRadius + maxShadowSize * (1 + SHADOW_MULTIPLIER);
    }

    /**
     * The shadow's reach on each side, plus the corners' reach when padding for corners.
     */
    @Override
    public boolean getPadding(Rect padding) {
        float corners = addPaddingForCorners ? CORNER_INSET * cornerRadius : 0;
        int horizontal = (int) Math.ceil(maxShadowSize + corners);
        int vertical = (int) Math.ceil(maxShadowSize * SHADOW_MULTIPLIER + corners);
        padding.set(horizontal, vertical, horizontal, vertical);
        return true;
    }

    /**
     * Draws the shadow, shifted down by the shadow's size, then the card over it.
     */
    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        cardBounds.set(bounds.left + maxShadowSize, bounds.top + maxShadowSize,
                bounds.right - maxShadowSize, bounds.bottom - maxShadowSize * SHADOW_MULTIPLIER);
        cardBounds.offset(0, shadowSize / 2);
        drawRoundRect(canvas, cardBounds, shadowPaint);
        cardBounds.offset(0, -shadowSize / 2);
        drawRoundRect(canvas, cardBounds, paint);
    }

    public void drawRoundRect(Canvas canvas, RectF rect, Paint p) {
        if (roundRectHelper != null) {
            roundRectHelper.drawRoundRect(canvas, rect, cornerRadius, p);
        } else {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, p);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha * 0x37 / 0xff);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
