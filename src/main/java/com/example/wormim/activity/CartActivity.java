/*
 * Keeps a shopping cart stored as a JSON array under the preference key "Carts". findViews loads
 * it, merges in the product passed in the "product" extra (raising its quantity or appending a new
 * CartModel), saves, and builds the list. tempCarts starts as a copy of every item and is the set
 * that is priced in the totals, removed by the header delete icon and passed to
 * CreateOrderActivity. Every quantity change or deletion saves the whole cart and refreshes the
 * views through flushView.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.CartModel;
import com.example.wormim.model.result.ProductDetailModel;
import com.example.wormim.utils.Logs;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.utils.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CartActivity<V> extends BaseActivity implements OnClickListener{
	private TextView tv_good_all_num,tv_good_sel_num,tv_product_totle_price,tv_order_price;
	private ListView lv_cart_list;
	private ProductDetailModel mProduct;
	/**
	 * All cart items in stored order; the adapter is given this same list.
	 */
	private List<CartModel> mCarts = new ArrayList<CartModel>();
	private ViewAdapter<CartModel> adapter;
	/**
	 * Becomes true once the incoming product matches an existing entry, so no duplicate entry is
	 * appended.
	 */
	private boolean hasAdd= false;
	/**
	 * Holds the same CartModel objects as mCarts, so quantity changes show in both lists and
	 * removal by reference works.
	 */
	private List<CartModel> tempCarts= new ArrayList<CartModel>();
	
	@Override
	protected void initDataOnSuccess(String json) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// the product was added when the screen was first made
			getIntent().removeExtra("product");
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String error) {

	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_cart, null);
	}

	@Override
	protected void findViews() {
		String cartStr = PreferencesUtils.getString(mContext, "Carts", null);
		if(!UiUtils.isEmptyStr(cartStr)){
			// When nothing is stored yet, the cart stays as the empty list created above.
			mCarts= JSON.parseArray(cartStr, CartModel.class);
		}
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			mProduct = (ProductDetailModel) bundle.getSerializable("product");
		}
		if (mProduct!=null) {
			// The loop does not break, so every entry with a matching id is incremented.
			for(int i = 0;i<mCarts.size();i++){
				if(mProduct.getId().equals(mCarts.get(i).getId())){
					hasAdd = true;
					int num = mCarts.get(i).getNum();
					mCarts.get(i).setNum(num+1);
					// For example, price "12.5" and num 2 give quantity 3 and a total of "37.50".
					// Locale.US keeps the decimal point a dot so that parseDouble can read the
					// value later.
					double price = Double.parseDouble(mProduct.getPrice());
					double totlePrice = price*(num+1);
					mCarts.get(i).setTotolPrice(String.format(Locale.US, "%.2f", totlePrice));
				}
			}
			if(!hasAdd){
				Log.i("zyy", "no  has ");
				CartModel model = new CartModel();
				model.setId(mProduct.getId());
				model.setProduct(mProduct);
				model.setNum(1);
				// A new item's total is the product's price string exactly as received.
				model.setTotolPrice(mProduct.getPrice());
				mCarts.add(model);
			}
			// Saved before the views are built, so the stored cart already includes this addition.
			SaveCartData();
		}
		// Every item starts out selected, so the first totals cover the whole cart.
		for(int i = 0;i<mCarts.size();i++){
			tempCarts.add(mCarts.get(i));
		}
		
				
		mMainTv.setText("购物车");
		base_header_right_iv.setVisibility(View.VISIBLE);
		base_header_right_iv.setImageResource(R.drawable.cart_del);
		
		//商品总数
		tv_good_all_num = (TextView) findId(R.id.tv_good_all_num);
		if (mCarts!=null) {
			tv_good_all_num.setText(mCarts.size()+"");
		}
		//选中商品数
		tv_good_sel_num = (TextView) findId(R.id.tv_good_sel_num);
		//结算
		Button bt_submit = (Button) findId(R.id.bt_submit);
		bt_submit.setOnClickListener(this);
		base_header_right_iv.setOnClickListener(this);
		//商品合计
		tv_product_totle_price = (TextView) findId(R.id.tv_product_totle_price);
		//应付款总额
		tv_order_price = (TextView) findId(R.id.tv_order_price);
		// Must run after tv_good_sel_num and both price labels are found, because it writes to all
		// three.
		setOrderPriceText();
		//列表
		lv_cart_list=(ListView) findId(R.id.lv_cart_list);
		adapter = new ViewAdapter<CartModel>(mContext, mCarts, R.layout.item_cart_item) {

			@Override
			public void convert(BaseViewHolder viewHolder, final CartModel model) {
				viewHolder.setText(R.id.tv_product_name, model.getProduct().getTitle());
				viewHolder.setText(R.id.tv_product_price, model.getTotolPrice());
				viewHolder.setText(R.id.tv_product_num, model.getNum()+"");
				Logs.i("......."+model.getProduct().getPic());
				mBitmapUtils.display(viewHolder.getView(R.id.iv_product_detail_img), HttpConstant.jsonImgUrl+model.getProduct().getPic());
				
				viewHolder.getView(R.id.iv_product_del).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChangeProductNum(model,-1);
					}
				});
				viewHolder.getView(R.id.iv_product_add).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ChangeProductNum(model,+1);
					}
				});
				final ImageView iv_item_sel = (ImageView) viewHolder.getView(R.id.iv_item_sel);
				// The image's selected flag is false for items counted in tempCarts and true for
				// excluded ones; the click handler below keeps the same mapping.
				if(tempCarts.contains(model)){
					iv_item_sel.setSelected(false);
				}else{
					iv_item_sel.setSelected(true);
				}
				
				iv_item_sel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(tempCarts.contains(model)){
							tempCarts.remove(model);
							iv_item_sel.setSelected(true);
						}else{
							tempCarts.add(model);
							iv_item_sel.setSelected(false);
						}
						// The totals are recomputed from tempCarts after every toggle.
						setOrderPriceText();
					}
				});
			}
		};
		lv_cart_list.setAdapter(adapter);
	}
	
	private void ChangeProductNum(CartModel model, int i){
		int num = model.getNum();
		// A decrease is ignored at quantity 1, so quantity never drops below 1 here. For example,
		// num 3 with i = -1 gives 2 and a total of price×2, while num 1 with i = -1 changes
		// nothing.
		if(num >1 || i>=0){
			model.setNum(num+i);
			double price = Double.parseDouble(model.getProduct().getPrice());
			double totlePrice = price*(num+i);
			model.setTotolPrice(String.format(Locale.US, "%.2f", totlePrice));
			SaveCartData();
			flushView();
		}
	}
	
	private void SaveCartData(){
		// The whole list is serialized on every change, overwriting the previous copy.
		PreferencesUtils.writeString(mContext, "Carts", JSON.toJSONString(mCarts));
	}
	
	private void flushView(){
		if (mCarts!=null) {
			tv_good_all_num.setText(mCarts.size()+"");
		}
		adapter.setData(mCarts);
		adapter.notifyDataSetChanged();
		setOrderPriceText();
	}
	
	private void setOrderPriceText(){
		
		double orderPrice = 0;
		// Sums the stored total strings of the selected items, for example "37.50" + "8.00" =
		// 45.50. Both price labels show the same sum.
		for(int i=0;i<tempCarts.size();i++){
			String totolPrice = tempCarts.get(i).getTotolPrice();
			orderPrice = orderPrice+Double.parseDouble(totolPrice);
		}
		tv_product_totle_price.setText(String.format(Locale.US, "%.2f", orderPrice));
		tv_order_price.setText(String.format(Locale.US, "%.2f", orderPrice));
		tv_good_sel_num.setText(tempCarts.size()+"");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.base_header_right_iv:
			// Removes each selected item from the cart, then empties the selection. Since every
			// item starts selected, tapping this right away empties the cart.
			for(int i=0;i<tempCarts.size();i++){
				mCarts.remove(tempCarts.get(i));
			}
			tempCarts.clear();
			SaveCartData();
			flushView();

			break;
		case R.id.bt_submit:
			if(tempCarts.size()< 1){
				UiUtils.showToast(mContext, "请至少选择一件商品");
			}else{
				intent.setClass(mContext, CreateOrderActivity.class);
				Bundle bundle = new Bundle();
				// tempCarts is declared as an ArrayList, which is Serializable. It travels under
				// the key "Carts" inside the "cartBundle" bundle.
				bundle.putSerializable("Carts",(Serializable) tempCarts);
				intent.putExtra("cartBundle", bundle);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
}
