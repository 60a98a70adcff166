/*
 * Supplies navigation drawer rows to a list view from a list of DrawerItem objects. getView
 * inflates a header or an item layout depending on the item's header flag. It finds the child
 * views once, keeps them in a DrawerViewHolder stored as the view's tag, and then binds title,
 * icon, subtitle or separator, colour and visibility from the item. A recycled row arrives still
 * showing the previous item's state, so text, title colour and icon visibility are written again
 * on each call instead of only when the row is created.
 */
package de.daldazo.mobile.mfa.overview;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.daldazo.mobile.mfa.R;

import java.util.List;

public class DrawerAdapter extends BaseAdapter {


	/**
	 * May be null, and getCount treats a null list as empty.
	 */
	private final List<DrawerItem> items;

	public DrawerAdapter(List<DrawerItem> items) {
		this.items = items;
	}

	public DrawerItem getDrawerItem(int position) {
		return items.get(position);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return getDrawerItem(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as the id.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Header and item rows use different layouts, so a row is only recycled for its own type.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Header rows get type 0 and other rows type 1. Both values stay below the count of 2
		// returned above, as ListView requires.
		return items.get(position).isHeader() ? 0 : 1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parentView) {
		DrawerItem drawerItem = items.get(position);
		DrawerViewHolder holder;
		// Only a new row is inflated and searched by id. A recycled view already carries its
		// holder in the tag, and the view types keep header and item rows from being handed to
		// each other.
		if (view == null) {

            LayoutInflater layoutInflater = LayoutInflater.from(parentView.getContext());
			if (drawerItem.isHeader()) {

				view = layoutInflater.inflate(R.layout.navigation_drawer_header, parentView, false);
            } else {

				view = layoutInflater.inflate(R.layout.navigation_drawer_item, parentView, false);
			}

			holder = new DrawerViewHolder(this);
			holder.setTitleView((TextView) view.findViewById(R.id.drawer_item_text));
			holder.setIconView((ImageView) view.findViewById(R.id.drawer_item_icon));

			// A header row only has a subtitle view and an item row only a separator, so the other
			// holder field stays null for that row type.
			if (drawerItem.isHeader()) {
				holder.setSubtitleView((TextView) view.findViewById(R.id.drawer_subitem_text));
			} else {
				holder.setSeparatorView(view.findViewById(R.id.drawer_item_separator));
			}

			view.setTag(holder);
		} else {
			holder = (DrawerViewHolder) view.getTag();
		}

		holder.getTitleView().setText(drawerItem.getTitle());

		Drawable icon;

		// A selected item shows its selected icon and any other item its normal icon.
		if (drawerItem.isSelected()) {
			icon = drawerItem.getSelectedIcon();
        } else {

			icon = drawerItem.getIcon();
        }

		// A null icon leaves whatever drawable the inflated or recycled ImageView already shows.
		if (icon != null) {

			holder.getIconView().setImageDrawable(icon);

        }

		if (drawerItem.isHeader()) {

			holder.getSubtitleView().setText(drawerItem.getSubtitle());
        } else {

			// Item titles are reset to black first, so a row recycled from a selected item loses
			// the highlight colour applied below.
			holder.getTitleView().setTextColor(view.getResources().getColor(R.color.black));
			holder.getSeparatorView().setVisibility(drawerItem.isSeparatorVisible() ? View.VISIBLE : View.INVISIBLE);
		}

		// A selected item's title takes the TextView's own highlight colour, but only on Jelly
		// Bean or later.
		if (drawerItem.isSelected() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			holder.getTitleView().setTextColor(holder.getTitleView().getHighlightColor());

        }

		// A hidden row collapses its icon and separator. Making the row visible again restores
		// only the icon here, since item rows already got their separator visibility from
		// separatorVisible above.
		if (drawerItem.isHidden()) {
			holder.getIconView().setVisibility(View.GONE);
			holder.getSeparatorView().setVisibility(View.GONE);
		} else {
			holder.getIconView().setVisibility(View.VISIBLE);
		}
		return view;
	}


}
