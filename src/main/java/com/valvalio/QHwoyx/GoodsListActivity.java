/*
 * Hosts a GoodsListFragment in R.id.container and titles the screen with the module name for the
 * "moduleId" parameter. The search action forwards this screen's parameters to SearchActivity.
 */
package com.valvalio.QHwoyx;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.valvalio.QHwoyx.fragment.GoodsListFragment;
import com.valvalio.QHwoyx.util.ModuleUtils;

public class GoodsListActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_list);
		// The fragment is added only on a fresh start; after re-creation the fragment manager
		// restores it, and adding it again would stack a second list.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.container, GoodsListFragment.newInstance()).commit();
		}
		setTitle();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_goods_list, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_search:
			goSearch();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void goSearch() {
		Bundle bundle = new Bundle();
		// The whole map from getParamsMap travels under "params", so the search screen gets the
		// same parameters this list was opened with.
		bundle.putSerializable("params", getParamsMap());
		launch(SearchActivity.class, bundle);
	}
	
	private void goHome() {
		launch(MainActivity.class);
	}

	private void setTitle() {
		// ModuleUtils turns the module id into the display name used as the title.
		String moduleId = getParam("moduleId");
		String name = ModuleUtils.getModuleNameById(moduleId);
		super.setTitle(name);
	}
}
