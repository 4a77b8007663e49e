/*
 * Holds how one swipe-menu button looks. The values are only stored here; SwipeMenuListView reads
 * them once when it builds a row's buttons, so later changes don't reach buttons already made.
 */
package fenvarel.android.imlabworld.com.heartisensestudent.result;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a row's swipe menu: background, width in pixels, title, title size in sp and
 * title colour. SwipeMenuListView builds the button from these values.
 */
public class SwipeMenuItem {

    private Context context;
    private Drawable background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getBackground() {
        return background;
    }

    /**
     * The width is also summed into the menu width, which limits how far the row slides open.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The title is read from the string resource when it is set.
     */
    public void setTitle(int resId) {
        this.title = context.getString(resId);
    }

    /**
     * Stays null until setTitle is called; while it is null the button shows no text and its size
     * and colour are not applied.
     */
    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
