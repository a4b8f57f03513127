package pam.i42.de.pamapp.indicator;

import android.support.v4.view.ViewPager;

/**
 * A view that shows which page of a ViewPager is current.
 */
public interface PageIndicator {

    /**
     * Binds the indicator to the pager; call it after the pager has its adapter.
     */
    void setViewPager(ViewPager view);
}
