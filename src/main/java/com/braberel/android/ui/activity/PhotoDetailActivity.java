/*
 * Full-screen pager over a card's media, opened for an outgoing or an incoming cluster at a given
 * start position. onCreate reads the position, taken from saved state when the activity is
 * recreated, and the media list from the intent. It then builds the adapter and pager and hands
 * the list and adapter to a CardPageTracker, which sets the first page and loads images on each
 * resume. Page changes reset the zoom of the page being left, update the tracker and log swipe
 * analytics. The intent's type string picks which analytics events fire.
 */
package com.braberel.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.braberel.android.R;
import com.braberel.android.database.account.Media;
import com.braberel.android.logging.AppLogger;
import com.braberel.android.ui.CardPageTracker;
import com.braberel.android.ui.adapters.ImagesFragmentStatePagerAdapter;
import com.braberel.android.ui.fragment.LocalImageDetailFragment;
import com.braberel.android.ui.layout_manager.VariableGridRowManager;
import com.braberel.android.ui.view_pager.CustomViewPager;
import com.braberel.android.util.AnalyticsUtil;

import java.util.ArrayList;

public class PhotoDetailActivity extends PoolActivity implements ViewPager.OnPageChangeListener {
	private static final String TAG = PhotoDetailActivity.class.getSimpleName();
	private final AppLogger logger = new AppLogger(TAG);

	private static final String EXTRA_INT_POSITION = "extra_int_position";
	/**
	 * Public key under which the cluster id is stored as a long, so readers must use getLong.
	 */
	public static final String EXTRA_LONG_CLUSTER_ID = "extra_string_cluster_id";
	private static final String EXTRA_PARCELABLE_ARRAY_MEDIA = "extra_parcelable_array_media";
	private static final String EXTRA_STRING_TYPE = "extra_string_type";
	/**
	 * These two values decide which events the setAnalyticsFor methods log; a missing or other
	 * type logs nothing.
	 */
	private static final String TYPE_OUTGOING_CLUSTER = "type_outgoing_cluster";
	private static final String TYPE_INCOMING_CLUSTER = "type_incoming_cluster";
	private String mCardType;
	private ArrayList<Media> mCardImages;
	private int mCurrentPosition;
	private CustomViewPager mViewPager;
	private ImagesFragmentStatePagerAdapter mAdapter;
	/**
	 * Keeps two pages on each side of the current one alive in the pager.
	 */
	private static final int OFF_SCREEN_PAGE_LIMIT = 2;
	private RequestManager mRequestManager;
	/**
	 * Stays false until the first onPageSelected, so the initial selection is not counted as a
	 * swipe.
	 */
	private boolean mFirstPageSelected = false;
	private CardPageTracker mCardPageTracker;

	/**
	 * Both factories differ only in the type string they store; the media list travels in the
	 * extras as parcelables.
	 */
	public static Intent newIntentForOutgoingCluster(Context context, int pagerPosition,
	                                                 long cardId,
	                                                 ArrayList<Media> imagesList) {
		Intent intent = new Intent(context, PhotoDetailActivity.class);

		Bundle args = new Bundle();
		args.putInt(EXTRA_INT_POSITION, pagerPosition);
		args.putLong(EXTRA_LONG_CLUSTER_ID, cardId);
		args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_MEDIA, imagesList);
		args.putString(EXTRA_STRING_TYPE, TYPE_OUTGOING_CLUSTER);

		intent.putExtras(args);
		return intent;
	}

	public static Intent newIntentForIncomingCluster(Context context, int pagerPosition,
	                                                 long cardId,
	                                                 ArrayList<Media> imagesList) {
		Intent intent = new Intent(context, PhotoDetailActivity.class);

		Bundle args = new Bundle();
		args.putInt(EXTRA_INT_POSITION, pagerPosition);
		args.putLong(EXTRA_LONG_CLUSTER_ID, cardId);
		args.putParcelableArrayList(EXTRA_PARCELABLE_ARRAY_MEDIA, imagesList);
		args.putString(EXTRA_STRING_TYPE, TYPE_INCOMING_CLUSTER);

		intent.putExtras(args);
		return intent;
	}

	@Override
	public void onLogoutBroadcastReceived() {
        logger.debug("onLogoutBroadcastReceived()");
		// exit this activity on logout
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Slide the pager in from the bottom.
		overridePendingTransition(R.anim.slide_in_bottom, R.anim.no_animation);

		setContentView(R.layout.fragment_photo_detail_pager);
		mRequestManager = Glide.with(this);

		// When the activity is recreated, take the current position from the saved state
		// instead of from the extras
		int position;
		// A missing key yields -1 in both branches.
		if (savedInstanceState == null) {
			// getExtras() must not be null here, so the activity has to be started through one of
			// the factory methods.
			position = getIntent().getExtras().getInt(EXTRA_INT_POSITION, -1);
		} else {
			position = savedInstanceState.getInt(EXTRA_INT_POSITION, -1);
		}
		mCurrentPosition = position;

		// The media list and type always come from the intent, even after recreation, because only
		// the position is saved.
		mCardImages = getIntent().getParcelableArrayListExtra(EXTRA_PARCELABLE_ARRAY_MEDIA);
		mCardType = getIntent().getStringExtra(EXTRA_STRING_TYPE);

		setAnalyticsForOnCreate();

		VariableGridRowManager variableGridRowManager = new VariableGridRowManager(0 ,this);

		// setup adapter
		mAdapter = new ImagesFragmentStatePagerAdapter(getFragmentManager(),
				variableGridRowManager);

		initPager();

		//set up the card page tracker
		mCardPageTracker = new CardPageTracker(mCardImages, mAdapter);
		// Must run after initPager so that mViewPager exists; the tracker works on the same list
		// and adapter as the pager.
		mCardPageTracker.setFirstPositionOnLoad(mViewPager, mCurrentPosition);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Images are requested on every resume, not only once at creation.
		mCardPageTracker.loadImages();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Swaps in the slide-out animation for the transition that takes this activity off screen.
		overridePendingTransition(R.anim.no_animation, R.anim.slide_out_bottom);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        logger.debug("onOptionsItemSelected()");
		boolean result;
		switch (item.getItemId()) {
			// The toolbar home button closes the viewer.
			case android.R.id.home:
				finish();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}

	private void initPager() {
		mViewPager = (CustomViewPager) findViewById(R.id.view_pager);
		mViewPager.setAdapter(mAdapter);

		int pageMargin = (int) getResources().getDimension(R.dimen.photo_detail_pager_margin);
		mViewPager.setPageMargin(pageMargin);
		mViewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
		mViewPager.setOnPageChangeListener(this);

		mViewPager.setCurrentItem(mCurrentPosition);
	}

	private void updateCurrentPosition(Bundle savedInstanceState) {
		int currentPosition = mViewPager.getCurrentItem();
		// Written under the same key as the intent extra, so onCreate reads both sources the same
		// way.
		savedInstanceState.putInt(EXTRA_INT_POSITION, currentPosition);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// update saved instance state with value of current position in view pager
		updateCurrentPosition(savedInstanceState);
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Not implemented.
	}

	@Override
	public void onPageSelected(int position) {
		// Reset scale of the image on previous position.
		LocalImageDetailFragment previousSelectedFragment =
				(LocalImageDetailFragment) mAdapter.getFragment(mCurrentPosition);
		if (previousSelectedFragment != null) {
			previousSelectedFragment.resetScale();
		}

		mCurrentPosition = position;
		mCardPageTracker.setCurrentPosition(position);

		// The first call only sets the flag; each later selection logs one swipe event for the
		// card type.
		if (mFirstPageSelected) {
			setAnalyticsForOnSwipe();
		} else {
			mFirstPageSelected = true;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Not implemented.
	}

	public RequestManager getRequestManager() {
		return mRequestManager;
	}

	private void setAnalyticsForOnCreate() {
		if (mCardType != null) {
			if (mCardType.equals(TYPE_OUTGOING_CLUSTER)) {
				AnalyticsUtil.logLocalMediaViewedByCardClick();
			} else if (mCardType.equals(TYPE_INCOMING_CLUSTER)) {
				AnalyticsUtil.logCloudMediaViewedByCardClick();
			}
		}
	}

	private void setAnalyticsForOnSwipe() {
		if (mCardType != null) {
			if (mCardType.equals(TYPE_OUTGOING_CLUSTER)) {
				AnalyticsUtil.logLocalMediaViewedByViewerSwipe();
			} else if (mCardType.equals(TYPE_INCOMING_CLUSTER)) {
				AnalyticsUtil.logCloudMediaViewedByViewerSwipe();
			}
		}
	}

	private void setAnalyticsForSelectedImage(boolean isSelected) {
		if (mCardType != null) {
			if (mCardType.equals(TYPE_OUTGOING_CLUSTER)) {
				if (isSelected) {
					AnalyticsUtil.logPhotoSelectedForOutgoingCardInViewer();
				} else {
					AnalyticsUtil.logPhotoDeselectedForOutgoingCardInViewer();
				}
			} else if (mCardType.equals(TYPE_INCOMING_CLUSTER)) {
				if (isSelected) {
					AnalyticsUtil.logPhotoSelectedForIncomingCardInViewer();
				} else {
					AnalyticsUtil.logPhotoDeselectedForIncomingCardInViewer();
				}
			}
		}
	}
}
