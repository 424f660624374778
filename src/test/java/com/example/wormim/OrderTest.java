/*
 * Orders are placed by building CreateOrderActivity with an intent shaped like the product
 * screen's (buyNow) or the cart's (cart), then tapping pay. Whether the payment succeeds is set by
 * AliPay.setPaid: the default unpaid state leads to PayFailedActivity, which placeOrder relies on
 * to read the new order's id. BaseApplication.addressStr holds the delivery address the order
 * screen uses; setUp clears it and tearDown resets the paid flag, so neither carries over into the
 * next test. Each test logs in its own mobile number, so the orders and addresses on the server do
 * not mix.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.loggedIn;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.text;
import static com.example.wormim.ShopTest.product;
import static com.example.wormim.ShopTest.pullUp;
import static com.example.wormim.ShopTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alipay.android.app.sdk.AliPay;
import com.example.wormim.activity.AddAddressActivity;
import com.example.wormim.activity.AddressListActivity;
import com.example.wormim.activity.CreateOrderActivity;
import com.example.wormim.activity.ExpressActivity;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.MyOrderActivity;
import com.example.wormim.activity.OrderDetailActivity;
import com.example.wormim.activity.PayFailedActivity;
import com.example.wormim.activity.PaySuccesActivity;
import com.example.wormim.activity.PublishActivity;
import com.example.wormim.activity.StoreActivity;
import com.example.wormim.activity.WritePaperActivity;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.model.CartModel;
import com.example.wormim.model.result.AddressModel;
import com.example.wormim.model.result.OrderListModel;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.view.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Locale;

/** Orders: addresses, placing and paying an order, my orders, the order's detail and delivery. */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// The field is static, so without this the address from an earlier test would still be
		// chosen.
		BaseApplication.addressStr = null;
	}

	@After
	public void tearDown() {
		// The paid flag is static too; resetting it keeps placeOrder's failed payment holding for
		// the next test.
		AliPay.setPaid(false);
	}

	@Test
	public void addressesAreAddedChosenForTheOrderAndDeleted() {
		loggedIn("13930000001");
		ActivityController<CreateOrderActivity> order = Robolectric.buildActivity(CreateOrderActivity.class, buyNow("303", "39.00")).setup();
		order.get().findViewById(R.id.rl_address).performClick();
		ActivityController<AddressListActivity> list = Robolectric.buildActivity(AddressListActivity.class,
				started(order.get(), AddressListActivity.class)).setup();
		AbsListView rows = (AbsListView) list.get().findViewById(R.id.lv_address_list);
		list.get().findViewById(R.id.tv_add_address).performClick();
		AddAddressActivity add = next(list.get(), AddAddressActivity.class);
		// A name of only a space is refused like an empty one; the check happens before the screen
		// finishes.
		type(add, " ", "13930000001", "北京市海淀区中关村大街1号", "100080");
		add.findViewById(R.id.base_header_right_tv).performClick();
		awaitToast("请填写收件人");
		type(add, "张三", "13930000001", "北京市海淀区中关村大街1号", "100080");
		add.findViewById(R.id.base_header_right_tv).performClick();
		await(() -> add.isFinishing());
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		list.get().findViewById(R.id.ll_add_address).performClick();
		AddAddressActivity other = next(list.get(), AddAddressActivity.class);
		// An empty postcode is accepted; this second address still saves.
		type(other, "李四", "13930000011", "青岛市市南区香港中路2号", "");
		other.findViewById(R.id.base_header_right_tv).performClick();
		await(() -> other.isFinishing());

		// Pausing and resuming the list brings it back to the foreground, and it reloads from the
		// server then.
		list.pause().resume(); // back on the list, it reloads
		await(() -> rows.getChildCount() == 2);
		assertEquals("李四", text(rows.getChildAt(0), R.id.tv_name)); // newest first
		rows.getChildAt(0).findViewById(R.id.iv_item).performClick(); // chosen, then deleted
		rows.getChildAt(0).findViewById(R.id.tv_manage_address).performClick();
		PopupWindow pop = shadowOf(BaseApplication.getInstanceBaseApplication()).getLatestPopupWindow();
		assertEquals("电话:13930000011", text(pop.getContentView(), R.id.tv_tel_pop));
		pop.getContentView().findViewById(R.id.tv_del_address_pop).performClick();
		// The wait covers both the adapter count and the child views, so the row is gone from data
		// and layout alike.
		await(() -> rows.getAdapter().getCount() == 1 && rows.getChildCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

		// The selection made above belonged to the row that was deleted, so confirming now finds
		// nothing chosen and only shows the toast.
		list.get().findViewById(R.id.base_header_right_tv).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		View choice = rows.getChildAt(0).findViewById(R.id.iv_item);
		choice.performClick();
		assertTrue(choice.isSelected());
		list.get().findViewById(R.id.base_header_right_tv).performClick();
		assertTrue(list.get().isFinishing());
		// The order screen shows the chosen address only after it resumes.
		order.pause().resume();
		assertEquals("北京市海淀区中关村大街1号", text(order.get(), R.id.tv_address));
	}

	@Test
	public void anOrderFromTheCartIsPaidOnRetryAndSuccessLeadsOn() {
		loggedIn("13930000002");
		BaseApplication.addressStr = address("上海市徐汇区漕溪北路1号");
		CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class,
				cart(line("101", "4.50", 2), line("702", "36.00", 1))).setup().get();
		// 2 × 4.50 + 36.00 = 45.00; the total is the sum of the lines' totals.
		assertEquals("总价:  45.00", text(order, R.id.tv_totle_price));
		AbsListView lines = (AbsListView) order.findViewById(R.id.nslv_createorder_product);
		assertEquals("数量:  2", text(lines.getChildAt(0), R.id.tv_product_num));

		order.findViewById(R.id.bt_ali_pay).performClick();
		PayFailedActivity failed = next(order, PayFailedActivity.class); // the stand-in answers unpaid
		assertEquals("失败原因:用户中途取消", text(failed, R.id.tv_msg));
		String orderId = failed.getIntent().getStringExtra("orderId");
		// The payment info string carries the same total the order screen showed.
		assertTrue(failed.getIntent().getStringExtra("info").contains("total_fee=\"45.00\""));

		AliPay.setPaid(true);
		// The button on the failed screen retries the payment; with the paid flag now set, it
		// leads to the success screen with the same order id.
		failed.findViewById(R.id.bt_go_shopping).performClick();
		PaySuccesActivity success = next(failed, PaySuccesActivity.class);
		assertEquals("订单号:" + orderId, text(success, R.id.tv_order_id));
		success.findViewById(R.id.bt_go_shopping).performClick();
		started(success, StoreActivity.class);
		success.findViewById(R.id.bt_exit_shopping).performClick();
		started(success, MainActivity.class);
	}

	@Test
	public void buyingNowPaidAtOnceOpensSuccessAndMyOrdersListItPaid() {
		loggedIn("13930000004");
		BaseApplication.addressStr = address("青岛市崂山区海尔路4号");
		// This order stays unpaid and sits in the current list; the paid order placed next goes to
		// the history, as the awaited counts show.
		Intent current = placeOrder(buyNow("101", "4.50"));
		AliPay.setPaid(true);
		CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, buyNow("303", "39.00")).setup().get();
		assertEquals("总价:  39.00", text(order, R.id.tv_totle_price));
		order.findViewById(R.id.bt_ali_pay).performClick();
		started(order, PaySuccesActivity.class);
		assertEquals("支付成功了", ShadowToast.getTextOfLatestToast());

		MyOrderActivity my = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		AbsListView currents = (AbsListView) my.findViewById(R.id.ll_current_order);
		AbsListView histories = (AbsListView) my.findViewById(R.id.ll_history_order);
		await(() -> currents.getChildCount() == 1 && histories.getAdapter().getCount() == 1);
		assertEquals("有机菠菜 500g", text(currents.getChildAt(0), R.id.tv_order_produce_title));
		assertEquals("4.50", text(currents.getChildAt(0), R.id.tv_order_sumPrice));
		currents.getChildAt(0).performClick();
		// The detail screen is opened with the id of the unpaid order as its extra.
		assertEquals(current.getStringExtra("orderId"), started(my, OrderDetailActivity.class).getStringExtra("orderId"));
		currents.getChildAt(0).findViewById(R.id.bt_go_express).performClick();
		// The delivery screen receives the whole serialised order model, not just its id.
		OrderListModel shipped = (OrderListModel) started(my, ExpressActivity.class).getSerializableExtra("orderModel");
		assertEquals(current.getStringExtra("orderId"), shipped.getOrderId());

		my.findViewById(R.id.tv_history_order).performClick();
		await(() -> histories.getChildCount() == 1);
		assertEquals(View.VISIBLE, my.findViewById(R.id.history_view).getVisibility());
		assertEquals("大樱桃 500g", text(histories.getChildAt(0), R.id.tv_order_produce_title));
		histories.getChildAt(0).findViewById(R.id.bt_go_evaluate).performClick();
		// The review screen gets the finished order, whose first product is the one bought in the
		// paid order.
		OrderListModel finished = (OrderListModel) started(my, PublishActivity.class).getSerializableExtra("orderModel");
		assertEquals("303", finished.getProducts().get(0).getProductId());
		histories.getChildAt(0).findViewById(R.id.bt_go_photo).performClick();
		started(my, WritePaperActivity.class);
	}

	@Test
	public void aRefusedLoadMoreOfMyOrdersAsksForTheSamePageAgain() {
		loggedIn("13930000007");
		String token = BaseApplication.token;
		BaseApplication.addressStr = address("日照市东港区海滨二路7号");
		// Eleven orders with a page of ten leave exactly one order for page 2.
		for (int i = 0; i < 11; i++) {
			placeOrder(buyNow("101", "4.50")); // page 2 holds the eleventh
		}
		MyOrderActivity my = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView currents = (ListView) my.findViewById(R.id.ll_current_order);
		await(() -> currents.getAdapter().getCount() == 10);
		// The literal string "null" is sent as the token, and the server refuses the session.
		BaseApplication.token = "null"; // the session is refused
		pullUp((RefreshLayout) currents.getParent(), currents);
		awaitToast("请先登录");
		// After the refusal the loading footer is removed, so another pull is possible.
		assertEquals(0, currents.getFooterViewsCount()); // loading stopped
		BaseApplication.token = token;
		pullUp((RefreshLayout) currents.getParent(), currents);
		// The retry asks for page 2 again: the count becomes 11, and the page is neither skipped
		// nor added twice.
		await(() -> currents.getFooterViewsCount() == 0 && currents.getAdapter().getCount() == 11);
	}

	@Test
	public void myOrdersRefreshToEmptyListsAndStopLoadingOnARefusal() {
		loggedIn("13930000008");
		BaseApplication.addressStr = address("潍坊市奎文区东风东街8号");
		String orderId = placeOrder(buyNow("101", "4.50")).getStringExtra("orderId");
		MyOrderActivity my = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		Fragment current = my.getSupportFragmentManager().findFragmentById(R.id.fragement_current_order);
		Fragment history = my.getSupportFragmentManager().findFragmentById(R.id.fragement_history_order);
		ListView currents = (ListView) my.findViewById(R.id.ll_current_order);
		ListView histories = (ListView) my.findViewById(R.id.ll_history_order);
		await(() -> currents.getChildCount() == 1);
		// Refreshing an empty history has to stop the spinner too, or refresh() would wait
		// forever.
		refresh(history); // nothing in the history yet

		// Cancelling from the detail screen moves the order from the current list to the history.
		detail(orderId).findViewById(R.id.bt_cancel).performClick();
		awaitToast("取消成功");
		refresh(current);
		await(() -> currents.getChildCount() == 0); // the order has left the list
		// The current fragment shows its empty view once the list has no rows.
		assertEquals(View.VISIBLE, current.getView().findViewById(R.id.my_order_current_llyt).getVisibility());
		my.findViewById(R.id.tv_history_order).performClick();
		refresh(history);
		await(() -> histories.getChildCount() == 1);

		BaseApplication.token = "null"; // the session is refused
		pullUp((RefreshLayout) histories.getParent(), histories);
		awaitToast("请先登录");
		assertEquals(0, histories.getFooterViewsCount());
		// The toast is cleared so the next assertion can only see a toast raised by this refresh.
		ShadowToast.reset();
		// refresh() returns once the spinner stops, and the refusal toast is already there by
		// then.
		refresh(current);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderDetailShowsTheOrderPaysAndCancels() {
		loggedIn("13930000005");
		PreferencesUtils.writeString(BaseApplication.getInstanceBaseApplication(), "mobile", "13930000005");
		BaseApplication.addressStr = address("烟台市芝罘区北马路5号");
		// 2 × 4.50 + 39.00 = 48.00, the price the detail screen must show.
		String orderId = placeOrder(cart(line("101", "4.50", 2), line("303", "39.00", 1))).getStringExtra("orderId");
		OrderDetailActivity detail = detail(orderId);
		assertEquals(orderId, text(detail, R.id.tv_order_id));
		// A new unpaid order has status 0; after cancelling it shows 5.
		assertEquals("0", text(detail, R.id.tv_order_status));
		assertEquals("王五  13930000099", text(detail, R.id.tv_order_name_and_tel));
		assertEquals("烟台市芝罘区北马路5号", text(detail, R.id.tv_order_address));
		assertEquals("￥ 48.00", text(detail, R.id.tv_order_price));
		AbsListView products = (AbsListView) detail.findViewById(R.id.nslv_product);
		await(() -> products.getChildCount() == 2);
		assertEquals("有机菠菜 500g", text(products.getChildAt(0), R.id.tv_order_product_title));
		assertEquals("数量: 2", text(products.getChildAt(0), R.id.tv_order_product_num));
		assertEquals("价格: 39.00", text(products.getChildAt(1), R.id.tv_order_product_price));

		// With the paid flag unset, paying from the detail screen shows the failure reason and
		// does not finish.
		detail.findViewById(R.id.bt_pay).performClick(); // unpaid: the reason
		awaitToast("用户中途取消");
		detail.findViewById(R.id.bt_cancel).performClick();
		await(() -> detail.isFinishing());
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());

		OrderDetailActivity cancelled = detail(orderId); // now history: neither paid nor cancelled again
		assertEquals("5", text(cancelled, R.id.tv_order_status));
		cancelled.findViewById(R.id.bt_pay).performClick();
		awaitToast("订单已取消");
		ShadowToast.reset();
		cancelled.findViewById(R.id.bt_cancel).performClick();
		awaitToast("订单已取消");
		// A cancelled order refuses both pay and cancel, and the screen stays open.
		assertTrue(!cancelled.isFinishing());

		OrderDetailActivity other = detail(placeOrder(buyNow("702", "36.00")).getStringExtra("orderId"));
		AliPay.setPaid(true);
		other.findViewById(R.id.bt_pay).performClick();
		// A successful payment from the detail screen finishes it.
		await(() -> other.isFinishing());
		assertEquals("支付成功了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theServerTakesOnlyTheCataloguesSumAndAnAddress() {
		loggedIn("13930000006");
		CreateOrderActivity noAddress = Robolectric.buildActivity(CreateOrderActivity.class, buyNow("101", "4.50")).setup().get();
		noAddress.findViewById(R.id.bt_ali_pay).performClick();
		// With no address chosen, the order is refused before any payment starts.
		awaitToast("请选择收货地址");
		BaseApplication.addressStr = address("威海市环翠区海滨路6号");
		CreateOrderActivity stale = Robolectric.buildActivity(CreateOrderActivity.class,
				cart(line("101", "3.99", 1))).setup().get(); // a price the cart kept from before
		stale.findViewById(R.id.bt_ali_pay).performClick();
		awaitToast("订单金额与商品价格不符");
		// The rejection starts no screen at all.
		assertEquals(null, shadowOf(stale).getNextStartedActivity());
	}

	// ---- helpers ----

	/** Places the order on the screen the intent opens and answers the Intent of the failed payment that follows. */
	private static Intent placeOrder(Intent intent) {
		// The paid flag has to be false here, otherwise the payment succeeds and started() finds
		// no failed screen.
		CreateOrderActivity order = Robolectric.buildActivity(CreateOrderActivity.class, intent).setup().get();
		order.findViewById(R.id.bt_ali_pay).performClick();
		// The failed screen's intent carries the new order's id in "orderId".
		return started(order, PayFailedActivity.class);
	}

	/** Pulls the order list down as a finger would and waits until its spinner stops. */
	private static void refresh(Fragment list) {
		RefreshLayout layout = (RefreshLayout) list.getView().findViewById(R.id.sw_list);
		// With no real gesture, the spinner is switched on by hand and onRefresh is called
		// directly; the fragment has to implement SwipeRefreshLayout.OnRefreshListener or the cast
		// throws.
		layout.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
		// The fragment turns the spinner off when its request ends, on success and on refusal
		// alike.
		await(() -> !layout.isRefreshing());
	}

	private static OrderDetailActivity detail(String orderId) {
		Intent intent = new Intent().putExtra("orderId", orderId);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
		// The creation time is filled in only from the server's answer, so a non-empty value means
		// the detail has loaded.
		await(() -> text(detail, R.id.tv_order_create_time).length() > 0);
		return detail;
	}

	/** What the product's detail screen hands on for buying it now. */
	private static Intent buyNow(String productId, String price) {
		Bundle bundle = new Bundle();
		// The product is built by ShopTest.product with the price given, which the server compares
		// with its catalogue.
		bundle.putSerializable("product", product(productId, price));
		return new Intent().putExtras(bundle);
	}

	private static Intent cart(CartModel... lines) {
		ArrayList<CartModel> carts = new ArrayList<CartModel>();
		for (CartModel line : lines) {
			carts.add(line);
		}
		Bundle cartBundle = new Bundle();
		// The list goes under "Carts" inside a bundle that is itself the "cartBundle" extra.
		cartBundle.putSerializable("Carts", carts);
		return new Intent().putExtra("cartBundle", cartBundle);
	}

	/** A cart line as CartActivity keeps it, its total with two decimals. */
	private static CartModel line(String productId, String price, int num) {
		CartModel line = new CartModel();
		line.setId(productId);
		line.setProduct(product(productId, price));
		line.setNum(num);
		// Locale.US keeps the decimal point a dot: 4.50 × 2 becomes "9.00".
		line.setTotolPrice(String.format(Locale.US, "%.2f", Double.parseDouble(price) * num));
		return line;
	}

	private static AddressModel address(String where) {
		AddressModel address = new AddressModel();
		// This name and mobile are what the detail screen shows as "name  mobile".
		address.setName("王五");
		address.setMobile("13930000099");
		address.setAddress(where);
		return address;
	}

	private static void type(Activity add, String name, String tel, String address, String postcode) {
		((EditText) add.findViewById(R.id.et_name)).setText(name);
		((EditText) add.findViewById(R.id.et_tel)).setText(tel);
		((EditText) add.findViewById(R.id.et_address)).setText(address);
		((EditText) add.findViewById(R.id.et_postcode)).setText(postcode);
	}
}
