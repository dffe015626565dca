/*
 * Implements CardDelegate by keeping a card's radius, colour, elevation and padding settings in a
 * ShadowRoundRectDrawable set as the holder's background. The getters read from that drawable, and
 * the setters write to it and then call applyPadding, which copies the drawable's padding and
 * minimum size back to the holder. initialize must run before these getters and setters, because
 * they cast holder.getDrawable() to ShadowRoundRectDrawable. setupDrawableHelper installs a static
 * drawing routine used by every ShadowRoundRectDrawable.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 再次包装 {@link ShadowRoundRectDrawable}
 */
public class RoundRectCardDelegate implements CardDelegate {
    /**
     * A single rectangle reused for each corner arc, so drawing allocates no new RectF.
     */
    public final RectF tempBounds = new RectF();


    @Override
    public float getRadius(CardHolder holder) {
        return getRoundRectDrawable(holder).getCornerRadius();
    }

    @Override
    public ColorStateList getBackgroundColor(CardHolder holder) {
        return getRoundRectDrawable(holder).getColor();
    }

    @Override
    public void initialize(CardHolder holder, Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        final ShadowRoundRectDrawable background = createRoundRectDrawable(context, backgroundColor, radius, elevation, maxElevation);
        // The corner-overlap setting is applied before applyPadding, because the drawable's
        // padding depends on it.
        background.setAddPaddingForCorners(holder.getPreventCornerOverlap());

        holder.setBackgroundDrawable(background);
        applyPadding(holder);
    }

    @Override
    public void setElevation(CardHolder holder, float elevation) {
        getRoundRectDrawable(holder).setShadowSize(elevation);
        applyPadding(holder);
    }

    @Override
    public float getElevation(CardHolder holder) {
        return getRoundRectDrawable(holder).getShadowSize();
    }

    @Override
    public void setupDrawableHelper() {
        // A static field, so the latest call sets the routine for all ShadowRoundRectDrawable
        // instances.
        ShadowRoundRectDrawable.roundRectHelper = new ShadowRoundRectDrawable.RoundRectHelper() {
            @Override
            public void drawRoundRect(Canvas canvas, RectF bounds, float cornerRadius, Paint paint) {
                // Distances between corner centres; for example, a width of 100 and a radius of 8
                // give 100 - 16 - 1 = 83, moving from left + 8.5 to left + 91.5, which is right -
                // 8.5.
                float innerBounds = bounds.width() - (cornerRadius * 2) - 1;
                float innerHeight = bounds.height() - (cornerRadius * 2) - 1;

                // With a radius below one pixel, the corners and edge strips are skipped and only
                // the centre rectangle is drawn.
                if (cornerRadius >= 1f) {
                    // draw the four corners, padded by half a pixel
                    float rectRadius = cornerRadius + .5f;
                    tempBounds.set(-rectRadius, -rectRadius, rectRadius, rectRadius);
                    // Each step moves along the rotated x axis and turns 90 degrees, so the same
                    // 180–270 degree wedge lands at top-left, top-right, bottom-right and
                    // bottom-left in turn; restoreToCount undoes all four transforms.
                    int saved = canvas.save();
                    canvas.translate(bounds.left + rectRadius, bounds.top + rectRadius);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerBounds, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerHeight, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.translate(innerBounds, 0);
                    canvas.rotate(90);
                    canvas.drawArc(tempBounds, 180, 90, true, paint);
                    canvas.restoreToCount(saved);

                    //draw top and bottom pieces
                    canvas.drawRect(bounds.left + rectRadius - 1f, bounds.top, bounds.right - rectRadius + 1f, bounds.top + rectRadius, paint);

                    canvas.drawRect(bounds.left + rectRadius - 1f, bounds.bottom - rectRadius, bounds.right - rectRadius + 1f, bounds.bottom, paint);
                }

                // center
                canvas.drawRect(bounds.left, bounds.top + cornerRadius, bounds.right, bounds.bottom - cornerRadius, paint);

            }
        };
    }

    @Override
    public float getMaxElevation(CardHolder holder) {
        return getRoundRectDrawable(holder).getMaxShadowSize();
    }

    @Override
    public float getMinHeight(CardHolder holder) {
        return getRoundRectDrawable(holder).getMinHeight();
    }

    @Override
    public float getMinWidth(CardHolder holder) {
        return getRoundRectDrawable(holder).getMinWidth();
    }

    @Override
    public void initializeDelegate(CardHolder holder) {
        //do nothing
    }

    @Override
    public void setMaxElevation(CardHolder holder, float elevation) {
        getRoundRectDrawable(holder).setMaxShadowSize(elevation);
        applyPadding(holder);
    }

    @Override
    public void updatePadding(CardHolder holder) {
        getRoundRectDrawable(holder).setAddPaddingForCorners(holder.getPreventCornerOverlap());
        applyPadding(holder);
    }

    @Override
    public void setBackgroundColor(CardHolder holder, ColorStateList color) {
        getRoundRectDrawable(holder).setColor(color);
    }

    @Override
    public void setRadius(final CardHolder holder, float radius) {
        getRoundRectDrawable(holder).setCornerRadius(radius);
        applyPadding(holder);
    }


    public final ShadowRoundRectDrawable createRoundRectDrawable(Context context, ColorStateList backgroundColor, float radius, float elevation, float maxElevation) {
        return new ShadowRoundRectDrawable(context.getResources(), backgroundColor, radius, elevation, maxElevation);
    }

    public final ShadowRoundRectDrawable getRoundRectDrawable(CardHolder holder) {
        return (ShadowRoundRectDrawable) holder.getDrawable();
    }

    /**
     * The drawable's padding includes its shadow. The minimum size is rounded up, so 40.2 becomes
     * 41, to leave room for the shadow.
     */
    public void applyPadding(CardHolder holder) {
        Rect sPadding = new Rect();

        getRoundRectDrawable(holder).getPadding(sPadding);
        holder.setMinimumSize((int) Math.ceil(getMinWidth(holder)),
                (int) Math.ceil(getMinHeight(holder)));
        holder.setShadowPadding(sPadding.left, sPadding.top, sPadding.right, sPadding.bottom);
    }
}
