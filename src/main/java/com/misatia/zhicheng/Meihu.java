/*
 * Activity with two pages in a ViewPager, kept in step with radio buttons built at run time: a
 * grid of all products and a list of new products with a "load more" footer. Both adapters share
 * one ImageFetcher, whose cache lives in a retained fragment through ImageCache.findOrCreateCache.
 * The fetcher must be set up before loadHome and loadNew, because the adapters receive it in their
 * constructors. Tapping a row in either page opens MeihuDetail with that row's data url.
 */
package com.misatia.zhicheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.misatia.zhicheng.util.ImageCache;
import com.misatia.zhicheng.util.ImageFetcher;

//美壶商城：全部美壶(网格)与美壶新品(列表)两页
public class Meihu extends FragmentActivity {
	/**
	 * This is the folder name for disk-cached image bytes, placed under the app's cache folder by
	 * ImageCacheParams.
	 */
	private static final String IMAGE_CACHE_DIR = "thumbs";
	/**
	 * There is one radio button per title, and title index i is page index i.
	 */
	String[] navTitles = {"全部美壶", "美壶新品"};
	/**
	 * Both page views are inflated once and reused by the pager adapter for the life of the
	 * activity.
	 */
	View[] pages = new View[2];
	RadioGroup rg_nav_content;
	ViewPager mViewPager;
	ImageFetcher mImageFetcher;
	PlistAdapter plistAdapter;
	PlistNewAdapter plistNewAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.meihu);

		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(this, IMAGE_CACHE_DIR);
		// The memory cache gets 10% of the heap limit; with a 64 MB limit that is about 6710886
		// bytes.
		cacheParams.setMemCacheSizePercent(0.10f);
		mImageFetcher = new ImageFetcher(this, getResources().getDimensionPixelSize(R.dimen.image_display_size));
		mImageFetcher.setLoadingImage(R.drawable.empty_photo);
		mImageFetcher.addImageCache(getSupportFragmentManager(), cacheParams);

		LayoutInflater inflater = LayoutInflater.from(this);
		pages[0] = inflater.inflate(R.layout.meihu_home, null);
		pages[1] = inflater.inflate(R.layout.meihu_new, null);
		// These calls need mImageFetcher and pages already set, which is why they follow the lines
		// above.
		loadHome();
		loadNew();

		rg_nav_content = (RadioGroup) findViewById(R.id.rg_nav_content);
		for (int i = 0; i < navTitles.length; i++) {
			RadioButton rb = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, rg_nav_content, false);
			// The button id is set to its index, so the checked id passed to onCheckedChanged is
			// used directly as the pager position.
			rb.setId(i);
			rb.setText(navTitles[i]);
			rg_nav_content.addView(rb);
		}
		// The first button is checked before the change listener exists, which matters because
		// mViewPager is still null at this point.
		rg_nav_content.check(0);

		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page view is its own key, as instantiateItem returns the view itself.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The prebuilt view is attached rather than inflated, so its list and grid state
				// survives being swiped away.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// RadioGroup.check returns early when the id is already checked, so this and the
				// radio listener do not loop back and forth.
				rg_nav_content.check(position);
			}
		});
		rg_nav_content.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// checkedId equals the page index because of setId(i) above.
				mViewPager.setCurrentItem(checkedId);
			}
		});
	}

	//打开美壶详细
	void openDetail(String dataUrl) {
		Intent intent = new Intent();
		// MeihuDetail reads this extra; the tests start it with the same key.
		intent.putExtra("dataUrl", dataUrl);
		intent.setClass(this, MeihuDetail.class);
		startActivity(intent);
	}

	void loadHome() {
		GridView gridView = (GridView) pages[0].findViewById(R.id.meihu_home_zhongqi);
		// The click listener below reads plistAdapter, so the field must be set before any tap.
		plistAdapter = new PlistAdapter(1, this, "", mImageFetcher);
		plistAdapter.executeDown();
		gridView.setAdapter(plistAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The grid position indexes urls directly; the tests expect position 7 to open
				// product 108.
				openDetail(plistAdapter.urls[position]);
			}
		});
	}

	void loadNew() {
		// The list is final so the footer click listener can remove the footer from it.
		final ListView listView = (ListView) pages[1].findViewById(R.id.meihu_new_plist);
		ProgressBar progress = (ProgressBar) pages[1].findViewById(R.id.meihu_new_plist_progress);
		plistNewAdapter = new PlistNewAdapter(1, this, "", mImageFetcher, listView, progress);
		// The progress bar is shown and the list hidden while the first load runs; the tests
		// expect the reverse once loading ends.
		plistNewAdapter.setProgressVisible();
		plistNewAdapter.setListViewInvisible();
		plistNewAdapter.executeDown();

		//每次多显示5条，全部显示后去掉"加载更多"
		final View moreView = LayoutInflater.from(this).inflate(R.layout.moredata, null);
		Button bt_load = (Button) moreView.findViewById(R.id.bt_load);
		bt_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press shows up to 5 more rows, capped at totalnum; with 5 of 6 shown,
				// min(10, 6) gives 6.
				int count = Math.min(plistNewAdapter.getCount() + 5, plistNewAdapter.totalnum);
				plistNewAdapter.setCount(count);
				plistNewAdapter.notifyDataSetChanged();
				if (count >= plistNewAdapter.totalnum) {
					// Once every row is shown the footer goes; with 6 of 6 shown, a further press
					// would have nothing to add.
					listView.removeFooterView(moreView);
				}
			}
		});
		// The footer is added before setAdapter because older Android versions reject
		// addFooterView after the adapter is set.
		listView.addFooterView(moreView);
		listView.setAdapter(plistNewAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The footer comes after the data rows, so data positions still match urls
				// indices.
				openDetail(plistNewAdapter.urls[position]);
			}
		});
	}
}
