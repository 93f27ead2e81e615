/*
 * Grid of extra home-menu entries. The items arrive as a serializable list under "items", and each
 * cell shows the item name with the icon at the same index in imageIDs. Tapping position 0 opens
 * SmfdActivity directly. Any other position indexes menuIds, asks the server through S0003 whether
 * the user may use that menu, and on success opens a web page built from the returned menu id, the
 * item name and the encrypted login password. Both paths first require a logged-in user, detected
 * by AppUtility's main info being non-null.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ai.yunxiao.util.CustomDialog;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.json.RequestURL;
import com.valvalio.QHwoyx.util.AppUtility;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DESEncoder;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.req.S0003Request;
import com.valvalio.app.mapp.model.rsp.C0004Response;
import com.valvalio.app.mapp.model.rsp.S0003Response;
import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private GridView mListView;
	private ItemAdapter mAdapter;

	private AQuery aQuery;
	
	/**
	 * getView picks the icon by grid position, so entry i is the icon for item i; the items list,
	 * imageIDs and menuIds all line up by index.
	 */
	private Integer[] imageIDs={
			R.drawable.btn_index_nav_0,R.drawable.btn_index_nav_1,
			R.drawable.btn_index_nav_2,R.drawable.btn_index_nav_3,
			 R.drawable.btn_index_nav_4,R.drawable.btn_index_nav_5,
			R.drawable.btn_index_nav_6,R.drawable.btn_index_nav_9,
			R.drawable.btn_index_nav_7, R.drawable.btn_index_nav_8,
			R.drawable.btn_index_nav_10};
	
	/**
	 * Slot 0 is empty because position 0 never sends a permission request; it opens SmfdActivity
	 * instead.
	 */
	private String[] menuIds = { "", Constants.MENU_ID1, Constants.MENU_ID2, Constants.MENU_DKKH, Constants.MENU_CFSHD,
			Constants.MENU_ZDKH, Constants.MENU_ID3, Constants.MENU_YXBB, Constants.MENU_ID4, Constants.MENU_ID5,
			Constants.MENU_ID6 };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_menu_more);
		
		mListView = (GridView) findViewById(R.id.list);
		aQuery = new AQuery(this);

		// If the extra is missing, ItemAdapter substitutes an empty list, so the grid is simply
		// empty.
		List<C0004Response.Item> items = (List<C0004Response.Item>) getIntent().getSerializableExtra("items");
		mAdapter = new ItemAdapter(items);
		
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		C0004Response.Item item = mAdapter.getItem(position);
		
		// The grid position itself becomes the menu id string; for example, the cell at position 3
		// sends menuIds[3], which is Constants.MENU_DKKH.
		if (position > 0) {
			String menuId = String.valueOf(position);
			checkPermission(menuId,item.getName());
		} else {
			if (AppUtility.getInstance().getMainInfo() == null) {
				CustomDialog.Builder builder = new CustomDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("亲！你需要登录获取权限哦");
				builder.setCancelable(true);
				builder.create().show();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, SmfdActivity.class);
				startActivity(intent);
			}
		}

	}
	
	/**
	 * The string is parsed back to an int to index menuIds; newitemName is a final copy so the
	 * anonymous callback can read it.
	 */
	public void checkPermission(String menuStr,String itemName) {
		int menuId = Integer.parseInt(menuStr);
		final String newitemName = itemName;
		if (AppUtility.getInstance().getMainInfo() == null) {
			CustomDialog.Builder builder = new CustomDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("亲！你需要登录获取权限哦");
			builder.setCancelable(true);
			builder.create().show();
		} else {
			JsonService jsonService = new JsonService(this);
			S0003Request request = new S0003Request();
			request.setUserCode(AppUtility.getInstance().getUserCode());
			request.setMenuId(menuIds[menuId]);
			request.setFromSource("Android");
			jsonService.requestS0003(this, request, true, new JsonService.CallBack<S0003Response>() {
				@Override
				public void oncallback(S0003Response s0003Response) {
					// Any response code other than "0000" shows the no-permission dialog instead
					// of opening a page.
					if ("0000".equals(s0003Response.getRespCode())) {
						try {
							// The URL uses the menu id returned by the server, not the local one,
							// plus the item title and the login password encrypted through
							// DESEncoder. Any exception while building or opening it is only
							// logged, so the user stays on this screen with no message.
							String menuUrl = RequestURL.getURLHeader() + "/CssAppMenuServlet?userCode="
									+ AppUtility.getInstance().getUserCode() + "&menuId=" + s0003Response.getMenuId()
									+ "&title=" + newitemName + "&passWd="
									+ DESEncoder.encrypt(AppUtility.getInstance().getUserInfo().getLoginPwd(), "UTF-8");
							PromotionParseUtil.parsePromotionUrl(HomeMenuMoreActivity.this, String.valueOf(menuUrl), true, false);
						} catch (Exception e) {
							Log.e("打开网页异常", e.toString());
						}
					} else {
						CustomDialog.Builder builder = new CustomDialog.Builder(HomeMenuMoreActivity.this);
						builder.setTitle("提示");
						builder.setMessage("您无办理该业务的权限！");
						builder.setCancelable(true);
						builder.create().show();
					}
				}

				// A failed request leaves the screen unchanged; no dialog is shown.
				@Override
				public void onErro(GXCHeader header) {

				}
			});
		}
	}

	private class ItemAdapter extends BaseAdapter {
		List<C0004Response.Item> mList;

		/**
		 * A null list becomes an empty one, so getCount and getItem need no null checks.
		 */
		public ItemAdapter(List<C0004Response.Item> list) {
			mList = list;
			if (list == null) {
				mList = new ArrayList<C0004Response.Item>();
			}
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public C0004Response.Item getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are inflated once and reused through the ViewHolder; every reused view is
			// filled again below, so no stale icon or name remains.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.home_menu_more_item, parent, false);
				ViewHolder vh = new ViewHolder();
				vh.image = (ImageView) convertView.findViewById(R.id.img);
				vh.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(vh);
			}
			C0004Response.Item item = getItem(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.image.setImageResource(imageIDs[position]);
			holder.text.setText(item.getName());
			return convertView;
		}

		private class ViewHolder {
			public ImageView image;
			public TextView text;
		}

	}

}
