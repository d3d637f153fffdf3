/*
 * Keeps a doodle overlay in step with a paged course viewer. While the pager is being dragged or
 * is settling, the doodle view is hidden. Once the pager goes idle, the selection logic runs again
 * for the current page and, for role 1, the presenter's resetView is called with 200. On
 * selection, the page's holder is looked up among the pager's live child views, and the doodle
 * view is shown when the current type is 3 or that page has finished loading.
 */
package cn.teltaren.qfd.teaching.listener;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.teltaren.android.qtapplib.presenter.DoodlePresenter;
import cn.teltaren.android.qtapplib.justalk.doodle.view.DoodleView;
import cn.teltaren.android.qtapplib.utils.DebugUtils;
import cn.teltaren.android.qtapplib.utils.UserInfoHelper;
import cn.teltaren.android.qtapplib.utils.contants.TeachingConstant;
import cn.teltaren.qfd.teaching.adapter.CourseViewPagerAdapter;
import cn.teltaren.qfd.teaching.view.HackyViewPager;

public class TeachingOtmPadOnPageChangeListener implements ViewPager.OnPageChangeListener {
    private DoodleView doodleView;
    private HackyViewPager viewPager;
    /**
     * Presenter whose resetView is called after each settled scroll, only when the user's role is
     * 1.
     */
    private DoodlePresenter pageDelayer;
    private RelativeLayout overlayLayout;

    public TeachingOtmPadOnPageChangeListener(DoodleView doodleView, HackyViewPager viewPager, DoodlePresenter pageDelayer,
                                              RelativeLayout overlayLayout) {
        super();
        this.doodleView = doodleView;
        this.viewPager = viewPager;
        this.pageDelayer = pageDelayer;
        this.overlayLayout = overlayLayout;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        DebugUtils.d("hxd", "onPageSelected:" + position);
        // Only pages the pager currently holds as child views are searched; if the selected
        // position is not among them, the doodle view keeps whatever visibility it had.
        int count = viewPager.getChildCount();

        for (int i = 0; i < count; i++) {
            LinearLayout linearLayout = (LinearLayout) viewPager.getChildAt(i);

            // Each child must be a LinearLayout whose third child carries a CourseWareHolder tag;
            // any other layout makes this cast fail.
            CourseViewPagerAdapter.CourseWareHolder item = (CourseViewPagerAdapter.CourseWareHolder) linearLayout.getChildAt(2)
                    .getTag();
            if (item.position == position) {
                // Type 3 shows the doodle view even before the page has finished loading.
                if (TeachingConstant.CURRENT_TYPE == 3) {
                    doodleView.setVisibility(View.VISIBLE);
                } else {
                    if (item.loaded) {
                        doodleView.setVisibility(View.VISIBLE);
                    } else {
                        doodleView.setVisibility(View.GONE);
                    }
                }
                DebugUtils.d("hxd", "onPageSelected:" + position + " item.isLoadComplete:" + item.loaded);
                break;
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        DebugUtils.d("hxd", "onPageScrollStateChanged:" + state);
        // Dragging or settling hides the doodle view; on idle, only role 1 sends the page, passing
        // 200 to resetView.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            // Dragging hid the doodle view, so the selection check is repeated at rest to bring it
            // back for the page that ended up current.
            onPageSelected(viewPager.getCurrentItem());
            if (UserInfoHelper.getUserInfo().getRole() == 1) {
                pageDelayer.resetView(200);
            }
        } else {
            doodleView.setVisibility(View.GONE);
        }
    }
}
