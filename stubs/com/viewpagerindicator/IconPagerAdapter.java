/*
 * Stand-in for ViewPagerIndicator (com.viewpagerindicator), which Maven Central serves only as an
 * apklib. What a tab indicator asks a pager adapter for each tab: its icon and count, and (the
 * app's own additions, which HomeViewPagerFragment overrides) the tab text's colour, plain and
 * selected, as colour resource ids.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
	int getIconResId(int index);

	int getCount();

	int getTextColorId(int index);

	int getTextColorSelectId(int index);
}
