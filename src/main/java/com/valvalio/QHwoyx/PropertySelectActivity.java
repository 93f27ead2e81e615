/*
 * Reads the PropertyWrapper extra and titles the screen with the property name. It lists the value
 * names in a single-choice list and checks the row whose id equals wrapper.selectedId. Tapping any
 * row, including the one already checked, returns that value's id and closes the screen.
 */
package com.valvalio.QHwoyx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.app.mapp.model.PropertyWrapper;
import com.valvalio.app.mapp.model.rsp.Property.PropertyValue;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the values of the property sent as "property" (a PropertyWrapper), the current choice
 * checked, and returns the id of the value tapped as "selectedId".
 */
public class PropertySelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private List<PropertyValue> mValues;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_list);
		PropertyWrapper wrapper = (PropertyWrapper) getIntent().getSerializableExtra(Constants.PARAM_PROPERTY);
		setTitle(wrapper.property.getPropertyName());
		mValues = wrapper.property.getPropertyValueList();
		List<String> names = new ArrayList<String>();
		for (PropertyValue value : mValues) {
			names.add(value.getPropertyValue());
		}
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setEmptyView(findViewById(R.id.empty_text));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		for (int i = 0; i < mValues.size(); i++) {
			// Every row is set explicitly; equals is called on the value id, so a null selectedId
			// simply leaves no row checked.
			listView.setItemChecked(i, mValues.get(i).getPropertyValueId().equals(wrapper.selectedId));
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		// The position maps straight into mValues because the names were added in that order.
		data.putExtra(Constants.PARAM_SELECTEDID, mValues.get(position).getPropertyValueId());
		setResult(RESULT_OK, data);
		finish();
	}
}
