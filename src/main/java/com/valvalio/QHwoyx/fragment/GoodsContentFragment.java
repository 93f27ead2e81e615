/*
 * Shows one product's detail screen and collects the buyer's choices for an order. updateData is
 * the entry point: it stores the CF0011Response, fills images, title, price, inventory, gifts,
 * insurance, reviews and recommendations, and builds the option rows that the response's module id
 * calls for. Some choices are made inline. Others go through activities started for a result, and
 * onActivityResult copies their results back into fields. Those fields are the wrapper
 * selectedIds, mSelectedSku, mContractPackage, the number and the broadband picks, and they drive
 * price refreshes. checkOrder validates them per module and getOrderData snapshots them. Most
 * methods read mResponse, so updateData must run before any selection, validation or order call.
 */
package com.valvalio.QHwoyx.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.valvalio.QHwoyx.BroadbandSelectActivity;
import com.valvalio.QHwoyx.ContractActivity;
import com.valvalio.QHwoyx.DetailWebViewActivity;
import com.valvalio.QHwoyx.EvaluateActivity;
import com.valvalio.QHwoyx.ImageViewActivity;
import com.valvalio.QHwoyx.PhoneNumberSearchActivity;
import com.valvalio.QHwoyx.PropertySelectActivity;
import com.valvalio.QHwoyx.R;
import com.valvalio.QHwoyx.json.JsonService;
import com.valvalio.QHwoyx.json.JsonService.CallBack;
import com.valvalio.QHwoyx.util.Constants;
import com.valvalio.QHwoyx.util.DigitalCaluateUtil;
import com.valvalio.QHwoyx.util.HomeProductListUtil;
import com.valvalio.QHwoyx.util.MoneyUtils;
import com.valvalio.QHwoyx.util.PromotionParseUtil;
import com.valvalio.QHwoyx.util.StringUtils;
import com.valvalio.QHwoyx.util.ToastUtil;
import com.valvalio.QHwoyx.view.CustomScrollView;
import com.valvalio.QHwoyx.view.CustomerListView;
import com.valvalio.QHwoyx.view.CustomerListView.OnContentViewClickListener;
import com.valvalio.QHwoyx.view.ExpandableLayout;
import com.valvalio.QHwoyx.view.FlowLayout;
import com.valvalio.QHwoyx.view.PropertyView;
import com.valvalio.app.mapp.model.ContractTypeProp;
import com.valvalio.app.mapp.model.GXCHeader;
import com.valvalio.app.mapp.model.OrderData;
import com.valvalio.app.mapp.model.PropertyWrapper;
import com.valvalio.app.mapp.model.req.CF0030Request;
import com.valvalio.app.mapp.model.rsp.Area;
import com.valvalio.app.mapp.model.rsp.CF0011Response;
import com.valvalio.app.mapp.model.rsp.CF0024Response;
import com.valvalio.app.mapp.model.rsp.CF0024Response.PackageTypes;
import com.valvalio.app.mapp.model.rsp.CF0025Response;
import com.valvalio.app.mapp.model.rsp.CF0025Response.PhoneNums;
import com.valvalio.app.mapp.model.rsp.CF0030Response;
import com.valvalio.app.mapp.model.rsp.CF0030Response.Evaluate;
import com.valvalio.app.mapp.model.rsp.CF0035Response;
import com.valvalio.app.mapp.model.rsp.CF0035Response.BroadBandPkg;
import com.valvalio.app.mapp.model.rsp.EvaluateResult;
import com.valvalio.app.mapp.model.rsp.Gift;
import com.valvalio.app.mapp.model.rsp.MaybeYourLiker;
import com.valvalio.app.mapp.model.rsp.PhoneDetail;
import com.valvalio.app.mapp.model.rsp.ProductDetail;
import com.valvalio.app.mapp.model.rsp.Property;
import com.valvalio.app.mapp.model.rsp.Property.PropertyValue;
import com.valvalio.app.mapp.model.rsp.SimDetail;
import com.valvalio.app.mapp.model.rsp.Sku;
import com.androidquery.AQuery;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered in onCreateView as click listener for the insurance icon, the evaluation row and the
 * more-reviews link; the CustomerListView content-click callback is implemented empty.
 */
public class GoodsContentFragment extends BaseFragment implements OnClickListener,OnContentViewClickListener {
	 private AQuery aQuery;

	/**
	 * Bundle keys written by newInstance and read back in onCreate.
	 */
	private static final String ARG_PRODUCTID = "productId";
	private static final String ARG_MODULEID = "moduleId";
	private static final String ARG_DEVELOPERID = "developerId";
	private static final String DEFAULT_PROPERTY_ID = "1";
	
	/**
	 * Request codes passed to launchForResult and matched in onActivityResult; each must stay
	 * distinct so a result reaches the right handler.
	 */
	private static final int GET_PROPERTY = 10;
	private static final int GET_NUMBER = 11;
	private static final int GET_TYPE = 12;
	private static final int GET_CARD_PACKAGE = 14;
	@SuppressWarnings("unused")
	private static final int GET_INSURANCE = 13;
	private static final int GET_BROADBAND = 15;
	
	private String mProductId;
	private String mModuleId;
	private String mDeveloperId;
	/**
	 * Set only by updateData; every refresh and check method dereferences it.
	 */
	private CF0011Response mResponse;
	/**
	 * Null until every SKU property has a selection that updateSkuByProperty can match to a SKU;
	 * price, inventory and insurance prefer it over product-level values.
	 */
	private Sku mSelectedSku;
	
	/**
	 * One wrapper per SKU property of the phone detail; a null selectedId means that property is
	 * still unchosen.
	 */
	private ArrayList<PropertyWrapper> mPropertyWrapList;
	/**
	 * Rebuilt by initModuleLayout on every update; its selectedId is "1", "2" or null and is read
	 * by checks and getOrderData.
	 */
	private PropertyWrapper mContractTypeWrapper;
	/**
	 * Each of these three rows holds a single placeholder value with id "1"; a completed pick sets
	 * selectedId to "1" and replaces the label text.
	 */
	private PropertyWrapper mNumberWrapper;
	private PropertyWrapper mPackageWrapper;
	/**
	 * Created lazily by selectCardPackage and kept for later launches, so its package list is
	 * built once.
	 */
	private PropertyWrapper mCardPackageWrapper;
	private PropertyWrapper mBroadBandWrapper;
	
	/**
	 * Package chosen through ContractActivity, or the card package matched in updateCardPackage;
	 * it sets the sold price and satisfies checkContractType and checkPackage.
	 */
	private CF0024Response.PackageTypes mContractPackage;
	private Area mBroadbandCity;
	private Area mBroadbandAddr;
	private CF0035Response.BroadBandPkg mBroadbandPkg;
	private CF0035Response mBroadBand;
	private CF0025Response.PhoneNums mPhoneNumberInfo;
	/**
	 * Label text returned by ContractActivity and shown in front of the package name on the
	 * contract-type row.
	 */
	private String mLowCost;
	
	private CustomScrollView mView;
	private ViewPager mImageGallery;
	private TextView mTitleView;
	private TextView mSoldPriceView;
	private TextView mOriginPriceView;
	private TextView mInventoryView;
	private PropertyAdapter mPropertyAdapter;
	/**
	 * Last prices handed to updatePrice; mSoldPrice also goes into the order data.
	 */
	private String mSoldPrice;
	private String mOriginPrice;

	private CirclePageIndicator mImageIndicator;
	private ExpandableLayout mGiftLayout;
	private CustomerListView mPropertyListView;
	private PropertyView mTypeLayout;
	private PropertyView mNumberLayout;
	private PropertyView mPackageLayout;
	private PropertyView mBroadBandLayout;
	private View mEvaluateLayout;
	private View mInsuranceLayout;
	private View mImeiLayout;
	private View mMakebeYourLikeLayout;
	
	/**
	 * oneEvaluate shows the first fetched review; moreEvaluate is shown only when the fetch
	 * returns more than one.
	 */
	private View oneEvaluate;
	private View moreEvaluate;
		
	/**
	 * Review request paging: page 1 with up to 10 items, sent as strings.
	 */
	private CF0030Request cf0030Request;
	private int page = 1;
	private int size = 10;
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param productId the product to show.
	 * @param moduleId the module of the product.
	 * @param developerId the developer id.
	 * @return A new instance of fragment GoodsContentFragment.
	 */
	public static GoodsContentFragment newInstance(String productId, String moduleId, String developerId) {
		// Putting the ids in the arguments bundle lets the framework restore them when it
		// recreates the fragment.
		GoodsContentFragment fragment = new GoodsContentFragment();
		Bundle args = new Bundle();
		
		args.putString(ARG_PRODUCTID, productId);
		args.putString(ARG_MODULEID, moduleId);
		args.putString(ARG_DEVELOPERID, developerId);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public GoodsContentFragment() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments the three ids stay null; a null module id keeps the view invisible
		// until data arrives.
		if ( getArguments() != null ) {
			mProductId = getArguments().getString(ARG_PRODUCTID);
			mModuleId = getArguments().getString(ARG_MODULEID);
			mDeveloperId = getArguments().getString(ARG_DEVELOPERID);
		}
		aQuery = new AQuery(getActivity());
		// Review fetch runs here and again in every onResume.
		initOneEvaluation();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root must be a CustomScrollView; gotoTop scrolls it and setHasNoContent walks its
		// first child.
		mView = (CustomScrollView) inflater.inflate(R.layout.goods_content, container, false);
		mImageGallery = (ViewPager) mView.findViewById(R.id.image_gallery);
		mImageIndicator = (CirclePageIndicator) mView.findViewById(R.id.image_indicator);
		mTitleView = (TextView) mView.findViewById(R.id.title);
		mSoldPriceView = (TextView) mView.findViewById(R.id.sold_price);
		mOriginPriceView = (TextView) mView.findViewById(R.id.origin_price);
		// ORing the flag keeps the paint flags already set while adding the strike-through for the
		// old price.
		mOriginPriceView.setPaintFlags(mOriginPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		mInventoryView = (TextView) mView.findViewById(R.id.inventory);
		mGiftLayout = (ExpandableLayout) mView.findViewById(R.id.gift_layout);
		mGiftLayout.setTitle(R.string.gift);
		
		mPropertyListView = (CustomerListView) mView.findViewById(R.id.property_list);
		mBroadBandLayout= ((PropertyView) mView.findViewById(R.id.broadband_layout));
		mBroadBandLayout.setTitle(R.string.hy_tc);
		mPackageLayout= ((PropertyView) mView.findViewById(R.id.package_layout));
		mPackageLayout.setTitle(R.string.hy_tc);
		mNumberLayout = ((PropertyView) mView.findViewById(R.id.number_layout));
		mNumberLayout.setTitle(R.string.number);
		mTypeLayout = ((PropertyView) mView.findViewById(R.id.type_layout));
		mTypeLayout.setTitle(R.string.contract_type);
		mInsuranceLayout = mView.findViewById(R.id.insurance_layout);
		// Only the icon toggles insurance; the text beside it carries its own link span.
		mInsuranceLayout.findViewById(R.id.right_icon).setOnClickListener(this);
		mEvaluateLayout = mView.findViewById(R.id.evaluate_layout);
		mEvaluateLayout.setOnClickListener(this);
		((TextView) mEvaluateLayout.findViewById(R.id.left_text)).setText(R.string.goods_evaluate);
		oneEvaluate = mView.findViewById(R.id.one_evaluate);
		moreEvaluate = mView.findViewById(R.id.more_evaluate);
		// Stays hidden until the review callback reports more than one review.
		moreEvaluate.setVisibility(View.GONE);
		moreEvaluate.setOnClickListener(this);
		mMakebeYourLikeLayout = mView.findViewById(R.id.maybe_your_like);
		
		mImeiLayout = mView.findViewById(R.id.imei_layout);
		
		// With no module id yet, nothing is shown until initModuleLayout or setHasNoContent makes
		// the root visible.
		if ( mModuleId == null ) {
			mView.setVisibility(View.INVISIBLE);
		}
		
		return mView;
	}
	
	/**
	 * Row visibility by module: contract type for phone and contract, number for contract and
	 * card, package for card, broadband for broadband; the IMEI row is hidden in every case.
	 * Because all four wrappers are rebuilt, any earlier number, package, broadband or
	 * contract-type selection on those rows is dropped.
	 */
	private void initModuleLayout(String moduleId) {
		mView.setVisibility(View.VISIBLE);
		// Reads the insurance link from mResponse, so it needs the response stored first.
		initInsuranceView();
		
		// The response's module id replaces the one from the arguments.
		mModuleId = moduleId;
		
		if ( mModuleId.equals(Constants.ID_PHONE) || mModuleId.equals(Constants.ID_CONTRACT) ) {
			mTypeLayout.setVisibility(View.VISIBLE);
		} else {
			mTypeLayout.setVisibility(View.GONE);
		}
		
		if ( mModuleId.equals(Constants.ID_CONTRACT) || mModuleId.equals(Constants.ID_CARD) ) {
			mNumberLayout.setVisibility(View.VISIBLE);
		} else {
			mNumberLayout.setVisibility(View.GONE);
		}
		
		if ( mModuleId.equals(Constants.ID_CARD) ) {
			mPackageLayout.setVisibility(View.VISIBLE);
			mImeiLayout.setVisibility(View.GONE);
		} else {
			mPackageLayout.setVisibility(View.GONE);
			mImeiLayout.setVisibility(View.GONE);
		}
		if ( mModuleId.equals(Constants.ID_BROADBAND) ) {
			mBroadBandLayout.setVisibility(View.VISIBLE);
		} else {
			mBroadBandLayout.setVisibility(View.GONE);
		}
		
		// The option order depends on the module. The phone module (ID_PHONE) gets PROP_PHONE at index 0 and
		// PROP_CONTRACT at index 1; other modules have only PROP_CONTRACT at index 0.
		// selectContractType reads options by this index.
		mContractTypeWrapper = PropertyWrapper.buildWrapper();
		if ( mModuleId != null && mModuleId.equals(Constants.ID_PHONE) ) {
			mContractTypeWrapper.property.getPropertyValueList().add(ContractTypeProp.PROP_PHONE);
		}
		mContractTypeWrapper.property.getPropertyValueList().add(ContractTypeProp.PROP_CONTRACT);
		ContractTypePropertyValueAdapter typeAdapter = new ContractTypePropertyValueAdapter(mContractTypeWrapper);
		mTypeLayout.setAdapter(typeAdapter);
		
		// needSelect is false, so a click only highlights; selectedId is set by selectContractType
		// for option "1" or by the ContractActivity result for "2". A false return (properties
		// unchosen or no SKU matched) removes the highlight again.
		PropertyClickListener listener = new PropertyClickListener(mTypeLayout, false, new OnSelectListener() {
			@Override
			public void onSelect(View v, int index) {
				boolean ret = selectContractType(index);
				
				if ( !ret ) {
					mTypeLayout.unSelectProperty(index);
				}
			}
		});
		mTypeLayout.setOnPropertyClickListener(listener);
		
		// For a number the placeholder's id "1" becomes selectedId once onGetNumber receives a
		// number, which is what checkNumber tests.
		mNumberWrapper = PropertyWrapper.buildWrapper();
		PropertyValue numberValue = new PropertyValue();
		numberValue.setPropertyValueId("1");
		numberValue.setPropertyValue("请选择号码");
		mNumberWrapper.property.getPropertyValueList().add(numberValue);
		
		PropertyValueAdapter numberAdapter = new PropertyValueAdapter(mNumberWrapper);
		mNumberLayout.setAdapter(numberAdapter);
		
		PropertyClickListener numberListener = new PropertyClickListener(mNumberLayout, false, new OnSelectListener() {
			@Override
			public void onSelect(View v, int index) {
				selectNumber();
				// The highlight is dropped right after the picker starts; the selected look later
				// comes from selectedId when the adapter redraws.
				mNumberLayout.unSelectProperty(index);
			}
		});
		mNumberLayout.setOnPropertyClickListener(numberListener);
		
		
		// Same placeholder scheme for the card package; updateCardPackage rewrites its label.
		mPackageWrapper = PropertyWrapper.buildWrapper();
		PropertyValue packageValue = new PropertyValue();
		packageValue.setPropertyValueId("1");
		packageValue.setPropertyValue("请选择套餐");
		mPackageWrapper.property.getPropertyValueList().add(packageValue);
		
		PropertyValueAdapter packageAdapter = new PropertyValueAdapter(mPackageWrapper);
		mPackageLayout.setAdapter(packageAdapter);
		
		PropertyClickListener packageListener = new PropertyClickListener(mPackageLayout, false, new OnSelectListener() {
			@Override
			public void onSelect(View v, int index) {
				selectCardPackage();
				mPackageLayout.unSelectProperty(index);
			}
		});
		mPackageLayout.setOnPropertyClickListener(packageListener);
		
		
		// Same placeholder scheme for broadband; onGetBroadBand rewrites the label with the
		// package description.
		mBroadBandWrapper = PropertyWrapper.buildWrapper();
		PropertyValue broadbandValue = new PropertyValue();
		broadbandValue.setPropertyValueId("1");
		broadbandValue.setPropertyValue("请选择套餐");
		mBroadBandWrapper.property.getPropertyValueList().add(broadbandValue);
		
		PropertyValueAdapter broadbandAdapter = new PropertyValueAdapter(mBroadBandWrapper);
		mBroadBandLayout.setAdapter(broadbandAdapter);
		
		PropertyClickListener broadbandListener = new PropertyClickListener(mBroadBandLayout, false, new OnSelectListener() {
			@Override
			public void onSelect(View v, int index) {
				selectBroadBand();
				mBroadBandLayout.unSelectProperty(index);
			}
		});
		mBroadBandLayout.setOnPropertyClickListener(broadbandListener);
		


	}
	
	/**
	 * Builds the insurance line as the join_insurance text followed by the agreement title in
	 * corner brackets. start and end are measured around the brackets, so both the link and the
	 * 10dp size cover the brackets and the title. Clicking opens the agreement link from the
	 * product detail in DetailWebViewActivity. The row is hidden here and only refreshInsurance
	 * makes it visible.
	 */
	private void initInsuranceView() {
		TextView tv = (TextView) mInsuranceLayout.findViewById(R.id.left_text);
		// Without LinkMovementMethod the TextView would not deliver clicks to the URLSpan.
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		SpannableStringBuilder builder = new SpannableStringBuilder();
		builder.append(getResources().getString(R.string.join_insurance));
		int start = builder.length();
		builder.append("《");
		
		final String agreement = getResources().getString(R.string.insurance_agreement);
		builder.append(agreement);
		
		builder.append("》");
		int end = builder.length();
		// The true flag makes 10 a dip value, so it scales with screen density.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10, true);
		final String url = mResponse.getProductDetail().getYiWaiBaoLink();
		
		// onClick is overridden so the link opens inside the app with a title, instead of the
		// default URLSpan handling; getURL returns the link passed to the constructor.
		URLSpan span = new URLSpan(url) {
			@Override
			public void onClick(View widget) {
				Bundle bundle = new Bundle();
				bundle.putString("url", getURL());
				bundle.putString("title", agreement);
				launch(DetailWebViewActivity.class, bundle);
			}
		};
		
		builder.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		builder.setSpan(sizeSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		
		tv.setText(builder);
		mInsuranceLayout.setVisibility(View.GONE);
		((ImageView) mInsuranceLayout.findViewById(R.id.right_icon)).setImageResource(R.drawable.btn_content_ywb);
	}
	
	private void createPageIndicator() {
		// With zero or one image no indicator is bound. The dot radius is 4dp in pixels: at
		// density 2.0 it is 8px.
		if ( mImageGallery.getAdapter().getCount() > 1 ) {
			mImageIndicator.setViewPager(mImageGallery);
			final float density = getResources().getDisplayMetrics().density;
			mImageIndicator.setRadius(4 * density);
			mImageIndicator.setPageColor(0xFFFFFFFF);
			mImageIndicator.setFillColor(0xFFFF7700);
			mImageIndicator.setStrokeWidth(0);
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK the matching handler stores the returned choice. Any other result only
		// redraws that row, so the highlight left by the click is recomputed from the unchanged
		// selectedId. Unknown request codes fall through untouched.
		switch ( requestCode ) {
			case GET_NUMBER: {
				if ( resultCode == Activity.RESULT_OK ) {
					onGetNumber(data);
				} else {
					mNumberLayout.getAdapter().notifyDataSetChanged();
				}
				break;
			}
			case GET_TYPE: {
				if ( resultCode == Activity.RESULT_OK ) {
					onGetContractType(data);
				} else {
					mTypeLayout.getAdapter().notifyDataSetChanged();
				}
				break;
			}
			case GET_CARD_PACKAGE: {
				if ( resultCode == Activity.RESULT_OK ) {
					onGetCardPackage(data);
				} else {
					mPackageLayout.getAdapter().notifyDataSetChanged();
				}
				break;
			}
			case GET_BROADBAND: {
				if ( resultCode == Activity.RESULT_OK ) {
					onGetBroadBand(data);
				} else {
					mBroadBandLayout.getAdapter().notifyDataSetChanged();
				}
				break;
			}
		}
	}
	
	/**
	 * Stores city, address, package and the broadband response returned by
	 * BroadbandSelectActivity. It then marks the placeholder selected and shows the package
	 * description. A missing "package" extra would fail on getPackDesc.
	 */
	private void onGetBroadBand(Intent data) {
		mBroadbandCity = (Area) data.getSerializableExtra("city");
		mBroadbandAddr = (Area) data.getSerializableExtra("address");
		mBroadbandPkg = (BroadBandPkg) data.getSerializableExtra("package");
		mBroadBand = (CF0035Response) data.getSerializableExtra("broadband");
		PropertyValue value = mBroadBandWrapper.property.getPropertyValueList().get(0);
		mBroadBandWrapper.selectedId = value.getPropertyValueId();
		value.setPropertyValue(mBroadbandPkg.getPackDesc());
		mBroadBandLayout.getAdapter().notifyDataSetChanged();
	}
	
	private void onGetNumber(Intent data) {
		mPhoneNumberInfo = (PhoneNums) data.getSerializableExtra("selectphonenum");
		// A result without a number leaves the row and selection as they were.
		if ( mPhoneNumberInfo != null ) {
			PropertyValue value = mNumberWrapper.property.getPropertyValueList().get(0);
			mNumberWrapper.selectedId = value.getPropertyValueId();
			value.setPropertyValue(mPhoneNumberInfo.getPhoneNum());
			mNumberLayout.getAdapter().notifyDataSetChanged();
		}
	}
	
	/**
	 * selectedId comes from ContractActivity, normally "2", with its package and cost label;
	 * updateContractType then shows them.
	 */
	private void onGetContractType(Intent data) {
		mContractTypeWrapper.selectedId = data.getStringExtra("selectedId");
		mContractPackage = (PackageTypes) data.getSerializableExtra("package");
		mLowCost = (String) data.getStringExtra("lowcost");
		
		updateContractType();
	}
	
	/**
	 * The redraw is what writes the package label: ContractTypePropertyValueAdapter.getView
	 * composes it from mLowCost and mContractPackage. Price then follows the package.
	 */
	private void updateContractType() {
		if ( mContractPackage != null ) {
			mNumberLayout.setVisibility(View.VISIBLE);
		}
		mTypeLayout.getAdapter().notifyDataSetChanged();
		updatePriceByContractType();
	}
	
	/**
	 * selectedId here is a package id from PropertySelectActivity, not the placeholder id.
	 */
	private void onGetCardPackage(Intent data) {
		mCardPackageWrapper.selectedId = data.getStringExtra("selectedId");
		updateCardPackage();
	}
	
	/**
	 * Looks up the package type whose pkgId equals the chosen id in the SIM detail's package list.
	 * On a match it marks the placeholder selected, shows the package name and stores the type as
	 * mContractPackage so checkPackage passes. An empty id or no match changes nothing.
	 */
	private void updateCardPackage() {
		String pkgId = mCardPackageWrapper.selectedId;
		if ( !TextUtils.isEmpty(pkgId) ) {
			List<PackageTypes> list = mResponse.getSimDetail().getBsuiPkg().getPackageType();
			for ( PackageTypes t : list ) {
				if ( t.getPkgId().equals(pkgId) ) {
					PropertyValue value = mPackageWrapper.property.getPropertyValueList().get(0);
					mPackageWrapper.selectedId = value.getPropertyValueId();
					value.setPropertyValue(t.getPackageName());
					
					mPackageLayout.getAdapter().notifyDataSetChanged();
					mContractPackage = t;
					break;
				}
			}
		}
	}
	
	/**
	 * A SKU matches when, for every property wrapper, its property list holds an entry whose id
	 * equals that wrapper's selectedId; the first such SKU wins. Example: selections "11" and "21"
	 * match a SKU with entries ["11","21","30"] but not one with ["11","22"].
	 */
	private void updateSkuByProperty() {
		List<Sku> list = mResponse.getPhoneDetail().getSkuList();
		// nothing changes until every property has a selection
		for ( PropertyWrapper pw : mPropertyWrapList ) {
			if ( pw.selectedId == null ) {
				return;
			}
		}
		
		Sku matchedSku = null;
		for ( Sku sku : list ) {
			boolean found = false;
			for ( PropertyWrapper pw : mPropertyWrapList ) {
				String selectedId = pw.selectedId;
				
				int i = 0;
				List<Property> skuProps = sku.getPropertyList();
				for ( ; i < skuProps.size(); i++ ) {
					Property p = skuProps.get(i);
					if ( p.getPropertyId().equals(selectedId) ) {
						break;
					}
				}
				
				if ( i < skuProps.size() ) {
					found = true;
				} else {
					// One missing selection rules this SKU out; the inner loop stops without
					// testing the remaining wrappers.
					found = false;
					break;
				}
			}
			
			if ( found ) {
				matchedSku = sku;
				break;
			} else {
				matchedSku = null;
				continue;
			}
		}
		
		// Reference comparison: dependent views refresh only when a different SKU object (or null)
		// results. resetContractType clears a type "2" choice because ContractActivity was given
		// the previous SKU's id.
		if ( mSelectedSku != matchedSku ) {
			mSelectedSku = matchedSku;
			updatePriceByProperty();
			refreshInventory();
			refreshInsurance();
			resetContractType();
		}
	}
	
	/**
	 * Only phone and contract modules with type "2" are reset; type "1" needs no package and is
	 * kept. Hiding the number row matches the cleared package.
	 */
	private void resetContractType() {
		if ( (mModuleId.equals(Constants.ID_PHONE) || mModuleId.equals(Constants.ID_CONTRACT)) && "2".equals(mContractTypeWrapper.selectedId) ) {
			mContractTypeWrapper.selectedId = null;
			mContractPackage = null;
			mLowCost = null;
			
			mTypeLayout.getAdapter().notifyDataSetChanged();
			mNumberLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * With no matched SKU the shown price stays as it was.
	 */
	private void updatePriceByProperty() {
		if ( mSelectedSku != null ) {
			updatePrice(mSelectedSku.getDiscountPrice(), mSelectedSku.getSailPrice());
		}
	}
	
	/**
	 * With a contract package the sold price is that package's selected-month range price; the
	 * struck-out price stays the SKU sale price.
	 */
	private void updatePriceByContractType() {
		if ( mSelectedSku != null ) {
			if ( mContractPackage != null ) {
				updatePrice(mContractPackage.getSelectMonthData().getRangePrice(), mSelectedSku.getSailPrice());
			} else {
				updatePrice(mSelectedSku.getDiscountPrice(), mSelectedSku.getSailPrice());
			}
		}
	}
	
	/**
	 * Public entry point for the loaded product. refreshData rebuilds the sections and module
	 * rows, the product-level prices are shown, and then the SKU property rows are built from the
	 * phone detail.
	 */
	public void updateData(CF0011Response response) {
		mResponse = response;
		refreshData();
		ProductDetail pd = mResponse.getProductDetail();
		updatePrice(pd.getDiscountPrice(), pd.getSailPrice());
		updatePhoneProperties();
	}
	
	private void updatePrice(String soldPrice, String originPrice) {
		mSoldPrice = soldPrice;
		mOriginPrice = originPrice;
		refreshPrice();
	}
	
	/**
	 * initModuleLayout runs after refreshImages and before the other refreshes; it makes the root
	 * visible and rebuilds the option rows.
	 */
	private void refreshData() {
		refreshImages();
		initModuleLayout(mResponse.getModuleId());
		refreshTitle();
		refreshInventory();
		refreshGifts();
		refreshInsurance();
		refreshEvaluate();
		refreshMaybeYourLike();
	}
	
	private void refreshImages() {
		ProductDetail pd = mResponse.getProductDetail();
		// The URL list is copied into an ArrayList because ImageAdapter casts it to ArrayList for
		// the Serializable extra sent to ImageViewActivity.
		List<String> imgList = new ArrayList<String>();
		imgList.addAll(pd.getImgURLs());
		ImageAdapter adapter = new ImageAdapter(imgList);
		mImageGallery.setAdapter(adapter);
		createPageIndicator();
	}
	
	/**
	 * The premium comes from the selected SKU, or else the first SKU in the list. A null,
	 * non-numeric or zero premium leaves the row's visibility as it was (hidden after each
	 * initModuleLayout). A positive whole number shows the row with the formatted fee.
	 */
	private void refreshInsurance() {
		Sku sku = null;
		PhoneDetail phoneDetail = mResponse.getPhoneDetail();
		if ( phoneDetail != null && phoneDetail.getSkuList() != null && phoneDetail.getSkuList().size() > 0 ) {
			sku = phoneDetail.getSkuList().get(0);
		}
		
		if ( mSelectedSku != null ) {
			sku = mSelectedSku;
		}
		
		if ( sku != null ) {
			String insurance = sku.getGinsengPremium();
			int money = 0;
			
			try {
				money = Integer.parseInt(insurance);
			} catch (NumberFormatException e) {
			}
			
			if ( money > 0 ) {
				mInsuranceLayout.setVisibility(View.VISIBLE);
				TextView tv = (TextView) mInsuranceLayout.findViewById(R.id.right_text);
				String text = String.format(getResources().getString(R.string.insurance_fee), money);
				tv.setText(text);
			}
		}
	}
	
	private void refreshTitle() {
		ProductDetail pd = mResponse.getProductDetail();
		StringBuffer buf = new StringBuffer();
		buf.append(pd.getName());
		if ( !TextUtils.isEmpty(pd.getDesc()) ) {
			// The description follows the name after two spaces and only when non-empty.
			buf.append("  " + pd.getDesc());
		}
		mTitleView.setText(buf.toString());
	}
	
	/**
	 * Only contract, phone and accessory modules show the stock badge, with text and background
	 * color by level; all other modules hide it.
	 */
	private void refreshInventory() {
		String moduleId = mResponse.getModuleId();
		
		if ( moduleId.equals(Constants.ID_CONTRACT) || moduleId.equals(Constants.ID_PHONE) || moduleId.equals(Constants.ID_ACCESSORY) ) {
			switch ( checkInventoryInner() ) {
				case 0: {
					mInventoryView.setText(R.string.no_inventory);
					mInventoryView.setBackgroundResource(R.color.black_7a7a7a);
					
					break;
				}
				case 1: {
					mInventoryView.setText(R.string.few_inventory);
					mInventoryView.setBackgroundResource(R.color.red);
					
					break;
				}
				case 2: {
					mInventoryView.setText(R.string.has_inventory);
					mInventoryView.setBackgroundResource(R.color.color_62b95b);
					
					break;
				}
			}
		} else {
			mInventoryView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Contract and accessory modules show both prices; other modules show only the sold price, so
	 * the original-price view is hidden. Nothing here makes that view visible again. Broadband
	 * appends a fixed upper bound after the sold price.
	 */
	private void refreshPrice() {
		String soldPrice = "";
		String originPrice = "";
		
		String moduleId = mResponse.getModuleId();
		if ( moduleId != null ) {
			if ( moduleId.equals(Constants.ID_CONTRACT) || moduleId.equals(Constants.ID_ACCESSORY) ) {
				soldPrice = mSoldPrice;
				originPrice = mOriginPrice;
			} else {
				soldPrice = mSoldPrice;
			}	
		}

		if(moduleId.equals(Constants.ID_BROADBAND)){
			mSoldPriceView.setText(MoneyUtils.AddUnitPrefix(soldPrice)+"~1800");
		}else{
			mSoldPriceView.setText(MoneyUtils.AddUnitPrefix(soldPrice));
		}
		
		if ( !TextUtils.isEmpty(originPrice) ) {
			mOriginPriceView.setText(MoneyUtils.AddUnitPrefix(originPrice));
		} else {
			mOriginPriceView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * A null product detail leaves the layout unchanged. Otherwise the section is shown when the
	 * list is non-empty, and a tap hands that item's click URL to PromotionParseUtil.
	 */
	private void refreshMaybeYourLike() {
		ProductDetail detail = mResponse.getProductDetail();
		if ( detail != null ) {
			List<MaybeYourLiker> list = detail.getMaybeYourLiker();
			if ( list != null && list.size() > 0 ) {
				mMakebeYourLikeLayout.setVisibility(View.VISIBLE);
				AQuery aq = new AQuery(getActivity());
				HomeProductListUtil.initPlistView(getActivity(), mMakebeYourLikeLayout, aq, "也许您还喜欢：",list,new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						MaybeYourLiker likeGoods = (MaybeYourLiker) parent.getItemAtPosition(position);
						PromotionParseUtil.parsePromotionUrl(getActivity(), likeGoods.getClickUrl());
					}
				});
			} else {
				mMakebeYourLikeLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * The count and the positive-review percentage are formatted into evaluate_result. Defaults
	 * are "0" and "0%". If either count fails to parse, the server's count string is still shown
	 * but the percentage stays "0%". Otherwise it is getPercentageNoDecmail(nice, total) with "%"
	 * appended.
	 */
	private void refreshEvaluate() {
		String evaluateCount = "0";
		String evaluateNiceCount = "0%";
		
		ProductDetail detail = mResponse.getProductDetail();
		if ( detail != null ) {
			EvaluateResult evaluateResult = detail.getEvaluateResult();
			if ( evaluateResult != null ) {
				evaluateCount = evaluateResult.getEvaluateCount();
				String niceCount = evaluateResult.getEvaluateNiceCount();
				try {
					int total = Integer.parseInt(evaluateCount);
					int nice = Integer.parseInt(niceCount);
					evaluateNiceCount = DigitalCaluateUtil.getPercentageNoDecmail(nice, total) + "%";
				} catch ( NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
		
		String text = String.format(getResources().getString(R.string.evaluate_result), evaluateCount, evaluateNiceCount);
		TextView tv = (TextView) mEvaluateLayout.findViewById(R.id.right_text);
		tv.setText(text);
	}
	
	/**
	 * Every update wraps the properties afresh with null selections, so the user must choose all
	 * SKU properties again; a null property list yields an empty list.
	 */
	private void updatePhoneProperties() {
		PhoneDetail pd = mResponse.getPhoneDetail();
		if ( pd != null ) {
			List<Property> list = pd.getPropertyList();
			ArrayList<PropertyWrapper> newList = new ArrayList<PropertyWrapper>();
			
			if ( list != null ) {
				for ( Property p : list ) {
					PropertyWrapper pw = new PropertyWrapper();
					pw.property = p;
					newList.add(pw);
				}
			}
			
			mPropertyWrapList = newList;
			refreshProperties();
		}
	}
	
	/**
	 * The adapter is created only once, when there is at least one property; later it is handed
	 * the new list.
	 */
	private void refreshProperties() {
		if ( mPropertyAdapter == null  ) {
			if ( mPropertyWrapList != null && mPropertyWrapList.size() > 0 ) {
				mPropertyListView.setVisibility(View.VISIBLE);
				mPropertyAdapter = new PropertyAdapter(mPropertyWrapList);
				mPropertyListView.setAdapter(mPropertyAdapter);
			} else {
				mPropertyListView.setVisibility(View.GONE);
			}
		} else {
			// Later updates swap the list inside the existing adapter and redraw, instead of
			// creating a new adapter.
			mPropertyAdapter.mPropertyList = mPropertyWrapList;
			mPropertyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * When gifts exist the section is expanded, filled through GiftAdapter and titled with the
	 * response's gift-or-instruction text if present; otherwise it is hidden.
	 */
	private void refreshGifts() {
		ProductDetail pd = mResponse.getProductDetail();
		List<Gift> gifts = pd.getGifts();
		
		if ( gifts != null && gifts.size() > 0 ) {
			mGiftLayout.setVisibility(View.VISIBLE);
			mGiftLayout.expand(true);
			mGiftLayout.setContent(R.layout.gift_list_layout);
			CustomerListView contentView = (CustomerListView) mGiftLayout.getContentView();
			GiftAdapter adapter = new GiftAdapter(gifts);
			contentView.setAdapter(adapter);
			
			if ( mResponse.getGiftOrInstruction() != null ) {
				mGiftLayout.setTitle(mResponse.getGiftOrInstruction());
			}
		} else {
			mGiftLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		Bundle bundle = new Bundle();
		
		// Both the evaluation row and the more-reviews link open the same review screen.
		switch ( id ) {
			case R.id.number_layout: {
				selectNumber();
				break;
			}
			case R.id.broadband_layout: {
				selectBroadBand();
				break;
			}
			case R.id.package_layout: {
				selectCardPackage();
				break;
			}
			case R.id.right_icon: {
				selectInsurance();
				break;
			}
			case R.id.evaluate_layout: {
				launchEvaluate();
				break;
			}
			case R.id.more_evaluate: {
				launchEvaluate();
				break;
			}
		}
	}
	
	public void shareProduct(){
		// Hands the product URL to PromotionParseUtil, which decides what to open.
		PromotionParseUtil.parsePromotionUrl(getActivity(), mResponse.getProductDetail().getProductUrl());
	}
	
	private void selectInsurance() {
		// The toggled selected state is what getOrderData reports as buyInsurance.
		mInsuranceLayout.setSelected(!mInsuranceLayout.isSelected());
	}

	private void selectNumber() {
		Bundle bundle = new Bundle();
		bundle.putString("productId", mProductId);
		launchForResult(PhoneNumberSearchActivity.class, GET_NUMBER, bundle);
	}
	
	/**
	 * Bundle.putSerializable needs a Serializable value, so a city list that is not an ArrayList
	 * is copied into one. The current city, address and package, any of which may be null, go
	 * along with the module id.
	 */
	private void selectBroadBand() { 
		
		Bundle bundle = new Bundle();
		List<Area> list = mResponse.getNetDetail().getCardOrderKeyValuelist();
		ArrayList<Area> cities;
		if (! ( list instanceof ArrayList<?>) ) {
			cities= new ArrayList<Area>();
			cities.addAll(list);
		}else
			cities = (ArrayList<Area>)list;
		bundle.putSerializable("cities", cities);
		bundle.putString("moduleId", mModuleId);
		bundle.putSerializable("city", mBroadbandCity);
		bundle.putSerializable("address", mBroadbandAddr);
		bundle.putSerializable("package", mBroadbandPkg);
		launchForResult(BroadbandSelectActivity.class, GET_BROADBAND, bundle);
	}
	
	/**
	 * The wrapper is built on first use and reused. Its name shows the monthly bill divided by
	 * 1000, so "58000" gives "58" and an unparsable bill gives 0. Each package type becomes a
	 * value whose id is its pkgId and whose label joins name, voice and flow. Without SIM package
	 * data the list stays empty.
	 */
	private void selectCardPackage() {
		if ( mCardPackageWrapper == null ) {
			mCardPackageWrapper = PropertyWrapper.buildWrapper();
			List<PropertyValue> valueList = mCardPackageWrapper.property.getPropertyValueList();
			
			SimDetail simDetail = mResponse.getSimDetail();
			if ( simDetail != null && simDetail.getBsuiPkg() != null ) {
				CF0024Response pkg = simDetail.getBsuiPkg();
				
				String monthBill = pkg.getPackageMonthBill();
				long money = 0;
				try {
					money = Long.parseLong(monthBill);
					money /= 1000;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				
				String propName = "套餐(月付" + money + ")";
				mCardPackageWrapper.property.setPropertyName(propName);
				
				List<PackageTypes> types = pkg.getPackageType();
				for ( PackageTypes t : types ) {
					PropertyValue value = new PropertyValue();
					value.setPropertyValueId(t.getPkgId());
					
					StringBuffer buf = new StringBuffer();
					buf.append(t.getPackageName() + ", ");
					buf.append("通话" + t.getPackageInlandVoice() + ", ");
					buf.append("流量" + t.getPackageInlandFlow());
					value.setPropertyValue(buf.toString());
					valueList.add(value);
				}
			}
		}
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("property", mCardPackageWrapper);
		launchForResult(PropertySelectActivity.class, GET_CARD_PACKAGE, bundle);
	}
	
	/**
	 * Returns false, after a toast, when a SKU property is unchosen or no SKU matched; the caller
	 * then removes the highlight. In the phone module the clicked option's id decides. "1" applies
	 * at once and clears package, cost and number. "2" opens ContractActivity with the SKU,
	 * product, module and developer ids plus the current choice. The contract module always opens
	 * it, and any other module just returns true.
	 */
	private boolean selectContractType(int index) {
		boolean result = false;
		
		if ( checkProperty() ) {
			if ( mSelectedSku == null ) {
				ToastUtil.show(getActivity(), "请先选择商品的属性信息");
			} else {
				Bundle bundle = new Bundle();
				if ( mModuleId.equals(Constants.ID_PHONE) ) {
					PropertyValue value = mContractTypeWrapper.property.getPropertyValueList().get(index);
					String id = value.getPropertyValueId();
					
					if ( id.equals("1") ) {
						mContractTypeWrapper.selectedId = id;
						mContractPackage = null;
						mLowCost = null;
						mPhoneNumberInfo = null;
						mNumberLayout.setVisibility(View.GONE);
						updateContractType();
					} else if ( id.equals("2") ) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("skuId", mSelectedSku.getSkuId());
						params.put("productId", mProductId);
						params.put("moduleId", mModuleId);
						params.put("developerId", mDeveloperId);
						bundle.putSerializable("params", params);
						bundle.putString("lowcost", mLowCost);
						bundle.putSerializable("package", mContractPackage);
						launchForResult(ContractActivity.class, GET_TYPE, bundle);
					}
				} else if ( mModuleId.equals(Constants.ID_CONTRACT) ) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("skuId", mSelectedSku.getSkuId());
					params.put("productId", mProductId);
					params.put("moduleId", mModuleId);
					params.put("developerId", mDeveloperId);
					bundle.putSerializable("params", params);
					bundle.putString("lowcost", mLowCost);
					bundle.putSerializable("package", mContractPackage);
					launchForResult(ContractActivity.class, GET_TYPE, bundle);
				}
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Stops at the first wrapper with no selection and toasts its property name; an empty property
	 * list passes.
	 */
	private boolean checkProperty() {
		boolean ok = false;
		
		for ( PropertyWrapper p : mPropertyWrapList ) {
			if ( p.selectedId == null ) {
				String name = p.property.getPropertyName();
				String text = String.format(getResources().getString(R.string.property_not_selected), name);
				showToast(text);
				return ok;
			}
		}
		ok = true;
		
		return ok;
	}
	
	/**
	 * Type "2" also needs a package returned from ContractActivity; a null type fails with its own
	 * toast.
	 */
	private boolean checkContractType() {
		boolean ok = false;
		
		if ( mContractTypeWrapper.selectedId == null ) {
			showToast("请选择方式");
		} else if ( mContractTypeWrapper.selectedId.equals("2") && mContractPackage == null ) {
			showToast("请选择合约");
		} else {
			ok = true;
		}
		
		return ok;
	}
	
	/**
	 * In the phone module, type "1" needs no number; every other case requires the number row's
	 * selection.
	 */
	private boolean checkNumber(boolean isPhone) {
		boolean ok = true;
		
		boolean needCheck = true;
		if ( isPhone ) {
			String contractTypeId = mContractTypeWrapper.selectedId;
			if ( contractTypeId != null && contractTypeId.equals("1") ) {
				needCheck = false;
			}
		}
		
		if ( needCheck ) {
			if ( mNumberWrapper.selectedId == null ) {
				showToast("请选择号码");
				ok = false;
			}
		}
		
		return ok;
	}
	
	/**
	 * Only the "none" level blocks an order; "few" passes.
	 */
	private boolean checkInventory() {
		int state = checkInventoryInner();
		boolean ok;
		if ( state == 0 ) {
			showToast("暂时无货，请选择其他商品");
			ok = false;
		} else {
			ok = true;
		}
		
		return ok;
	}
	
	// 0: none, 1: few (1..999), 2: plenty (more than 999)
	private int checkInventoryInner() {
		ProductDetail pd = mResponse.getProductDetail();
		String inventory = pd.getTotalInventory();
		if ( mSelectedSku != null ) {
			inventory = mSelectedSku.getInventory();
		}
		
		int count = 0;
		
		try {
			count = Integer.parseInt(inventory);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return count > 999 ? 2 : (count > 0 ? 1 : 0);
	}
	
	/**
	 * Used for the card module, where mContractPackage is set by updateCardPackage.
	 */
	private boolean checkPackage() {
		boolean ok;
		if ( mContractPackage == null ) {
			showToast("请选择套餐");
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}
	
	/**
	 * Passes once onGetBroadBand has stored a package.
	 */
	private boolean checkBroadbandPackage() {
		boolean ok;
		if ( mBroadbandPkg == null ) {
			showToast("请选择套餐");
			ok = false;
		} else {
			ok = true;
		}
		return ok;
	}
	/**
	 * Without an evaluation result nothing opens; the four counts go along as strings.
	 */
	private void launchEvaluate() {
		ProductDetail detail = mResponse.getProductDetail();
		if ( detail != null ) {
			EvaluateResult evaluateResult = detail.getEvaluateResult();
			if ( evaluateResult != null ) {
				Bundle bundle = new Bundle();
				bundle.putString("productId", mProductId);
				bundle.putString("evaluatecounts", evaluateResult.getEvaluateCount());
				bundle.putString("goodscounts", evaluateResult.getEvaluateNiceCount());
				bundle.putString("middlecounts", evaluateResult.getEvaluateNeutralCoun());
				bundle.putString("chacounts", evaluateResult.getEvaluateNegativeCoun());
				
				launch(EvaluateActivity.class, bundle);
			}
		}
	}
	
	/**
	 * Draws one option row from a wrapper's value list. convertView is ignored and each view is
	 * inflated anew, so the selected state is recomputed from selectedId on every redraw; that is
	 * why notifyDataSetChanged clears stale highlights.
	 */
	private class PropertyValueAdapter extends BaseAdapter {
		protected PropertyWrapper mPropertyWrapper;
		
		public PropertyValueAdapter(PropertyWrapper p) {
			mPropertyWrapper = p;
		}
		
		public PropertyWrapper getPropertyWrapper() {
			return mPropertyWrapper;
		}
		
		@Override
		public int getCount() {
			return mPropertyWrapper.property.getPropertyValueList().size();
		}

		@Override
		public PropertyValue getItem(int position) {
			return mPropertyWrapper.property.getPropertyValueList().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) mInflater.inflate(R.layout.goods_property_value, parent, false);
			tv.setPadding(tv.getPaddingRight(), tv.getPaddingTop(), tv.getTotalPaddingRight(), tv.getPaddingBottom());
			PropertyValue value = getItem(position);
			tv.setText(value.getPropertyValue());
			
			// Each value must carry a non-null id, since equals is called on it.
			if ( value.getPropertyValueId().equals(mPropertyWrapper.selectedId) ) {
				tv.setSelected(true);
			}
			
			return tv;
		}
	}
	
	/**
	 * Besides drawing, rendering the selected option changes fragment state. If "1" is selected,
	 * each redraw clears the package, cost and number and hides the number row. If another option
	 * is selected and a package exists, the label becomes the cost text plus the package name in
	 * corner brackets and the number row is shown.
	 */
	private class ContractTypePropertyValueAdapter extends PropertyValueAdapter {
		public ContractTypePropertyValueAdapter(PropertyWrapper p) {
			super(p);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) super.getView(position, convertView, parent);
			
			PropertyValue value = getItem(position);
			String id = value.getPropertyValueId();
			
			if ( id.equals(mPropertyWrapper.selectedId) ) {
				if ( id.equals("1") ) {
					tv.setText(value.getPropertyValue());
					mContractPackage = null;
					mLowCost = null;
					mPhoneNumberInfo = null;
					mNumberLayout.setVisibility(View.GONE);
				} else if ( mContractPackage != null ) {
					StringBuffer buffer = new StringBuffer();
					if ( mLowCost != null ) {
						buffer.append(mLowCost);
					}
					
					if ( mContractPackage.getPackageName() != null ) {
						buffer.append("【");
						buffer.append(mContractPackage.getPackageName());
						buffer.append("】");
					}
					
					String text = buffer.toString();
					tv.setText(text);
					mNumberLayout.setVisibility(View.VISIBLE);
				}
			}
			return tv;
		}
	}
	
	private interface OnSelectListener {
		void onSelect(View v, int index);
	}
	
	/**
	 * Bridges a PropertyView item click to an OnSelectListener. The order is: highlight the item,
	 * record its id as selectedId when needSelect is true (the default of the two-argument
	 * constructor), then call back. So the SKU callback already sees the new selection.
	 */
	private class PropertyClickListener implements FlowLayout.OnItemClickListener {
		private PropertyView mPropertyView;
		private boolean mNeedSelect = true;
		private OnSelectListener mOnSelectListener;
		
		public PropertyClickListener(PropertyView v, OnSelectListener l) {
			mPropertyView = v;
			mOnSelectListener = l;
		}
		
		public PropertyClickListener(PropertyView v, boolean needSelect, OnSelectListener l) {
			mPropertyView = v;
			mNeedSelect = needSelect;
			mOnSelectListener = l;
		}
		
		@Override
		public void onItemClick(View v, int index) {
			mPropertyView.selectProperty(index);
			PropertyValueAdapter adapter = (PropertyValueAdapter) mPropertyView.getAdapter();
			PropertyValue value = adapter.getItem(index);
			PropertyWrapper pw = adapter.getPropertyWrapper();
			
			if ( mNeedSelect ) {
				pw.selectedId = value.getPropertyValueId();;
			}
			
			if ( mOnSelectListener != null ) {
				mOnSelectListener.onSelect(v, index);
			}
		}
	}
	
	/**
	 * One PropertyView per SKU property, each with a new value adapter. Any click records the
	 * choice and reruns updateSkuByProperty.
	 */
	private class PropertyAdapter extends BaseAdapter {
		private List<PropertyWrapper> mPropertyList;
		
		public PropertyAdapter(List<PropertyWrapper> propertyList) {
			mPropertyList = propertyList;
		}

		@Override
		public int getCount() {
			return mPropertyList.size();
		}

		@Override
		public Object getItem(int position) {
			return mPropertyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PropertyView view = (PropertyView) mInflater.inflate(R.layout.property_view, parent, false);
			PropertyWrapper pw = (PropertyWrapper) getItem(position);
			
			view.setTitle(pw.property.getPropertyName());
			
			PropertyValueAdapter valueAdapter = new PropertyValueAdapter(pw);
			view.setAdapter(valueAdapter);
			PropertyClickListener listener = new PropertyClickListener(view, new OnSelectListener() {
				@Override
				public void onSelect(View v, int index) {
					updateSkuByProperty();
				}
			});
			
			view.setOnPropertyClickListener(listener);
			
			return view;
		}
	}

	/**
	 * Pages the product images. Each page's view is added to the container and returned as its
	 * key, which is why isViewFromObject compares by identity and destroyItem removes the same
	 * view.
	 */
	private class ImageAdapter extends PagerAdapter {
		private List<String> mImgUrlList;
		
		public ImageAdapter(List<String> list){
			mImgUrlList = list;
		}

		@Override
		public int getCount() {
			return mImgUrlList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {   
			View view = View.inflate(getActivity(), R.layout.product_image, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			AQuery aq = aQuery.recycle(view);
			// Loads the URL through AQuery bound to this page's view, with the default drawable as
			// fallback.
			aq.id(imageView).image(mImgUrlList.get(position),true,true,200, R.drawable.default_img, aq.getCachedImage(R.drawable.default_img), 0);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The full-screen viewer opens at the pager's current page rather than the
					// position this view was created for.
					int position = mImageGallery.getCurrentItem();
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putSerializable("imagelist", (ArrayList<String>) mImgUrlList);
					launch(ImageViewActivity.class, bundle);
				}
			});
			container.addView(view);
			return view;
		}
		 
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {  
		    container.removeView((View)object);
		} 
	}
	
	/**
	 * Snapshot of the current choices for ordering; fields the user never set stay null, and the
	 * IMEI text is read even though its row is hidden.
	 */
	public OrderData getOrderData() {
		OrderData data =  new OrderData();
		data.cf0011Response  = mResponse;
		data.sku = mSelectedSku;
		data.contactType = mContractTypeWrapper.selectedId;
		data.contactPackage = mContractPackage;
		data.number = mPhoneNumberInfo;
		data.buyInsurance = mInsuranceLayout.isSelected();
		TextView imeiTv = (TextView) mImeiLayout.findViewById(R.id.imei);
		data.imei = imeiTv.getText().toString();
		data.city = mBroadbandCity;
		data.address = mBroadbandAddr;	
		data.broadBandPkg = mBroadbandPkg;
		data.soldPrice = mSoldPrice;
		data.broadband = mBroadBand;
		return data;
	}
	
	/**
	 * Recycles convertView, so a gift row is inflated only when no view is offered.
	 */
	private class GiftAdapter extends BaseAdapter {
		private List<Gift> mGifts;
		
		public GiftAdapter(List<Gift> gifts) {
			mGifts = gifts;
		}
		
		@Override
		public int getCount() {
			return mGifts.size();
		}

		@Override
		public Object getItem(int position) {
			return mGifts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv;
			if ( convertView == null ) {
				LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				tv = (TextView) inflater.inflate(R.layout.gift_item, parent, false);
			} else {
				tv = (TextView) convertView;
			}
			
			Gift gift = (Gift) getItem(position);
			tv.setText(gift.getGiftDetail());
			
			return tv;
		}
	}
	
	private void showToast(String text) {
		ToastUtil.show(getActivity(), text);
	}

	public void gotoTop() {
		mView.smoothScrollTo(0, 0);
	}

	/** No goods to show: only the notice that says so. */
	public void setHasNoContent() {
		// Hides each direct child of the scroll view's single content child, then shows the
		// "nocontent" view, which must live inside that child.
		ViewGroup body = (ViewGroup) mView.getChildAt(0);
		for (int i = 0; i < body.getChildCount(); i++) {
			body.getChildAt(i).setVisibility(View.GONE);
		}
		body.findViewById(R.id.nocontent).setVisibility(View.VISIBLE);
		mView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Requests the first page of up to 10 reviews for mProductId. The first review fills the
	 * single-review block, and the link shows only when more than one came back. An empty or null
	 * list hides the block, and errors are ignored.
	 */
	private void initOneEvaluation(){
		JsonService jsonService = new JsonService(getActivity());
		cf0030Request = new CF0030Request();
		cf0030Request.setPageIndex(""+page);
		cf0030Request.setProductId(mProductId);
		cf0030Request.setPageCount(""+size);
		cf0030Request.setProductType("");
		jsonService.requestCF0030(getActivity(), cf0030Request, false, new CallBack<CF0030Response>() {
			@Override
			public void oncallback(CF0030Response cf0030Response) {
				List<Evaluate> evaluates =  cf0030Response.getEvaluates();
				if(evaluates!=null && !evaluates.isEmpty()){
					if(evaluates.size()>1){
						moreEvaluate.setVisibility(View.VISIBLE);
					}else{
						moreEvaluate.setVisibility(View.GONE);
					}
					Evaluate evaluate = evaluates.get(0);
					View contentView = oneEvaluate.findViewById(R.id.content);
					View timeView = oneEvaluate.findViewById(R.id.time);
					View rattingView = oneEvaluate.findViewById(R.id.ratting);
					View reply_layout = oneEvaluate.findViewById(R.id.reply_layout);
					View reply_content = oneEvaluate.findViewById(R.id.reply_content);
					View reply_name = oneEvaluate.findViewById(R.id.reply_name);
					((TextView)contentView).setText(evaluate.getEvaluateContent());
					((TextView)timeView).setText(evaluate.getEvalateTime());
					((RatingBar)rattingView).setRating(Float.valueOf(evaluate.getEvaluatesStar()));
					// the rating bar is display only
					((RatingBar)rattingView).setOnTouchListener(new OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
					// The reply block shows only when both reply text and replier name are
					// non-empty.
					if (StringUtils.isEmpty(evaluate.getReplyContent()) || StringUtils.isEmpty(evaluate.getReplyName())) {
						reply_layout.setVisibility(View.GONE);
					} else {
						reply_layout.setVisibility(View.VISIBLE);
						((TextView)reply_content).setText(evaluate.getReplyContent());
						((TextView)reply_name).setText(evaluate.getReplyName());
					}
				}else{
					oneEvaluate.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onErro(GXCHeader header) {
			}
		});
	}
	@Override
	public void onClickListener(View view, int position) {		
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// Reviews are fetched again each time the fragment resumes.
		initOneEvaluation();
	}
	
	// Checks everything the current module needs before an order can be placed
	public boolean checkOrder() {
		boolean ok = false;
		// Switching on a String throws NullPointerException if mModuleId is null. Checks run left
		// to right, and the first failure shows its toast and stops the rest. The card module
		// skips the inventory check. A module id not listed here passes.
		switch ( mModuleId ) {
			case Constants.ID_CONTRACT: {
				if ( checkInventory() && checkProperty() && checkContractType() && checkNumber(false) ) {
					// ok
				} else {
					return ok;
				}
				break;
			}
			case Constants.ID_PHONE: {
				if ( checkInventory() && checkProperty() && checkContractType() && checkNumber(true) ) {
					// ok
				} else {
					return ok;
				}
				break;
			}
			case Constants.ID_CARD: {
				if ( checkPackage() && checkNumber(false) ) {
					// ok
				} else {
					return ok;
				}
				break;
			}
			case Constants.ID_ACCESSORY: {
				if ( checkInventory() ) {
					// ok
				} else {
					return ok;
				}
				break;
			}
			case Constants.ID_BROADBAND: { // broadband
				if ( checkBroadbandPackage() ) {
					// ok
					
				} else {
					return ok;
				}
				break;
			}
			
		}
		
		return true;
	}
	
}
