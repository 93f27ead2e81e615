/*
 * Each home-feed row is a vertical LinearLayout that the holder owns. It holds a title TextView,
 * hidden until initData gets a non-empty name, above a body inflated from the subclass's layout
 * and sized once in the constructor. The constructor sets mContext and aq before it calls
 * initBodyView, so a subclass can find its views there; initData then runs for each model bound to
 * the row. getHolder looks up a view type in a static SparseArray, filled on first use, and builds
 * the matching subclass by reflection.
 */
package com.valvalio.QHwoyx.fragment.viewholder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.app.mapp.model.rsp.HomeResponse;

/**
 * A row of the home feed: the model's name as a title line (when it has one) over a body made from
 * the holder's layout. The body is as wide as the feed, and as high as the height dimension scaled
 * by the feed's width over the width dimension, so that it keeps its shape on every screen. Each
 * row kind is a subclass marked with its {@link HomeViewType}; {@link #getHolder} makes the one a
 * model's type asks for.
 */
public abstract class HomeViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Keyed by each class's HomeViewType ViewType value; it is static, so all feeds share it.
	 */
	private static final SparseArray<Class<? extends HomeViewHolder>> HOLDERS = new SparseArray<>();

	protected Activity mContext;
	protected AQuery aq;
	private final TextView mTitleView;

	public HomeViewHolder(Activity context, LayoutInflater inflater, ViewGroup homeLayout, int layout,
			int widthDimen, int heightDimen) {
		// The root is built in code rather than inflated, so the title can sit above any body
		// layout; itemView is this LinearLayout.
		super(new LinearLayout(context));
		mContext = context;
		LinearLayout root = (LinearLayout) itemView;
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mTitleView = new TextView(context);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mTitleView.setPadding(pad, pad, pad, pad);
		mTitleView.setVisibility(View.GONE);
		root.addView(mTitleView);
		// With attachToRoot false the body is not added yet; addView below gives it its own
		// LinearLayout params.
		ViewGroup body = (ViewGroup) inflater.inflate(layout, root, false);
		// Before the feed has been laid out its width is 0, so the screen width is used instead.
		// For example, 1080 px with width and height dimensions of 360 and 150 gives a body 450 px
		// high.
		int width = homeLayout.getWidth() > 0 ? homeLayout.getWidth()
				: context.getResources().getDisplayMetrics().widthPixels;
		float ratio = context.getResources().getDimension(heightDimen)
				/ context.getResources().getDimension(widthDimen);
		root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (width * ratio)));
		aq = new AQuery(context, root);
		// Called last, after aq exists, so the subclass can already use aq and mContext.
		initBodyView(body);
	}

	/** Finds the body's views. */
	protected abstract void initBodyView(ViewGroup bodyView);

	/** Shows the model; subclasses show its items after calling this. */
	public void initData(HomeResponse.Model model) {
		String name = model.getName();
		mTitleView.setText(name);
		// A null or empty name hides the title, so the body sits at the top of the row.
		mTitleView.setVisibility(name == null || name.length() == 0 ? View.GONE : View.VISIBLE);
	}

	/** A click on the view opens the link (a shop page, a product, or a web page). */
	public void setOnClickListener(View view, final String url) {
		// The url is captured when the listener is made; calling this again on the same view
		// replaces the listener.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PromotionParseUtil.parsePromotionUrl(mContext, url);
			}
		});
	}

	/** Registers the row kinds by their {@link HomeViewType}. */
	public static void init() {
		register(HomeViewPagerHolder.class);
		register(HomeMenuHolder.class);
		register(HomeFourHolder.class);
		register(HomeFooterHolder.class);
	}

	private static void register(Class<? extends HomeViewHolder> holder) {
		// A class without HomeViewType fails here, and a second class with the same type replaces
		// the first.
		HOLDERS.put(holder.getAnnotation(HomeViewType.class).ViewType(), holder);
	}

	/** Makes the holder of the given view type. */
	public static HomeViewHolder getHolder(Activity context, LayoutInflater inflater, ViewGroup homeLayout,
			int viewType) {
		if (HOLDERS.size() == 0) {
			init();
		}
		Class<? extends HomeViewHolder> holder = HOLDERS.get(viewType);
		if (holder == null) {
			throw new IllegalArgumentException("no home row of view type " + viewType);
		}
		try {
			// Every subclass needs a public constructor taking exactly (Activity, LayoutInflater,
			// ViewGroup). A missing constructor, or one that throws, is wrapped in the
			// IllegalStateException below.
			return holder.getConstructor(Activity.class, LayoutInflater.class, ViewGroup.class)
					.newInstance(context, inflater, homeLayout);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
