/*
 * Shows one product fetched by the id passed in the intent extra product_id, and routes taps on
 * its image, comment count and two buttons to other screens. findViews starts the request, the
 * reply is parsed in initDataOnSuccess into mProduct, and flushView paints it. onClick ignores
 * every tap until mProduct is set, then hands the loaded product to the next screen as a
 * serializable extra.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.R;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.result.ProductDetailModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 商品详情页面
 */
public class ProductDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private String product_id;
	private ProductDetailModel mProduct;

	private ImageView iv_product_detail_img;
	private TextView tv_product_name, tv_product_price, tv_product_comment,tv_product_content;
	@Override
	protected void initDataOnSuccess(String result) {
		if (result != null) {
			Log.i("AppLog", "ProductDetailActivity result==" + result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only a reply with a resultCode key is used, and that value is parsed again with
				// fastjson into the model. Any other reply, or any exception, leaves mProduct and
				// the views unchanged apart from a printed stack trace.
				if (jsonObject.has("resultCode")) {
					mProduct = JSON.parseObject(
							jsonObject.getString("resultCode"),
							ProductDetailModel.class);
					flushView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void flushView() {
		tv_product_name.setText(mProduct.getTitle());
		tv_product_price.setText("价格: " + mProduct.getPrice());
		tv_product_comment.setText("累计评价: " + mProduct.getComment());
		// The image address is jsonImgUrl with the product's pic appended as is, the same string
		// the image viewer gets in onClick.
		mBitmapUtils.display(
				iv_product_detail_img,
				HttpConstant.jsonImgUrl + mProduct.getPic());
		tv_product_content.setText(mProduct.getContent());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initDataOnStart() {

	}

	@Override
	protected void initDataOnFailure(String failure) {
		UiUtils.showToast(this, failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_product_detail, null);
	}

	@Override
	protected void findViews() {
		// Starts the detail request; its reply is drawn into the views assigned below.
		initData();
		mMainTv.setText("产品详情");
		iv_product_detail_img = (ImageView) findId(R.id.iv_product_detail_imgs);
		tv_product_name = (TextView) findId(R.id.tv_product_name);
		tv_product_price = (TextView) findId(R.id.tv_product_price);
		tv_product_comment = (TextView) findId(R.id.tv_product_comment);
		Button bt_add_cart = (Button) findId(R.id.bt_add_cart);
		Button bt_go_buy = (Button) findId(R.id.bt_go_buy);
		tv_product_content = (TextView) findId(R.id.tv_product_content);
		
		iv_product_detail_img.setOnClickListener(this);
		bt_add_cart.setOnClickListener(this);
		bt_go_buy.setOnClickListener(this);
		tv_product_comment.setOnClickListener(this);
	}

	private void initData() {
		product_id = getIntent().getStringExtra("product_id");
		requestProductDetail(product_id);
	}

	@Override
	public void onClick(View v) {
		// nothing to show, comment on or buy until the detail has come
		if (mProduct == null) {
			return;
		}
		// Every branch except the image viewer passes this bundle on, so the comment, cart and
		// order screens all receive the full product under the key product.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", mProduct);
		intent.putExtras(bundle);
		switch (v.getId()) {
		case R.id.iv_product_detail_imgs:
			// The viewer gets a one-element list and opens at position 0.
			ArrayList<String> tempList = new ArrayList<String>();
			ArrayList<String> titleList = new ArrayList<String>();
			String url =HttpConstant.jsonImgUrl	+mProduct.getPic();
			tempList.add(url);
			String name = mProduct.getTitle();
			titleList.add(name);
			imageBrower(0, tempList,titleList);
			break;
		case R.id.tv_product_comment:
			intent.setClass(this, PublishListActivity.class);
			// The comment list also gets the id as a plain string extra under productId.
			intent.putExtra("productId", mProduct.getId());
			startActivity(intent);
			break;
		case R.id.bt_add_cart:
			intent.setClass(mContext, CartActivity.class);
			startActivity(intent);
			break;
		case R.id.bt_go_buy:
			intent.setClass(mContext, CreateOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	protected void imageBrower(int position, ArrayList<String> urls,ArrayList<String> titles) {
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

	/**
	 * Sends the id as given; with no network only a toast appears, and mProduct stays null, so
	 * taps keep being ignored.
	 */
	private void requestProductDetail(String id) {
		if (NetWorkUtil.isNetworkAvailable(this)) {
			initDataGet(HttpConstant.STORE_PRODUCT_DETALI,
					new String[] { "id" }, new String[] { id });
		} else {
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
}
