/*
 * Confirms an order and pays for it through the Alipay SDK. findViews builds the cart list from
 * either a "cartBundle" of carts or a single "product" extra, and sums the total. The pay button
 * posts the order. A reply with an orderId triggers the Alipay request. That reply's "resultCode"
 * goes to mHandler as RQF_CREATE, which stores it in info and calls pay. pay runs the SDK on a
 * worker thread and posts RQF_PAY back, and the handler then opens the success or failure screen.
 * The delivery address is read from BaseApplication.addressStr on each resume.
 */
package com.example.wormim.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.example.wormim.R;
import com.example.wormim.adapter.ViewAdapter;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.base.BaseActivity;
import com.example.wormim.base.BaseViewHolder;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.model.CartModel;
import com.example.wormim.model.result.AddressModel;
import com.example.wormim.model.result.ProductDetailModel;
import com.example.wormim.utils.NetWorkUtil;
import com.example.wormim.utils.UiUtils;
import com.example.wormim.view.NoScrollListView;
import com.example.wormin.aliyay.Result;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 确定订单
 */
public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * What codes for mHandler: RQF_PAY carries the SDK's pay result, RQF_CREATE the server's
	 * payment string.
	 */
	private static final int RQF_PAY = 1;
	private static final int RQF_CREATE = 2;
	private ProductDetailModel mProduct;
	private int productNum = 1;
	private List<CartModel> mCarts = new ArrayList<CartModel>();
	private ImageView iv_product_detail_img;
	private TextView tv_product_name;
	private TextView tv_product_price;
	private TextView tv_product_num;
	private NoScrollListView nslv_createorder_product;
	private ViewAdapter<CartModel> adapter;
	private AddressModel addressModel;
	private TextView tv_address;
	private TextView tv_totle_price;
	/**
	 * Sum of the cart prices, shown and sent with two decimals.
	 */
	private double totlePrice;
	private String info; // 创建订单返回数据
	/**
	 * Set from the create-order reply; reused by requestAliPay and passed to both result screens.
	 */
	private String orderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initDataOnSuccess(String result) {
		if(result != null){
			Log.i("zyy", "CreateOrderActivity result=="+result);
			try {
				JSONObject jsonObject = new JSONObject(result);
				// One callback serves both the create-order and the Alipay requests; an "orderId"
				// key marks the create-order reply.
				if(HttpConstant.RETURN_SUCESS.equals(jsonObject.getString("code"))){
					if(jsonObject.has("orderId")){
						// 创建订单成功 去支付
						orderId = jsonObject.getString("orderId");
						if(!UiUtils.isEmptyStr(orderId)){
							requestAliPay(orderId);
						}else{
							UiUtils.showToast(mContext,jsonObject.getString("message"));
						}
					}else{
						// 支付宝返回数据
						String resultCode = jsonObject.getString("resultCode");
						// Handing the payment string to mHandler means pay is started from the
						// handler's RQF_CREATE case.
						Message message = new Message();
						message.what = RQF_CREATE;
						message.obj = resultCode;
						mHandler.sendMessage(message);
					}
				}else{
					UiUtils.showToast(mContext,jsonObject.getString("message"));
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
		UiUtils.showToast(this, failure);
	}

	@Override
	protected View setContentView() {
		return mInflater.inflate(R.layout.activity_create_order, null);
	}

	@Override
	protected void findViews() {
		mMainTv.setText("确认订单");
		Bundle cartBundle = getIntent().getBundleExtra("cartBundle");
		if(cartBundle != null){
			mCarts = (List<CartModel>)cartBundle.getSerializable("Carts");
			// Each cart's price string is parsed and added, e.g. "12.50" and "3" give 15.5,
			// displayed as 15.50.
			for (int i = 0; i < mCarts.size(); i++) {
				String price = mCarts.get(i).getTotolPrice();
				totlePrice +=Double.parseDouble(price);
			}
		}else{
			Bundle productBundle = getIntent().getExtras();
			if(productBundle != null ){
				mProduct = (ProductDetailModel)productBundle.getSerializable("product");
				// A single product is wrapped as a quantity-1 cart, so the adapter and order code
				// treat both entry paths as a list.
				CartModel cartModel = new CartModel();
				cartModel.setId(mProduct.getId());
				cartModel.setProduct(mProduct);
				cartModel.setNum(1);
				mCarts.add(cartModel);
				totlePrice =Double.parseDouble(mProduct.getPrice());
			}
		}
		tv_address = (TextView)findId(R.id.tv_address);
		Button bt_ali_pay =(Button)findId(R.id.bt_ali_pay);
		RelativeLayout rl_address = (RelativeLayout)findId(R.id.rl_address);
		bt_ali_pay.setOnClickListener(this);
		rl_address.setOnClickListener(this);
		tv_totle_price = (TextView)findId(R.id.tv_totle_price);
		iv_product_detail_img= (ImageView)findId(R.id.iv_product_detail_img);
		tv_product_name = (TextView)findId(R.id.tv_product_name);
		tv_product_price = (TextView)findId(R.id.tv_product_price);
		tv_product_num = (TextView)findId(R.id.tv_product_num);
		nslv_createorder_product = (NoScrollListView)findId(R.id.nslv_createorder_product);
		adapter = new ViewAdapter<CartModel>(mContext,mCarts,R.layout.item_createorder_product) {
			
			@Override
			public void convert(BaseViewHolder viewHolder, CartModel model) {
				viewHolder.setImageUrl(R.id.iv_product_detail_img,model.getProduct().getPic());
				viewHolder.setText(R.id.tv_product_name,model.getProduct().getTitle());
				viewHolder.setText(R.id.tv_product_price,"价格: "+model.getProduct().getPrice());
				viewHolder.setText(R.id.tv_product_num,"数量:  "+model.getNum());
			}
		};
		nslv_createorder_product.setAdapter(adapter);
		// Locale.US keeps a dot as the decimal separator on every device locale.
		tv_totle_price.setText("总价:  "+String.format(Locale.US, "%.2f", totlePrice));
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rl_address: // 地址管理
			intent.setClass(mContext,AddressListActivity.class);
			// No onActivityResult is used; the chosen address is picked up by onResume on return.
			startActivityForResult(intent, 0);
			break;
			
		case R.id.bt_ali_pay: // 请求生成订单
			// Without a chosen address the mobile number is sent empty.
			String mobile  = addressModel != null ? addressModel.getMobile() : "";
			String productIds = "";
			String productNum = "";
			if(mCarts != null && mCarts.size() >0){
				// Ids and quantities are joined with trailing commas, then the last character is
				// cut, e.g. ("a",2),("b",1) give "a,b" and "2,1"; the size check guarantees a
				// comma exists to cut.
				for(int i=0; i<mCarts.size(); i++){
					int num = mCarts.get(i).getNum();
					String id = mCarts.get(i).getId();
					productNum += num+",";
					productIds += id+",";
				}
				productNum = productNum.substring(0, productNum.length()-1);
				productIds = productIds.substring(0, productIds.length()-1);
				requestCreateOrder("",String.format(Locale.US, "%.2f", totlePrice),mobile,tv_address.getText().toString(),"1","0",productIds, productNum);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on every resume, so an address chosen in AddressListActivity shows once this
		// screen returns.
		addressModel = BaseApplication.addressStr;
		freshView();
	}
	/**
	 * 刷新视图
	 */
	private void freshView(){
		// With no address or a null address text, the view keeps its previous text.
		if(addressModel != null){
			if(addressModel.getAddress() != null){
				tv_address.setText(addressModel.getAddress());
			}
		}
	}
	
	/**
	 * 创建订单
	 * @param shopId  店铺ID
	 * @param order_sumPrice   总价
	 * @param mobile    联系方式
	 * @param address  地址
	 * @param supportmetho  支持的快递运送方式
	 * @param freeprice   免邮金额
	 * @param product_str  商品ID
	 * @param quantity  商品数量
	 */
	private void requestCreateOrder(String shopId,String order_sumPrice,String mobile,String address,String supportmetho,String freeprice,String product_str,String quantity){
		
		if(NetWorkUtil.isNetworkAvailable(this)){
			// The same total is sent as both goods_sumPrice and order_sumPrice; address_name is
			// empty when no address is chosen.
			initDataPost(HttpConstant.CREATE_ORDER,new String[]{"token","userName","goods_sumPrice","order_sumPrice","address_name","mobile","address","supportmetho","freeprice","product_str","quantity","note"}, new String[]{BaseApplication.token,"test",order_sumPrice,order_sumPrice,addressModel != null ? addressModel.getName() : "",mobile,address,supportmetho,freeprice,product_str,quantity,"test"});
		}else{
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	/**
	 * 请求订单的支付宝支付信息
	 */
	private void requestAliPay(String orderId){
		if(NetWorkUtil.isNetworkAvailable(this)){
			initDataGet(HttpConstant.ALI_PAY,new String[]{"token","orderId"},new String[]{BaseApplication.token,orderId});
		}else{
			UiUtils.showToast(this, getResources().getString(R.string.net_error));
		}
	}
	
	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay(final String orderInfo) {
		try {
			// start the pay.
			new Thread() {
				public void run() {
					AliPay alipay = new AliPay(CreateOrderActivity.this, mHandler);

					// start pay for this order.
					String result = alipay.pay(orderInfo);  // 支付宝返回的数据
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					mHandler.sendMessage(msg);
					
				}
			}.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			UiUtils.showToast(mContext, "Failure calling remote service");
		}
	}

	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RQF_PAY:
				String obj_rqf_login = (String) msg.obj;
				Result result = new Result(obj_rqf_login);
				
				result.parseResult();
				String resultMsg = result.getResult();
				// The parsed result is split on commas: element 1 equal to "9000" leads to the
				// success screen, and otherwise element 0 becomes the failure message.
				String[] split = resultMsg.split(",");
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				if ("9000".equals(split[1])) {
					UiUtils.showToast(mContext, "支付成功了");
					
					Intent intent = new Intent(mContext,PaySuccesActivity.class);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext,PayFailedActivity.class);
					intent.putExtra("msg", split[0]);
					// The failure screen gets the payment string and order id along with the
					// message.
					intent.putExtra("info", info);
					intent.putExtra("orderId", orderId);
					startActivity(intent);
				}
				Log.i("zyy","支付结果:"+resultMsg);
				break;

			case RQF_CREATE:
				info = (String)msg.obj;
				// An empty payment string starts no payment.
				if(!"".equals(info)){
					UiUtils.showToast(mContext, "下单成功！去支付....");
					pay(info);
				}
				break;
			default:
				break;
			}
		};
	};
}
