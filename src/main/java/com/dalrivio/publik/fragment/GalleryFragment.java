/*
 * Two-page media picker: page 0 hosts VideoFragment and page 1 hosts PhotoFragment. initView
 * builds the pager, reusing child fragments the manager already holds. onViewCreated, which relies
 * on initView having run, routes each child's item selection to IGalleryCallBack as a video or
 * photo pick, attaches the page listener and opens the starting page. showVideo and showPhoto
 * switch pages without reporting a page change, and onDestroyView drops all view and child
 * references.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalrivio.publik.R;
import com.pelvovik.model.ImageItem;

import java.util.ArrayList;

public class GalleryFragment extends com.dalrivio.publik.base.BaseFragment {

	public IGalleryCallBack callBack;
	public ViewPager viewPager;
	/**
	 * Read only in onViewCreated, so setStartOnVideo must be called before the view is created to
	 * take effect.
	 */
	public boolean startOnVideo = true;
	public IGallerySizeListener sizeListener;

	public interface IGalleryCallBack {
		void onPhotoSelected(ImageItem mItem);

		void onVideoSelected(ImageItem mItem);

		void onPageChanged(boolean isVideo);
	}

	/**
	 * Per-child callback; GalleryFragment installs one on each page fragment and tags the item as
	 * a video or a photo.
	 */
	public interface ICallBack {
		void onItemSelected(ImageItem mItem);
	}

	public void setCallBack(IGalleryCallBack callback) {
		this.callBack = callback;
	}

	/**
	 * 初始进入到视频界面
	 */
	public void setStartOnVideo(boolean startOnVideo) {
		this.startOnVideo = startOnVideo;
	}
	public interface IGallerySizeListener {
		void onSizeChange();
	}

	/**
	 * 大小变化
	 */
	public void setSizeListener(IGallerySizeListener sizeListener){
		this.sizeListener=sizeListener;
	}

	public VPageListener pageListener;
	public VideoFragment videoFragment;
	public PhotoFragment photoFragment;
	public MPageAdapter pageAdapter;

	@Override
	public int getLayoutId() {
		return R.layout.vepub_fragment_gallery_layout;
	}

	@Override
	public void initView(View view) {
		findView(R.id.ivChangeSize).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sizeListener!=null){
					sizeListener.onSizeChange();
				}

			}
		});
		viewPager = (ViewPager) findView(R.id.mediaViewPager);

		videoFragment = VideoFragment.newInstance();
		photoFragment = PhotoFragment.newInstance();
		// After recreation the manager still holds the earlier children, and the pager reuses
		// those. The callbacks set in onViewCreated must therefore go to these instances, not the
		// fresh ones.
		for (Fragment f : getChildFragmentManager().getFragments()) {
			if (f instanceof VideoFragment) {
				videoFragment = (VideoFragment) f;
			} else if (f instanceof PhotoFragment) {
				photoFragment = (PhotoFragment) f;
			}
		}

		pageAdapter = new MPageAdapter(getChildFragmentManager());

		viewPager.setAdapter(pageAdapter);

	}

	public static GalleryFragment newInstance() {
		Bundle args = new Bundle();
		GalleryFragment mediaFragment = new GalleryFragment();
		mediaFragment.setArguments(args);
		return mediaFragment;
	}

	public void showPhoto() {
		// The listener is detached around the switch, so a programmatic page change does not reach
		// onPageChanged. A null pager, before initView or after onDestroyView, makes this a no-op.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
			viewPager.setCurrentItem(1, true);
			viewPager.addOnPageChangeListener(pageListener);

		}
	}
	public void showVideo() {
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(pageListener);
			viewPager.setCurrentItem(0, true);
			viewPager.addOnPageChangeListener(pageListener);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tag = "GalleryFragment";
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view,savedInstanceState);
		videoFragment.setCallBack(new ICallBack() {
			@Override
			public void onItemSelected(ImageItem mItem) {
				if (callBack != null) {
					callBack.onVideoSelected(mItem);
				}
			}
		});
		photoFragment.setCallBack(new ICallBack() {
			@Override
			public void onItemSelected(ImageItem mItem) {
				if (callBack != null) {
					callBack.onPhotoSelected(mItem);
				}
			}
		});
		pageListener = new VPageListener();
		viewPager.addOnPageChangeListener(pageListener);
		// The listener is attached first, so starting on the photo page is reported through
		// onPageChanged.
		viewPager.setCurrentItem(startOnVideo ? 0 : 1);
	}
	public class VPageListener implements ViewPager.OnPageChangeListener {
		private VPageListener() {
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override
		public void onPageSelected(int position) {
			if (callBack != null) {
				// Position 0 is the video page, so true means video.
				callBack.onPageChanged(position == 0);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public class MPageAdapter extends FragmentPagerAdapter {

		/**
		 * Insertion order fixes the page positions: video at 0, photo at 1.
		 */
		public ArrayList<Fragment> fragments = new ArrayList<>();
		public MPageAdapter(FragmentManager fm) {
			super(fm);
			fragments.add(videoFragment);
			fragments.add(photoFragment);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears the adapter's list and all references so destroyed views and child fragments are
		// not held; a later initView builds new ones.
		viewPager.removeOnPageChangeListener(pageListener);
		pageListener = null;
		rootView = null;
		viewPager = null;
		pageAdapter.fragments.clear();
		pageAdapter = null;
		videoFragment = null;
		photoFragment = null;
	}
}
