/*
 * Builds a titled horizontal product strip: getPListView inflates product_list_layout, while
 * initPlistView binds an already inflated view with the same title and list ids. Both put a new
 * AnotherAdapter over the products and pass item clicks to the caller's listener, whose position
 * is the list index. The adapter reuses rows through a ViewHolder and loads each image through the
 * shared AQuery.
 */
package com.valvalio.QHwoyx.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.view.HorizontalListView;
import com.valvalio.app.mapp.model.rsp.MaybeYourLiker;
import com.androidquery.AQuery;

import java.util.List;

public class HomeProductListUtil {
	
	public static LinearLayout getPListView(Context context, AQuery listAq, String title, List<MaybeYourLiker> products, AdapterView.OnItemClickListener onItemClicklistener){
		// Inflated with no parent, so the caller must add the returned layout to a container
		// itself.
		LinearLayout plistView = (LinearLayout) View.inflate(context, R.layout.product_list_layout, null);
		TextView titleTextView = (TextView) plistView.findViewById(R.id.title);
		titleTextView.setText(title);
		HorizontalListView listview = (HorizontalListView) plistView.findViewById(R.id.list);
		listview.setAdapter(new AnotherAdapter(context, listAq, products));
		listview.setOnItemClickListener(onItemClicklistener);
		return plistView;
	}
	
	public static void initPlistView(Context context,View plistView, AQuery listAq, String title, List<MaybeYourLiker> products, AdapterView.OnItemClickListener onItemClicklistener){
		TextView titleTextView = (TextView) plistView.findViewById(R.id.title);
		titleTextView.setText(title);
		HorizontalListView listview = (HorizontalListView) plistView.findViewById(R.id.list);
		listview.setAdapter(new AnotherAdapter(context, listAq, products));
		listview.setOnItemClickListener(onItemClicklistener);
	}
	
	public static class AnotherAdapter extends BaseAdapter{
	
		private List<MaybeYourLiker> links;
		private Context mContext;
		private AQuery mListAq;
		
		private class ViewHolder{
			ImageView img;
			TextView title;
			TextView price;
		}
		
		
		/**
		 * Only the outer helpers can build this adapter; the list is held by reference and must
		 * not be null, since getCount calls size() on it.
		 */
		private AnotherAdapter(Context context,AQuery listAq, List<MaybeYourLiker> links){
			this.links = links;
			this.mContext = context;
			this.mListAq = listAq;
		}
		
		@Override
		public int getCount() {
			return links.size();
		}

		@Override
		public MaybeYourLiker getItem(int position) {
			return links.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated only when no recycled view is given; the holder kept as the tag
			// saves repeated findViewById calls on reuse.
			if(convertView == null){
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.h_list_item, null);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Points the shared AQuery at this row before the image load.
			AQuery aq = mListAq.recycle(convertView);
			MaybeYourLiker product = getItem(position);
			// Loads with memory and file caching, target width 200, and default_img as both the
			// fallback and the preset shown while loading.
			aq.id(holder.img).image(product.getMaybeYourLikerImgUrl(), true, true, 200, R.drawable.default_img, aq.getCachedImage(R.drawable.default_img), 0);
			holder.title.setText(product.getMaybeYourLikerName());
			holder.price.setText(MoneyUtils.AddUnitPrefix(product.getMaybeYourLikerPrice()));
			return convertView;
		}

	}
	
}
