/*
 * Draws a horizontal strip of photo tiles built entirely in code. Each stored path becomes a
 * center-cropped ImageView loaded with Glide. While fewer than max paths are held, a gray "+" tile
 * closes the row. Every change to paths or max rebuilds all children through refresh. The "+" tile
 * forwards taps to the listener set by setOnclickAddPictureListener.
 */
package com.fenlerix.ruilishi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of picked photos, followed by an add tile while fewer than MAX are picked; tapping the
 * tile calls the add-picture listener.
 */
public class PictureCollectionView extends LinearLayout {

    public interface OnClickAddPictureListener {
        void onClickAddPicture();
    }

    private final ArrayList<String> paths = new ArrayList<>();
    /**
     * Defaults to one, so a fresh view shows only the "+" tile until setMAX changes it.
     */
    private int max = 1;
    private OnClickAddPictureListener listener;

    public PictureCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        refresh();
    }

    public void setMAX(int max) {
        // Lowering max below the number already held keeps the extra paths; it only hides the "+"
        // tile.
        this.max = max;
        refresh();
    }

    public void setOnclickAddPictureListener(OnClickAddPictureListener listener) {
        this.listener = listener;
    }

    public List<String> getPaths() {
        // Returns the live list, so edits by a caller bypass the max check and appear only after
        // the next refresh.
        return paths;
    }

    /** Adds a photo; once MAX photos are held, further ones are ignored. */
    public void addPath(String path) {
        if (paths.size() >= max) return;
        paths.add(path);
        refresh();
    }

    private void refresh() {
        removeAllViews();
        for (String path : paths) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView, tileParams());
            Glide.with(getContext()).load(path).into(imageView);
        }
        if (paths.size() < max) {
            TextView addTile = new TextView(getContext());
            addTile.setText("+");
            addTile.setTextSize(32);
            addTile.setGravity(Gravity.CENTER);
            addTile.setBackgroundColor(Color.LTGRAY);
            addTile.setOnClickListener(v -> {
                // The listener is read at tap time, so one set after the tile was built still
                // receives the call.
                if (listener != null) listener.onClickAddPicture();
            });
            addView(addTile, tileParams());
        }
    }

    private LayoutParams tileParams() {
        // Tiles are 70 dp square with a 4 dp right gap; at density 2.0 that gives 140 px and 8 px.
        int size = (int) (70 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.rightMargin = (int) (4 * getResources().getDisplayMetrics().density);
        return params;
    }
}
