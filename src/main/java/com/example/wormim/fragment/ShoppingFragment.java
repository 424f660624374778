/*
 * Shows a shop home page: it posts a request for index data, parses the JSON reply into banner
 * pictures, products and recommended categories, then fills a swiping banner with dot indicators,
 * a product grid and seven category tiles. findViews wires the views and adapters that flushView
 * later writes into, so a reply must be handled only after findViews has run. Tapping a category
 * tile opens a goods list for that tile's category id, tapping a product opens its detail page,
 * and the category icon opens the full category screen. The gesture callbacks the fragment
 * registers for the banner all return false or do nothing.
 */
package com.example.wormim.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.activity.CategoryActivity;
import com.example.wormim.activity.GoodListActivity;
import com.example.wormim.activity.ProductDetailActivity;
import com.example.wormim.activity.StoreActivity;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.adapter.ViewPagerAdapter;
import com.example.wormim.base.BaseFragment;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.CityModel;
import com.example.wormim.model.result.CategoryMode;
import com.example.wormim.model.result.FocusPictureModel;
import com.example.wormim.model.result.ProductModel;
import com.example.wormim.model.result.ShopIndexModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.InsideViewPager;
import com.example.wormim.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class ShoppingFragment extends BaseFragment implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private View rootView;
	private RelativeLayout shopping_head_rlyt;
	public PopupWindow sort_popupWindow;
	private LinearLayout serchLayout;
	private View serch_popView;
	private ViewAdapter<CityModel> cityAdapter;
	/**
	 * Created with this fragment as its listener, so every banner touch passes through the empty
	 * gesture callbacks below.
	 */
	GestureDetector mGestureDetector = new GestureDetector(this);
	private StoreActivity mActivity;
	private ViewPagerAdapter viewPagerAdapter;
	private InsideViewPager mViewPager;
	/**
	 * Filled by flushView with one ImageView per banner picture; the pager adapter shows this list
	 * and the page listener uses its size for the modulo.
	 */
	private List<ImageView> images = new ArrayList<ImageView>();
	private ArrayList<View> dots = new ArrayList<View>();
	/**
	 * Five dot views exist in the layout, which caps the banner at five pictures.
	 */
	private int[] dotIds = { R.id.dot_0, R.id.dot_1, R.id.dot_2, R.id.dot_3,
			R.id.dot_4 };
	private int index;
	private int size = 5;
	/**
	 * Index of the banner picture now shown, kept as position modulo the picture count and reset
	 * to 0 on the adapter's last page.
	 */
	private int currrntItem;
	private NoScrollGridView gv_products;
	private ViewAdapter<ProductModel> mStoreProductAdapter;
	/** 获取最新首页数据 */
	private ShopIndexModel mStoreIndexModel;
	private List<ProductModel> mStoreProducts = new ArrayList<ProductModel>();
	private List<FocusPictureModel> mFocusPictures = new ArrayList<FocusPictureModel>();
	private List<CategoryMode> mCategoryList = new ArrayList<CategoryMode>();
	// 分类
	private LinearLayout ll_category0;
	private ImageView iv_category1, iv_category2, iv_category3, iv_category4,
			iv_category5, iv_category6;
	private List<ImageView> categoryList;
	// 城市
	List<CityModel> mCitys = new ArrayList<CityModel>();
	/**
	 * Holds the path of the picture being loaded in flushView's loop; the full URL is built by
	 * prefixing HttpConstant.jsonImgUrl.
	 */
	private String picUrl;

	@Override
	protected void initDataOnSuccess(String result) {
		// A null reply is ignored, and a parse or display error is caught and printed, so in both
		// cases the screen keeps whatever it showed before.
		if (result != null) {
			Log.i("dev", "ShoppingFragment result==" + result);
			try {
				mStoreIndexModel = JSON.parseObject(result, ShopIndexModel.class);
				if (mStoreIndexModel!=null) {
					mFocusPictures = mStoreIndexModel.getFocusPictures();
					mStoreProducts = mStoreIndexModel.getProducts();
					mCategoryList = mStoreIndexModel.getProduct_tuijian();
					flushView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Copies the parsed lists into the views: the banner pager and its dots first, then the
	 * product grid, then the category images.
	 */
	private void flushView() {
		// Each banner picture takes the dot with the same index from dotIds, so at most five
		// pictures are shown.
		for (int i = 0; i < mFocusPictures.size() && i < dotIds.length; i++) {
			// 创建imgagView添加到images中
			ImageView imageView = new ImageView(mActivity);
			if (mFocusPictures!=null) {
				picUrl = mFocusPictures.get(i).getPic();
			}
			mBitmapUtils.display(imageView, HttpConstant.jsonImgUrl + picUrl);
			imageView
					.setLayoutParams(new LinearLayout.LayoutParams(
							android.view.ViewGroup.LayoutParams.MATCH_PARENT,
							android.view.ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			images.add(imageView);

			// Only the dot with this picture's index is made visible and stored, so dots and
			// images stay the same length and line up by index.
			View dotsview = rootView.findViewById(this.dotIds[i]);
			dotsview.setVisibility(View.VISIBLE);
			dots.add(dotsview);
		}
		// The pager adapter is created on the first refresh only; later refreshes hand it the list
		// and ask it to redraw.
		if (viewPagerAdapter == null) {
			viewPagerAdapter = new ViewPagerAdapter(mActivity, images);
			mViewPager.setAdapter(viewPagerAdapter);
		} else {
			viewPagerAdapter.setData(images);
			viewPagerAdapter.notifyDataSetChanged();
		}
		// Replaces the grid adapter's list with the parsed products and redraws the grid.
		mStoreProductAdapter.setData(mStoreProducts);
		mStoreProductAdapter.notifyDataSetChanged();
		// 分类图片
		mBitmapUtils.display(ll_category0, HttpConstant.jsonImgUrl
				+ mCategoryList.get(0).getPic());
		// Category 0 is drawn into ll_category0 and category i into categoryList entry i-1; with
		// four categories, ll_category0 gets 0 and iv_category1 to iv_category3 get 1 to 3.
		for (int i = 1; i < mCategoryList.size(); i++) {
			mBitmapUtils.display(categoryList.get(i-1), HttpConstant.jsonImgUrl
					+ mCategoryList.get(i).getPic());
		}
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		// The failure text from the base class is shown as a toast.
		UiUtils.showToast(mActivity, failure);
	}

	@Override
	protected View setContentView() {
		// The cast means this fragment can only be hosted by StoreActivity.
		mActivity = (StoreActivity) getActivity();
		return mInflater.inflate(R.layout.fragment_shopping, null);
	}

	@Override
	protected void findViews(View rootView) {
		// Kept so flushView can look up the dot views after the reply arrives.
		this.rootView = rootView;
		hideHeadView();
		shopping_head_rlyt = (RelativeLayout) rootView
				.findViewById(R.id.shopping_head_rlyt);
		// The header bar height is one tenth of the base class's height value.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT, height / 10);
		shopping_head_rlyt.setLayoutParams(lp);
		ScrollView shopping_scrollview = (ScrollView) rootView
				.findViewById(R.id.shopping_scrollview);
		shopping_scrollview.smoothScrollTo(0, 20);

		// 左上返回键
		TextView tv_left_tv = (TextView) rootView.findViewById(R.id.tv_left_tv);
		tv_left_tv.setOnClickListener(this);
		// 主标题
		TextView base_header_main_tv = (TextView) rootView
				.findViewById(R.id.base_header_main_tv);
		// 分类
		ImageView iv_category_icon = (ImageView) rootView
				.findViewById(R.id.iv_category_icon);
		// 城市
		ImageView iv_city_icon = (ImageView) rootView
				.findViewById(R.id.iv_city_icon);

		base_header_main_tv.setText("特价商城");
		iv_category_icon.setOnClickListener(this);
		iv_city_icon.setOnClickListener(this);
		// The city icon is registered for clicks but hidden, and onClick has no case for it.
		iv_city_icon.setVisibility(View.GONE);
		// Starts loading the first page of index data.
		requestIndexData("1");
		// 搜索Pop
		serchLayout = new LinearLayout(getActivity());
		serch_popView = mInflater.inflate(R.layout.pop_serch_city, null);
		GridView gv_city = (GridView) serch_popView.findViewById(R.id.gv_city);
		// Binds each city's name into a grid cell; the list it shows is mCitys, which initCityData
		// fills.
		cityAdapter = new ViewAdapter<CityModel>(getActivity(), mCitys,
				R.layout.grid_city_item) {

			@Override
			public void convert(BaseViewHolder viewHolder, CityModel model) {
				viewHolder.setText(R.id.tv_city_name, model.getCity_name());
			}
		};
		gv_city.setAdapter(cityAdapter);
		serchLayout.addView(serch_popView);

		// Bitmaputils默认图片
		mBitmapUtils.configDefaultLoadFailedImage(R.drawable.ic_launcher);
		mBitmapUtils.configDefaultLoadingImage(R.drawable.ic_launcher);
		// 商品分类滚动条
		ll_category0 = (LinearLayout) rootView
				.findViewById(R.id.ll_category0);
		iv_category1 = (ImageView) rootView
				.findViewById(R.id.iv_category1);
		iv_category2 = (ImageView) rootView
				.findViewById(R.id.iv_category2);
		iv_category3 = (ImageView) rootView
				.findViewById(R.id.iv_category3);
		iv_category4 = (ImageView) rootView
				.findViewById(R.id.iv_category4);
		iv_category5 = (ImageView) rootView
				.findViewById(R.id.iv_category5);
		iv_category6 = (ImageView) rootView
				.findViewById(R.id.iv_category6);

		// All seven tiles route into onClick, which picks the category by the tile's view id.
		ll_category0.setOnClickListener(this);
		iv_category1.setOnClickListener(this);
		iv_category2.setOnClickListener(this);
		iv_category3.setOnClickListener(this);
		iv_category4.setOnClickListener(this);
		iv_category5.setOnClickListener(this);
		iv_category6.setOnClickListener(this);
		// Order matters: flushView fills entry i-1 from category i, so this list must follow
		// iv_category1 to iv_category6.
		categoryList = new ArrayList<ImageView>();
		categoryList.add(iv_category1);
		categoryList.add(iv_category2);
		categoryList.add(iv_category3);
		categoryList.add(iv_category4);
		categoryList.add(iv_category5);
		categoryList.add(iv_category6);

		// gridView
		gv_products = (NoScrollGridView) rootView
				.findViewById(R.id.gv_products);
		// Starts on the empty mStoreProducts list; flushView later swaps in the parsed products
		// with setData.
		mStoreProductAdapter = new ViewAdapter<ProductModel>(mActivity,
				mStoreProducts, R.layout.item_gv_shop_product) {

			@Override
			public void convert(BaseViewHolder viewHolder,
					final ProductModel model) {
				Logs.i(model.getPic());
				viewHolder.setImageUrl(R.id.iv_product_img, model.getPic());
				viewHolder.setText(R.id.tv_prouct_price, model.getTitle());
				// A new listener is set on each bind and captures this model, so a reused cell
				// opens the product it now shows.
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent=new Intent();
						intent.putExtra("product_id", model.getId());
						intent.setClass(mContext, ProductDetailActivity.class);
						startActivity(intent);
					}
				});
			}
		};
		gv_products.setAdapter(mStoreProductAdapter);

		mViewPager = (InsideViewPager) rootView.findViewById(R.id.vp_banner);
		// Returns the detector's result; since onDown and the other callbacks return false, the
		// pager still gets the touch and swipes as usual.
		mViewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return mGestureDetector.onTouchEvent(event);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// 被调用时的页码
			@Override
			public void onPageSelected(int position) {
				// The adapter's last page is the wrap point: the dots are left as they are and
				// currrntItem goes back to 0. Otherwise dot i is highlighted when i equals
				// position modulo the picture count; with 3 pictures, position 4 highlights dot 1.
				if (position != viewPagerAdapter.getCount() - 1) {
					for (int i = 0; i < images.size(); i++) { // 遍历得到的dot集合
						// 如果当前页的值等于dot（小球）的位置，那么背景颜色改变
						if (i == position % images.size()
								&& dots.size() > 1) {
							dots.get(i)
									.setBackgroundResource(
											R.drawable.homefrg_dot_icon_focused);
						} // 其他的dot恢复原来的颜色
						else if (dots.size() > 1) {
							dots.get(i)
									.setBackgroundResource(
											R.drawable.homefrgdot_icon_normal);
						}
					}
					currrntItem = position % images.size();
				}
				// 到了最后一页，开始新的一轮
				else {
					currrntItem = 0;
				}
			}

			// 正在被滑动时被调用
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			// 滚动状态发生改变被调用
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Appends ten placeholder cities named "城市0" to "城市9" to mCitys, the list behind cityAdapter;
	 * each call appends ten more.
	 */
	private void initCityData() {
		for (int j = 0; j < 10; j++) {
			CityModel cityModel = new CityModel();
			cityModel.setCity_name("城市" + j);
			mCitys.add(cityModel);
		}
	}

	/**
	 * Returning false here keeps the touch listener from consuming the banner's down event.
	 */
	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; a case that does not start an activity leaves it unused.
		Intent intent=new Intent();
		switch (v.getId()) {
		// 图片1
		case R.id.ll_category0:
			// Each tile opens a goods list only if a category exists at its index (tile k uses
			// index k), so tiles beyond the reply's list do nothing.
			if (mCategoryList.size() > 0 && mCategoryList.get(0)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(0).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			break;
		// 图片2
		case R.id.iv_category1:
			if (mCategoryList.size() > 1 && mCategoryList.get(1)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(1).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;
		// 图片3
		case R.id.iv_category2:
			if (mCategoryList.size() > 2 && mCategoryList.get(2)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(2).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;
		// 图片4
		case R.id.iv_category3:
			if (mCategoryList.size() > 3 && mCategoryList.get(3)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(3).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;

		case R.id.iv_category4:
			if (mCategoryList.size() > 4 && mCategoryList.get(4)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(4).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;

		case R.id.iv_category5:
			if (mCategoryList.size() > 5 && mCategoryList.get(5)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(5).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;

		case R.id.iv_category6:
			if (mCategoryList.size() > 6 && mCategoryList.get(6)!=null) {
				intent.putExtra("categoryId", mCategoryList.get(6).getId());
				intent.setClass(mActivity, GoodListActivity.class);
				startActivity(intent);
			}
			
			break;
			// 返回键
		case R.id.tv_left_tv:
			// Closes the host activity rather than popping a fragment.
			getActivity().finish();
			break;
			// 分类

		case R.id.iv_category_icon:
			intent.setClass(mActivity, CategoryActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Creates the full-screen city popup once and reuses it, showing it below the given view.
	 */
	private void showSerchCity(View v) {
		if (sort_popupWindow == null) {
			sort_popupWindow = new PopupWindow(serchLayout,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		}
		sort_popupWindow.setFocusable(true);
		sort_popupWindow.setOutsideTouchable(true);
		// A background drawable is needed for outside touches and the back key to dismiss a
		// PopupWindow on older Android releases.
		sort_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		sort_popupWindow.showAsDropDown(v);

	}
	
	/**
	 * The key and value arrays are paired by position, so source, pageSize and pageNumber must
	 * keep the same order in both. With no network only a toast is shown and no request is made,
	 * so initDataOnSuccess is not called.
	 */
	private void requestIndexData(String pageNumber) {
		if (NetWorkUtil.isNetworkAvailable(mActivity)) {
			initDataPost(HttpConstant.STORE_INDEX, new String[] { "source",
					"pageSize", "pageNumber" }, new String[] { Constant.SOURCE_ANDROID,
					Constant.PAGE_SIZE, pageNumber });
		} else {
			UiUtils.showToast(mActivity,
					getResources().getString(R.string.net_error));
		}

	}

}
