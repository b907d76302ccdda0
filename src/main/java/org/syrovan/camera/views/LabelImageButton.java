package org.syrovan.camera.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that shows its content description as a word under its image, so that a button is told by more
 * than its picture. The action bars still find it as an ImageButton (by its class name).
 */
public class LabelImageButton extends ImageButton {
    /**
     * A class whose content description is drawn as a word in a strip added under the image.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // the room under the image that the word takes, kept in the bottom padding
    private int room = 0;

    public LabelImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray colors = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        paint.setColor(colors.getColor(0, Color.WHITE));
        colors.recycle();
        paint.setTextAlign(Paint.Align.CENTER);
        // The size is 10sp, so it follows both display density and the user's font scale.
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics()));
        setScaleType(ScaleType.CENTER_INSIDE);
        // One line of font spacing, rounded up, is added to the bottom padding. For example, a
        // spacing of 11.3 px gives a room of 12 px.
        room = (int) Math.ceil(paint.getFontSpacing());
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + room);
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(background);
        // a background with padding replaces the view's padding: the word's room goes back under the image
        if (room > 0 && background != null && background.getPadding(new Rect())) {
            setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + room);
        }
    }

    private String word() {
        // A missing content description draws an empty word, so the width stays the image's.
        return getContentDescription() == null ? "" : getContentDescription().toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is widened only when the word plus side padding is wider than the image.
        // resolveSize keeps the result within the parent's spec.
        int width = (int) Math.ceil(paint.measureText(word())) + getPaddingLeft() + getPaddingRight();
        if (width > getMeasuredWidth()) {
            setMeasuredDimension(resolveSize(width, widthMeasureSpec), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The baseline sits room pixels below the image's bottom edge, less the descent. For
        // example, height 100, bottom padding 8 and room 12 give a padding of 20 and a baseline at
        // 92 - descent.
        canvas.drawText(word(), getWidth() / 2f, getHeight() - getPaddingBottom() + room - paint.descent(), paint);
    }
}
