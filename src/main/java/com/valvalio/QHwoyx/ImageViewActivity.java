/*
 * Pages through a list of image URLs with a ViewPager whose adapter builds a fresh ImageView for
 * each page.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.List;

/** The goods' pictures (extra imagelist) full size, one a page, from the one at extra position. */
public class ImageViewActivity extends BaseActivity {

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		final List<String> images = (List<String>) getIntent().getSerializableExtra("imagelist");
		ViewPager pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return images.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Pages are identified by the view itself, which is what instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(ImageViewActivity.this);
				// Loads the picture with memory and file caching, no target width, and default_img
				// as the fallback.
				new AQuery(ImageViewActivity.this).id(image).image(images.get(position), true, true, 0, R.drawable.default_img);
				container.addView(image);
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the page's view lets the pager drop pages it no longer keeps.
				container.removeView((View) object);
			}
		});
		// Opens at the picture given by the position extra, or at the first when none is given.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
