/*
 * Stand-in for the support-v13 library's android.support.v13.app.FragmentTabHost (served in no
 * version): a TabHost whose tabs show android.app.Fragments in the container given to setup. Each
 * fragment is added under its tab's tag, so findFragmentByTag(tag) finds it; switching tabs
 * detaches the old fragment and attaches (or first adds) the new one. clearAllTabs removes the
 * fragments it added, so the tabs can be built anew.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private static final class Tab {
        final String tag;
        final Class<?> fragmentClass;
        final Bundle args;
        Fragment fragment;

        Tab(String tag, Class<?> fragmentClass, Bundle args) {
            this.tag = tag;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    private Tab current;
    private OnTabChangeListener tabChangeListener;

    public FragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Must come before addTab; containerId is the view the fragments are shown in. */
    public void setup(Context context, FragmentManager manager, int containerId) {
        // Only TabHost.setup runs here, so the layout must already hold the tab widget and tab
        // content; the support library first builds them when missing.
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        super.setOnTabChangedListener(this);
    }

    /** The listener is told after the fragments have been switched. */
    @Override
    public void setOnTabChangedListener(OnTabChangeListener listener) {
        tabChangeListener = listener;
    }

    public void addTab(TabSpec spec, Class<?> fragmentClass, Bundle args) {
        // The tab's own content is an empty view; the fragment is what shows.
        spec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View empty = new View(context);
                empty.setMinimumWidth(0);
                empty.setMinimumHeight(0);
                return empty;
            }
        });
        Tab tab = new Tab(spec.getTag(), fragmentClass, args);
        // A fragment restored by the manager under this tag is reused, hidden until its tab is chosen.
        tab.fragment = manager.findFragmentByTag(tab.tag);
        if (tab.fragment != null && !tab.fragment.isDetached()) {
            manager.beginTransaction().detach(tab.fragment).commitAllowingStateLoss();
        }
        tabs.add(tab);
        // Adding the first tab selects it, which calls onTabChanged.
        addTab(spec);
    }

    @Override
    public void onTabChanged(String tag) {
        showTab(tag);
        if (tabChangeListener != null) {
            tabChangeListener.onTabChanged(tag);
        }
    }

    private void showTab(String tag) {
        Tab next = null;
        for (Tab tab : tabs) {
            if (tab.tag.equals(tag)) {
                next = tab;
            }
        }
        if (next == null || next == current) {
            return;
        }
        // The switch is committed at once whether or not the host is attached; the support library
        // defers it until the host is attached to a window and restores the chosen tab from saved
        // state, which this stub does not.
        FragmentTransaction transaction = manager.beginTransaction();
        if (current != null && current.fragment != null) {
            transaction.detach(current.fragment);
        }
        if (next.fragment == null) {
            next.fragment = Fragment.instantiate(context, next.fragmentClass.getName(), next.args);
            transaction.add(containerId, next.fragment, next.tag);
        } else {
            transaction.attach(next.fragment);
        }
        current = next;
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void clearAllTabs() {
        if (manager != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            for (Tab tab : tabs) {
                if (tab.fragment != null) {
                    transaction.remove(tab.fragment);
                }
            }
            transaction.commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        tabs.clear();
        current = null;
        super.clearAllTabs();
    }
}
