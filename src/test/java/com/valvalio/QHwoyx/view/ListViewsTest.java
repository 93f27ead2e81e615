package com.valvalio.QHwoyx.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valvalio.QHwoyx.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The order search binds each order to an ExpandableLayout row of a CustomerListView, giving it a
 * header and a content list again on every bind, and the product page picks one value of a
 * PropertyView at a time.
 */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Binds like the order search: a row per order, its lines added into the content. */
	private class OrderAdapter extends BaseAdapter {
		final List<List<String>> orders = new ArrayList<>();

		public int getCount() {
			return orders.size();
		}

		public Object getItem(int position) {
			return orders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ExpandableLayout row = convertView == null ? new ExpandableLayout(activity) : (ExpandableLayout) convertView;
			row.setCustomHeader(R.layout.home_footer_layout);
			((TextView) row.findViewById(R.id.item_header).findViewById(R.id.text0)).setText("order " + position);
			row.setContent(R.layout.home_footer_layout);
			ViewGroup content = (ViewGroup) row.getContentView();
			for (String line : orders.get(position)) {
				TextView tv = new TextView(activity);
				tv.setText(line);
				content.addView(tv);
			}
			return row;
		}
	}

	@Test
	public void rowsFollowTheAdapterAndARecycledRowKeepsOnlyItsNewParts() {
		CustomerListView list = new CustomerListView(activity);
		OrderAdapter adapter = new OrderAdapter();
		adapter.orders.add(Arrays.asList("a", "b"));
		list.setAdapter(adapter);
		final List<Integer> clicked = new ArrayList<>();
		list.setOnContentViewClickLinstener(new CustomerListView.OnContentViewClickListener() {
			@Override
			public void onClickListener(View v, int position) {
				clicked.add(position);
			}
		});
		View first = list.getChildAt(0);

		adapter.orders.set(0, Arrays.asList("x"));
		adapter.orders.add(Arrays.asList("y", "z"));
		adapter.notifyDataSetChanged();

		assertEquals(2, list.getChildCount());
		assertSame("row 0 is rebound, not made anew", first, list.getChildAt(0));
		ExpandableLayout row = (ExpandableLayout) list.getChildAt(0);
		ViewGroup header = (ViewGroup) row.findViewById(R.id.item_header);
		assertEquals(1, header.getChildCount());
		assertEquals("order 0", ((TextView) row.findViewById(R.id.text0)).getText().toString());
		ViewGroup content = (ViewGroup) row.getContentView();
		assertEquals(1, ((ViewGroup) content.getParent()).getChildCount());
		assertEquals(2, content.getChildCount()); // the layout's own text and "x"
		assertEquals("x", ((TextView) content.getChildAt(1)).getText().toString());

		assertFalse(row.isExpanded());
		header.performClick();
		assertTrue(row.isExpanded());
		list.getChildAt(1).performClick();
		assertEquals(Arrays.asList(1), clicked);
	}

	@Test
	public void aPropertyShowsOneValueSelectedAndReportsTheClickedIndex() {
		PropertyView property = new PropertyView(activity);
		final List<String> values = new ArrayList<>(Arrays.asList("16G", "32G", "64G"));
		property.setAdapter(new BaseAdapter() {
			public int getCount() {
				return values.size();
			}

			public Object getItem(int position) {
				return values.get(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = new TextView(activity);
				tv.setText(values.get(position));
				return tv;
			}
		});
		final List<Integer> clicked = new ArrayList<>();
		property.setOnPropertyClickListener(new FlowLayout.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int index) {
				clicked.add(index);
			}
		});
		ViewGroup flow = (ViewGroup) ((ViewGroup) property).getChildAt(1);
		assertEquals(3, flow.getChildCount());

		flow.getChildAt(2).performClick();
		property.selectProperty(2);
		property.selectProperty(1);
		assertEquals(Arrays.asList(2), clicked);
		assertFalse(flow.getChildAt(2).isSelected());
		assertTrue(flow.getChildAt(1).isSelected());
		property.unSelectProperty(1);
		assertFalse(flow.getChildAt(1).isSelected());

		values.add("128G");
		property.getAdapter().notifyDataSetChanged();
		assertEquals(4, flow.getChildCount());
		flow.getChildAt(3).performClick();
		assertEquals(Arrays.asList(2, 3), clicked);
	}
}
