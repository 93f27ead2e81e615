/*
 * Builds four tab buttons titled with their counts, and on each tab change replaces the list
 * fragment with a new one for that tab. Checking the first tab in onCreate fires the listener, so
 * mFragment exists before onResume uses it.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.QHwoyx.fragment.ViewEvaluateFragment;
import com.valvalio.QHwoyx.util.Constants;

/**
 * The evaluations of "productId" in four tabs, all, good, middle and bad, each titled with its
 * count from the extras; a tab's list is ViewEvaluateFragment with the tab's index as type.
 */
public class EvaluateActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private ViewEvaluateFragment mFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		setTitle("商品评价");
		setTab(R.id.evaluate_all, "全部", Constants.PARAM_EVALUATECOUNTS);
		setTab(R.id.evaluate_good, "好评", Constants.PARAM_GOODCOUNTS);
		setTab(R.id.evaluate_middle, "中评", Constants.PARAM_MIDDLECOUNTS);
		setTab(R.id.evaluate_bad, "差评", Constants.PARAM_CHACOUNTS);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.evaluate_rg);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(R.id.evaluate_all);
	}

	private void setTab(int id, String name, String countKey) {
		String count = getIntent().getStringExtra(countKey);
		((RadioButton) findViewById(id)).setText(name + "(" + (count != null ? count : "0") + ")");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The type is the button's position among the group's children, so the layout's order
		// decides it; the first button gives 0.
		String type = String.valueOf(group.indexOfChild(group.findViewById(checkedId)));
		mFragment = ViewEvaluateFragment.newInstance(getIntent().getStringExtra(Constants.PARAM_PRODUCTID), type);
		// commitNow attaches the fragment at once, so initDatas runs on a fragment that has
		// already been added.
		getSupportFragmentManager().beginTransaction().replace(R.id.evaluate_container, mFragment).commitNow();
		// loads once the list exists: here after a tab switch, in onResume at the start
		mFragment.initDatas(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads every time the screen comes back to the front.
		mFragment.initDatas(false);
	}
}
