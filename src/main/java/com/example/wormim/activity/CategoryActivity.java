/*
 * Shows a two-pane store browser: a category list and a paged, keyword-filtered product list for
 * the chosen category. Pull-to-refresh and load-more are supported. findViews asks for the
 * categories first. Both server replies come back through initDataOnSuccess and are told apart by
 * their JSON key. A "resultCode" reply fills the categories and requests the first category's
 * products. A "products" reply either replaces or extends the shared product list, as chosen by
 * the index field that the last trigger set.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.Constant;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.CategoryMode;
import com.example.wormim.model.result.ProductModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 分类导航
 */
public class CategoryActivity extends BaseActivity implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener{

	private ListView lv_category;
	private ListView lv_products;
	private EditText et_serch;
	private ViewAdapter<CategoryMode> mCategoryAdapter;
	private ViewAdapter<ProductModel> mProductsAdapter;
	private List<CategoryMode> mCategoryList = new ArrayList<CategoryMode>();
	private List<ProductModel> mProducesList = new ArrayList<ProductModel>();
	/**
	 * Row of the highlighted category; getView compares each position against it and row clicks
	 * change it.
	 */
	private int mCategorySelPosition = 0;
    private RefreshLayout sw_list;
    /**
     * Page of the latest product request: reset to 1 by every new query, raised by onLoad and
     * lowered again when a load-more fails.
     */
    private int pageNum = 1;
    private List<ProductModel> mTempProductList = new ArrayList<ProductModel>();
    private String category_id;
    /**
     * Id of the second category, recomputed whenever a category row is bound; it stays empty while
     * fewer than two categories exist, so product clicks then always open the detail screen.
     */
    private String techan_category_id = "";
    /**
     * Marks what started the latest product request: 2 means load-more, so the reply is appended;
     * 0 or 1 means the reply replaces the list.
     */
    private int index = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnSuccess(String result) {
		if(result != null){
			Log.i("zyy","CategoryActivity result=="+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject != null && jsonObject.has("resultCode")){
					// A new list object replaces the field, so flushCategoryView must hand it to
					// the adapter, which was built with the old one.
					mCategoryList = JSON.parseArray(jsonObject.getString("resultCode"), CategoryMode.class);
					flushCategoryView();
					if(mCategoryList != null){
						// The first category becomes the default, matching mCategorySelPosition's
						// initial 0.
						category_id = mCategoryList.get(0).getId();
						requestCategoryProduct(category_id,pageNum+"","");
					}
				}else if(jsonObject != null && jsonObject.has("products")){
					// Both indicators are stopped whichever gesture started the request.
					sw_list.setLoading(false);
					sw_list.setRefreshing(false);
					if(index == 2){
						mTempProductList = JSON.parseArray(jsonObject.getString("products"), ProductModel.class);
						mProducesList.addAll(mTempProductList);
					}else{
						// clear plus addAll keeps the very list instance the products adapter was
						// created with.
						mProducesList.clear();
						mTempProductList =  JSON.parseArray(jsonObject.getString("products"), ProductModel.class);
						mProducesList.addAll(mTempProductList);
					}
					flushView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void initDataOnStart() {
		
	}

	@Override
	protected void initDataOnFailure(String failure) {
		// a failed load-more gives its page number back; both indicators stop
		if(index == 2){
			pageNum--;
		}
		sw_list.setLoading(false);
		sw_list.setRefreshing(false);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_category, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("分类导航");
		requestCategory("1");
		
		et_serch = (EditText)findId(R.id.et_serch);
		
		et_serch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit restarts at page 1 in the current category and replaces the shown
				// products.
				index = 1;
				pageNum = 1;
				requestCategoryProduct(category_id,"1",s.toString());
			}
		});

		sw_list =  (RefreshLayout) findId(R.id.sw_list);
        sw_list.setOnRefreshListener(this);
        sw_list.setOnLoadListener(this);
        sw_list.setColorSchemeResources(Constant.PULL_COLORS);
		
		lv_category = (ListView)findId(R.id.lv_category);
		mCategoryAdapter = new ViewAdapter<CategoryMode>(mContext, mCategoryList,R.layout.item_category_type) {
			
			@Override
			public void convert(BaseViewHolder viewHolder, CategoryMode model) {
			}
			
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				techan_category_id = mCategoryList.size() > 1 ? mCategoryList.get(1).getId() : "";
				if(convertView == null){
					convertView = mInflater.inflate(R.layout.item_category_type, null);
				}
				TextView tv_category_title = (TextView)convertView.findViewById(R.id.tv_category_title);
				tv_category_title.setText(mCategoryList.get(position).getName());
				// Only the row at mCategorySelPosition is marked selected; any other recycled row
				// is explicitly unselected.
				if(position == mCategorySelPosition){
					tv_category_title.setSelected(true);
				}else{
					tv_category_title.setSelected(false);
				}
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The click moves the highlight, redraws the rows and restarts paging,
						// keeping the current search text.
						mCategorySelPosition  = position;
						category_id = mCategoryList.get(position).getId();
						notifyDataSetChanged();
						index = 0;
						pageNum = 1;
						requestCategoryProduct(category_id,"1",et_serch.getText().toString());
					}
				});
				return convertView;
			}
		};
		lv_category.setAdapter(mCategoryAdapter);
		
		lv_products = (ListView)findId(R.id.lv_products);
		mProductsAdapter  = new ViewAdapter<ProductModel>(this, mProducesList, R.layout.item_category_product) {
			
			@Override
			public void convert(BaseViewHolder viewHolder, final ProductModel model) {
				viewHolder.setText(R.id.tv_product_title, model.getTitle());
				viewHolder.setImageUrl(R.id.iv_product, model.getPic());
				viewHolder.getConvertView().setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// 特产分类只浏览图片，其他分类进入商品详情
						if(techan_category_id.equals(category_id)){
							ArrayList<String> tempList = new ArrayList<String>();
							// The product's relative picture path is prefixed with jsonImgUrl and
							// shown alone, starting at index 0.
							String url = HttpConstant.jsonImgUrl+model.getPic();
							tempList.add(url);
							imageBrower(0, tempList);
						}else{	
							Intent intent = new Intent();
							intent.putExtra("product_id", model.getId());
							intent.setClass(mContext,ProductDetailActivity.class);
							startActivity(intent);
						}
					}
				});
			}
		};
		lv_products.setAdapter(mProductsAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
	
	private void flushCategoryView(){
		mCategoryAdapter.setData(mCategoryList);
		mCategoryAdapter.notifyDataSetChanged();
	}
	
	private void flushView(){
		mProductsAdapter.setData(mProducesList);
		mProductsAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 请求商品所有类型
	 */
	private void requestCategory(String pageNumber){
		// The category reply does not read index, but leaving it at 1 makes the first products
		// reply replace the list.
		index = 1;
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.STORE_CATEGORY,new String[]{"token","pageSize","pageNumber"},new String[]{BaseApplication.token,Constant.PAGE_SIZE,pageNumber});
		}else{
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	/**
	 * 请求分类下的商品
	 */
	private void requestCategoryProduct(String categoryId,String pageNumber,String keyword){
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.STORE_CATEGORY_PRODUCT,new String[]{"token","categoryId","pageSize","pageNumber","keywords"},new String[]{BaseApplication.token,categoryId,Constant.PAGE_SIZE,pageNumber,keyword});
		}else{
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}

	@Override
	public void onLoad() {
		// The page is advanced before the request; initDataOnFailure steps it back if the request
		// fails.
		index = 2;
		pageNum++;
		requestCategoryProduct(category_id,pageNum+"",et_serch.getText().toString());
	}

	@Override
	public void onRefresh() {
		index = 1;
		pageNum = 1;
		requestCategoryProduct(category_id,pageNum+"",et_serch.getText().toString());
	}
	
    /**
     * Opens ImagePagerActivity with the URL list and the index of the image to show first.
     */
    protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}
}
