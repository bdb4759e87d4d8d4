/*
 * Keeps the splash guide's video playback and dots in step with the ViewPager. On each selection,
 * it restarts the new page's video from the start and pauses the one at the activity's
 * currentPage, which still holds the old index. It then selects the matching dot and only
 * afterwards stores the new position in currentPage.
 */
package prilaren.com.pack.activity;

import androidx.viewpager.widget.ViewPager;

import prilaren.com.pack.view.MutedVideoView;

class SplashGuidePageListener implements ViewPager.OnPageChangeListener {
    final SplashGuideActivity activity;

    SplashGuidePageListener(SplashGuideActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
        // empty
    }

    @Override
    public void onPageSelected(int position) {
        MutedVideoView videoView = activity.pages
                .get(position)
                .getVideoView();
        // The new page always plays from the beginning, not from where it stopped before.
        videoView.seekTo(0);
        videoView.start();

        // currentPage still points at the page being left, because it is updated only at the end
        // of this method.
        activity.pages.get(activity.currentPage)
                .getVideoView()
                .pause();

        activity.updateDots(position);
        // Written last, so the pause above reads the old index.
        activity.currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // empty
    }
}
