package app.playback.ui;

import androidx.viewpager.widget.ViewPager;

import com.mp3.music.player.invenio.musicplayer.MusicPlayerActivity;

/**
 * Turns pager swipes into track changes. At the first and last page the pager wraps around.
 */
public class PlayerPageChangeListener implements ViewPager.OnPageChangeListener {

	public final MusicPlayerActivity activity;
	public int lastPage;
	public float scrollOffset;

	public PlayerPageChangeListener(MusicPlayerActivity activity) {
		this.activity = activity;
		// -1 means no drag start has been recorded.
		this.lastPage = -1;
		this.scrollOffset = 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Offsets add up over callbacks. A non-zero total means the page really moved.
		scrollOffset += positionOffset;
	}

	@Override
	public void onPageSelected(int position) {
		this.lastPage = activity.viewPager.getCurrentItem();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Any state other than 0 counts as scrolling.
		activity.pageScrolling = (state != 0);
		switch (state) {
			case 0:
				// Idle after movement only resets the offset. Idle with no movement on an end page
				// wraps without animation and changes the track.
				if (this.scrollOffset != 0) {
					this.scrollOffset = 0;
					this.lastPage = -1;
					return;
				}

				// we swipe from first to last
				if (this.lastPage == 0) {
					activity.viewPager.setCurrentItem(activity.pagerAdapter.pageCount - 1, false);
					activity.playPrevious();
				}
				// we swipe from last to first
				else if (this.lastPage == activity.pagerAdapter.pageCount - 1) {
					activity.viewPager.setCurrentItem(0, false);
					activity.playNext();
				}

				// Reset so that settling without a new drag changes nothing, because of the -1
				// check below.
				this.lastPage = -1;

				break;

			case 1:
				// The page where the drag started is compared against the current item while
				// settling.
				this.lastPage = activity.viewPager.getCurrentItem();

				break;

			// the pager is settling on a page - switch the track by swipe direction
			case 2:
				if (this.lastPage != -1) {
					// we swipe to last layout from first
					if (this.lastPage == (activity.pagerAdapter.pageCount - 1) && activity.viewPager.getCurrentItem() == 0) {
						activity.playNext();
					}
					// we swipe to first layout from the last
					else if ((this.lastPage == 0) && (activity.viewPager.getCurrentItem() == activity.pagerAdapter.pageCount - 1)) {
						activity.playPrevious();
					}
					// we're swiping somewhere in the middle
					else {
						// we swipe to next layout
						if (this.lastPage < activity.viewPager.getCurrentItem()) {
							activity.playNext();
						}
						// we swipe to previous layout
						else if (this.lastPage > activity.viewPager.getCurrentItem()) {
							activity.playPrevious();
						}
					}
				}
		}
	}
}
