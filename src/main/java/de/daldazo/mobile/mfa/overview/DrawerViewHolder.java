/*
 * Caches the child views of one drawer row, so DrawerAdapter looks them up by id only once, when
 * the row is inflated, and reuses them each time the row is recycled. The adapter fills the holder
 * right after inflation and stores it as the row's tag.
 */
package de.daldazo.mobile.mfa.overview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores views for a drawer view
 */
public class DrawerViewHolder {

    final DrawerAdapter adapter;

    private TextView titleView;

    /**
     * DrawerAdapter sets this only for header rows, so it is null on item rows.
     */
    private TextView subtitleView;

    private ImageView iconView;

    /**
     * DrawerAdapter sets this only for item rows, so it is null on header rows.
     */
    private View separatorView;

    public DrawerViewHolder(DrawerAdapter adapter) {
        this.adapter = adapter;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleView(TextView textView) {
        this.titleView = textView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public void setSubtitleView(TextView textView) {
        this.subtitleView = textView;
    }

    public ImageView getIconView() {
        return iconView;
    }


    public void setIconView(ImageView imageView) {
        this.iconView = imageView;
    }

    public View getSeparatorView() {
        return separatorView;
    }

    public void setSeparatorView(View separatorView) {
        this.separatorView = separatorView;
    }

}
