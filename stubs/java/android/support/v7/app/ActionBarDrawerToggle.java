/*
 * Stand-in for appcompat-v7's ActionBarDrawerToggle (not served), over the platform action bar:
 * the home button opens and closes the drawer while the drawer indicator is on, and otherwise
 * calls the toolbar navigation listener.
 */
package android.support.v7.app;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private boolean drawerIndicatorEnabled = true;
    private View.OnClickListener toolbarNavigationClickListener;

    /**
     * The two description resources are ignored here. The library's toggle uses them to announce
     * opening and closing the drawer.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
    }

    public void syncState() {
        if (activity.getActionBar() != null) {
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getActionBar().setHomeButtonEnabled(true);
            // The drawer indicator is three bars; without it the platform's back arrow shows.
            activity.getActionBar().setHomeAsUpIndicator(drawerIndicatorEnabled ? new BarsDrawable() : null);
        }
    }

    public void setDrawerIndicatorEnabled(boolean enable) {
        drawerIndicatorEnabled = enable;
        syncState();
    }

    public void setToolbarNavigationClickListener(View.OnClickListener onToolbarNavigationClickListener) {
        toolbarNavigationClickListener = onToolbarNavigationClickListener;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) {
            return false;
        }
        if (drawerIndicatorEnabled) {
            if (drawerLayout.isDrawerVisible(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                drawerLayout.openDrawer(Gravity.START);
            }
        } else if (toolbarNavigationClickListener != null) {
            toolbarNavigationClickListener.onClick(null);
        }
        return true;
    }

    /**
     * This does nothing with the slide, whereas the library's toggle turns its bars into an arrow
     * as the drawer moves.
     */
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private class BarsDrawable extends ShapeDrawable {
        BarsDrawable() {
            float density = activity.getResources().getDisplayMetrics().density;
            setIntrinsicWidth((int) (24 * density));
            setIntrinsicHeight((int) (24 * density));
            getPaint().setColor(Color.WHITE);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float bar = bounds.height() / 9f;
            for (int i = 0; i < 3; i++) {
                float top = bounds.top + bar * (2 + 2 * i);
                canvas.drawRect(bounds.left + bar, top, bounds.right - bar, top + bar, getPaint());
            }
        }
    }
}
