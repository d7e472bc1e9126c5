/*
 * Renders the palette drawable once into a bitmap the size of the view and reads colours from that
 * bitmap, so a pick always matches what is drawn. Layout, touches, setSelectorPoint and palette
 * swaps all go through selectPoint. selectPoint moves the point, stores the colour, redraws and
 * notifies the listener in one step. drawPalette has to have run at a non-zero size before
 * selectPoint can select anything.
 */
package com.jalbetor.galaxys8digitalclockwidget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * A colour palette to pick from. The palette drawable fills the view and the selector drawable
 * is centred on the selected point. Touching a shown pixel of the palette, or setSelectorPoint
 * on one, selects that pixel's colour and reports it to the ColorListener; a point off the
 * palette or on a transparent pixel changes nothing. Once laid out it selects its centre.
 */
public class ColorPickerView extends View {

    public interface ColorListener {
        void onColorSelected(int color);
    }

    private Drawable paletteDrawable;
    private Drawable selectorDrawable;
    /** The palette as drawn at the view's size, read for the colour under a point. */
    private Bitmap paletteBitmap;
    /**
     * Point and colour change together, and only on a successful pick. Before the first pick all
     * three are 0, so getColorHtml returns 000000.
     */
    private int selectedX;
    private int selectedY;
    private int selectedColor;
    private ColorListener colorListener;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paletteDrawable = ContextCompat.getDrawable(context, R.drawable.palette);
        selectorDrawable = ContextCompat.getDrawable(context, R.drawable.wheel);
    }

    public void setColorListener(ColorListener listener) {
        colorListener = listener;
    }

    /** The selected colour as RRGGBB hex digits, without the '#'. */
    public String getColorHtml() {
        // Masking drops the alpha byte and %06X zero-pads to six digits: 0xFF00A0B0 gives 00A0B0.
        return String.format("%06X", selectedColor & 0xFFFFFF);
    }

    /** Swaps the palette and reports the colour now under the selector. */
    public void setPaletteDrawable(Drawable drawable) {
        paletteDrawable = drawable;
        // The palette is redrawn first so selectPoint reads the new palette at the old point. If
        // the new palette is transparent there, the old point and colour stay.
        drawPalette();
        selectPoint(selectedX, selectedY);
        invalidate();
    }

    public void setSelectorDrawable(Drawable drawable) {
        selectorDrawable = drawable;
        invalidate();
    }

    public void setSelectorPoint(int x, int y) {
        selectPoint(x, y);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        drawPalette();
        // Each size change rebuilds the bitmap and picks the centre when that pixel is shown: a
        // 300x200 view picks (150, 100).
        selectPoint(width / 2, height / 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            // The cast truncates toward zero, so a touch at -0.5 becomes 0 and lands inside the
            // palette.
            selectPoint((int) event.getX(), (int) event.getY());
            // Consuming DOWN is what lets the following MOVE events arrive here. UP and other
            // actions go to the default handling.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paletteBitmap != null) {
            canvas.drawBitmap(paletteBitmap, 0, 0, null);
        }
        // Centred on the point: a 40x40 selector at (100, 50) gets bounds from (80, 30) to (120,
        // 70). An odd size loses one pixel to the integer halving.
        int halfWidth = selectorDrawable.getIntrinsicWidth() / 2;
        int halfHeight = selectorDrawable.getIntrinsicHeight() / 2;
        selectorDrawable.setBounds(selectedX - halfWidth, selectedY - halfHeight,
                selectedX + halfWidth, selectedY + halfHeight);
        selectorDrawable.draw(canvas);
    }

    private void drawPalette() {
        // Before layout the size is 0, and createBitmap throws on a zero dimension. So the bitmap
        // stays null and nothing can be selected yet.
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // A fresh bitmap on every call, so a size change or palette swap never reads stale pixels.
        paletteBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        paletteDrawable.setBounds(0, 0, getWidth(), getHeight());
        paletteDrawable.draw(new Canvas(paletteBitmap));
    }

    private void selectPoint(int x, int y) {
        if (paletteBitmap == null || x < 0 || y < 0
                || x >= paletteBitmap.getWidth() || y >= paletteBitmap.getHeight()) {
            return;
        }
        int color = paletteBitmap.getPixel(x, y);
        // Transparent pixels are the area outside the palette's shape, so they never become the
        // selection.
        if (Color.alpha(color) == 0) {
            return;
        }
        selectedX = x;
        selectedY = y;
        selectedColor = color;
        invalidate();
        if (colorListener != null) {
            colorListener.onColorSelected(color);
        }
    }
}
