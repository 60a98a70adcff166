/*
 * Holds the data for one navigation drawer row, which DrawerAdapter reads when binding: an
 * associated class, title, subtitle, normal and selected icons, and the header, selected, hidden
 * and separator flags. Only icon, title and subtitle can change after construction, and the icon
 * and title setters normalise their input before storing it.
 */
package de.daldazo.mobile.mfa.overview;

import android.graphics.drawable.Drawable;

import de.daldazo.mobile.mfa.R;
import de.daldazo.mobile.mfa.common.AppReference;

/**
 * One drawer entry. The short constructor makes header items: title, icons and actionId stay unset
 * and separatorVisible is false.
 */
public class DrawerItem {


    private final Class targetClass;

    private Drawable icon;

    private Drawable selectedIcon;

    private String title;

    private String subtitle;

    private boolean header = false;

    private boolean selected = false;

    private boolean hidden = false;

    /**
     * Compared by callers against resource ids. ProfileViewActivity, for example, checks it
     * against R.string.modify.
     */
    private int actionId;

    private boolean separatorVisible;


    public DrawerItem(Class targetClass, String title, Drawable selectedIcon, Drawable icon, boolean separatorVisible, boolean selected, boolean hidden, int actionId) {
        this.targetClass = targetClass;
        this.title = title;
        this.selectedIcon = selectedIcon;
        this.icon = icon;
        this.separatorVisible = separatorVisible;
        this.selected = selected;
        this.hidden = hidden;
        this.actionId = actionId;
    }

    public DrawerItem(Class targetClass, boolean header) {
        this.targetClass = targetClass;
        this.header = header;
    }

    public Class getTargetClass() {
        return targetClass;
    }

    public void setIcon(Drawable icon) {
        // A null icon falls back to the ic_max_person drawable, loaded through the application
        // context, so getIcon returns non-null after any setIcon call.
        if (icon == null) {

            this.icon = AppReference.getAppContext().getResources().getDrawable(R.drawable.ic_max_person);
        } else {
            this.icon = icon;
        }
    }

    public void setTitle(String title) {
        String ret = title;
        if (ret != null) {

            // Turns each literal backslash followed by n into a real line break. Text written as
            // A\nB becomes A, a newline, then B. A null title is stored unchanged.
            ret = ret.replace("\\n", "\n");
        }

        this.title = ret;
    }

    public String getTitle() {
        return title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Drawable getSelectedIcon() {
        return selectedIcon;
    }

    public boolean isSeparatorVisible() {
        return separatorVisible;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public int getActionId() {
        return actionId;
    }
}
