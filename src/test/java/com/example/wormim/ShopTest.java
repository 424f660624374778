/*
 * Drives the shop screens under Robolectric against the test server started before each test, then
 * checks the lists, texts, toasts and Intents that clicks produce. Tests that need a user call
 * loggedIn first, and screens are built with Robolectric.buildActivity from Intents carrying the
 * extras their callers pass. The started helper takes the next Intent an activity launched and
 * checks its target class without running that screen, while next answers the launched activity
 * itself. pullUp performs the upward drag that makes RefreshLayout load the next page. The cart
 * keeps its lines in preferences under "Carts", so several openCart calls in one test add to the
 * same cart.
 */
package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.loggedIn;
import static com.example.wormim.AppTestSupport.next;
import static com.example.wormim.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.example.wormim.activity.CartActivity;
import com.example.wormim.activity.CategoryActivity;
import com.example.wormim.activity.CreateOrderActivity;
import com.example.wormim.activity.GoodListActivity;
import com.example.wormim.activity.ImagePagerActivity;
import com.example.wormim.activity.MainActivity;
import com.example.wormim.activity.MyOrderActivity;
import com.example.wormim.activity.ProductDetailActivity;
import com.example.wormim.activity.PublishActivity;
import com.example.wormim.activity.PublishListActivity;
import com.example.wormim.activity.ShoppingUserActivity;
import com.example.wormim.activity.StoreActivity;
import com.example.wormim.application.BaseApplication;
import com.example.wormim.engine.HttpConstant;
import com.example.wormim.fragment.FunsFragment;
import com.example.wormim.fragment.ShoppingFragment;
import com.example.wormim.model.CartModel;
import com.example.wormim.model.result.OrderListModel;
import com.example.wormim.model.result.OrderProductModel;
import com.example.wormim.model.result.ProductDetailModel;
import com.example.wormim.model.result.ProductModel;
import com.example.wormim.utils.PreferencesUtils;
import com.example.wormim.view.RefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shop: store home, categories, goods, product detail, cart, comments and the shopping user centre. */
@RunWith(RobolectricTestRunner.class)
public class ShopTest {

	/**
	 * Runs before every test, so each screen below finds the server it fetches its data from
	 * already up.
	 */
	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@Test
	public void storeHomeShowsTheCatalogueAndOpensItsEntries() {
		loggedIn("13920000001");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tv_store).performClick();
		StoreActivity store = next(main, StoreActivity.class);
		AbsListView products = (AbsListView) store.findViewById(R.id.gv_products);
		// The catalogue arrives asynchronously, so the grid is polled until it has laid out rows
		// before its adapter is counted.
		await(() -> products.getChildCount() > 0);
		assertEquals(8, products.getAdapter().getCount()); // the recommended products
		assertEquals(View.VISIBLE, store.findViewById(R.id.dot_2).getVisibility()); // three focus pictures
		assertEquals(View.GONE, store.findViewById(R.id.dot_3).getVisibility());

		// Category entries send an id one higher than their index: entry 0 sends "1" and entry 6
		// sends "7".
		store.findViewById(R.id.ll_category0).performClick();
		assertEquals("1", started(store, GoodListActivity.class).getStringExtra("categoryId"));
		store.findViewById(R.id.iv_category6).performClick();
		assertEquals("7", started(store, GoodListActivity.class).getStringExtra("categoryId"));
		// The id sent to the detail screen must match the model at the same adapter position as
		// the clicked row.
		products.getChildAt(1).performClick();
		assertEquals(((ProductModel) products.getAdapter().getItem(1)).getId(),
				started(store, ProductDetailActivity.class).getStringExtra("product_id"));
		store.findViewById(R.id.iv_category_icon).performClick();
		started(store, CategoryActivity.class);
	}

	@Test
	public void storeTabsSwitchToTheTopicsAndOpenTheUserCentre() {
		loggedIn("13920000002");
		// The order count is read from this preference rather than from the server, so "3" must
		// appear unchanged in the user centre.
		PreferencesUtils.writeString(BaseApplication.getInstanceBaseApplication(), "OrderNum", "3");
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().recreate().get(); // as a rotation does
		// Two fragments after recreation shows that the restored fragments were reused and not
		// added a second time.
		assertEquals(2, store.getSupportFragmentManager().getFragments().size());
		// Switching tabs hides the other fragment instead of removing it, which is why both stay
		// findable by fragment.
		store.findViewById(R.id.tv_funs).performClick();
		await(() -> fragment(store, FunsFragment.class).isVisible());
		assertTrue(fragment(store, ShoppingFragment.class).isHidden());
		store.findViewById(R.id.tv_shoping).performClick();
		await(() -> fragment(store, ShoppingFragment.class).isVisible());
		assertTrue(fragment(store, FunsFragment.class).isHidden());

		// Each openCart builds its own CartActivity, but the lines it stores persist, so the user
		// centre later counts both products.
		openCart(product("101", "4.50"));
		openCart(product("301", "29.90"));
		store.findViewById(R.id.tv_user).performClick();
		ShoppingUserActivity user = next(store, ShoppingUserActivity.class);
		// The count is of distinct products in the cart, here 101 and 301, not of pieces.
		assertEquals("2", text(user, R.id.tv_cart_num));
		assertEquals("3", text(user, R.id.tv_order_num));
		user.findViewById(R.id.rl_order).performClick();
		started(user, MyOrderActivity.class);
		user.findViewById(R.id.rl_cart).performClick();
		CartActivity<?> cart = next(user, CartActivity.class);
		assertEquals("2", text(cart, R.id.tv_good_all_num));
	}

	@Test
	public void categoriesListTheirProductsPageAndRefresh() {
		loggedIn("13920000003");
		CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		AbsListView types = (AbsListView) category.findViewById(R.id.lv_category);
		AbsListView products = (AbsListView) category.findViewById(R.id.lv_products);
		// A first page holds ten products, and the side list shows seven categories.
		await(() -> products.getAdapter().getCount() == 10 && types.getChildCount() == 7);
		// The first category is selected before anything is tapped.
		assertTrue(types.getChildAt(0).findViewById(R.id.tv_category_title).isSelected());

		// Pulling up loads page 2, which adds only two products, so the unfiltered catalogue holds
		// 12.
		pullUp((RefreshLayout) category.findViewById(R.id.sw_list), products);
		await(() -> products.getAdapter().getCount() == 12); // page 2 holds the last two
		((EditText) category.findViewById(R.id.et_serch)).setText("g"); // 11 of the 12
		// A new keyword restarts from page 1, so ten of the eleven matches show first.
		await(() -> products.getAdapter().getCount() == 10);
		pullUp((RefreshLayout) category.findViewById(R.id.sw_list), products); // the search's page 2
		// While a footer is attached, ListView wraps its adapter and counts the loading row too,
		// so the test waits for the footer to go before trusting the count.
		await(() -> ((ListView) products).getFooterViewsCount() == 0 && products.getAdapter().getCount() > 10); // no loading row
		assertEquals(11, products.getAdapter().getCount());
		// A refresh reloads page 1 with the keyword kept, so the list drops back to ten.
		category.onRefresh();
		await(() -> products.getAdapter().getCount() == 10);

		types.getChildAt(2).performClick(); // 水果, still searched
		// The keyword still applies after a category change, so only three of that category's
		// products show.
		await(() -> products.getAdapter().getCount() == 3);
		((EditText) category.findViewById(R.id.et_serch)).setText("");
		// Clearing the keyword shows all four products of the selected category.
		await(() -> products.getAdapter().getCount() == 4);
		await(() -> types.getChildAt(2).findViewById(R.id.tv_category_title).isSelected());
		((EditText) category.findViewById(R.id.et_serch)).setText("苹果");
		await(() -> products.getAdapter().getCount() == 1 && products.getChildCount() == 1);
		products.getChildAt(0).performClick();
		// A single match whose row opens the detail of product 301.
		assertEquals("301", started(category, ProductDetailActivity.class).getStringExtra("product_id"));

		((EditText) category.findViewById(R.id.et_serch)).setText("");
		await(() -> products.getAdapter().getCount() == 4);
		types.getChildAt(1).performClick(); // 特产: its products are only looked at
		// Products of this category open their picture in the image viewer rather than a detail
		// screen; the URL is jsonImgUrl followed by the product's picture path.
		await(() -> products.getAdapter().getCount() == 3 && products.getChildCount() == 3);
		products.getChildAt(0).performClick();
		assertEquals(Arrays.asList(HttpConstant.jsonImgUrl + "shop/p201.png"),
				started(category, ImagePagerActivity.class).getStringArrayListExtra("image_urls"));
	}

	@Test
	public void goodsAreSortedAndSearched() {
		Intent intent = new Intent().putExtra("categoryId", "1");
		GoodListActivity goods = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
		AbsListView grid = (AbsListView) goods.findViewById(R.id.gv_good_list);
		// title answers null while the adapter is shorter, so this condition stays false instead
		// of failing until the first row is the default-order product.
		await(() -> grid.getChildCount() > 0 && "有机菠菜 500g".equals(title(grid, 0)));
		assertEquals("价格: 4.50", ((TextView) grid.getChildAt(0).findViewById(R.id.price)).getText().toString());
		RefreshLayout more = (RefreshLayout) goods.findViewById(R.id.sw_list);
		pullUp(more, grid);
		await(() -> grid.getAdapter().getCount() == 12);
		int[] orders = { R.id.tv_price_orderby, R.id.tv_num_orderby, R.id.tv_publish_orderby, R.id.tv_no_orderby };
		String[] firsts = { "大白菜 一颗", "西红柿 1kg", "生菜 500g", "有机菠菜 500g" };
		// Each button is expected to put a different product first; the local copy gives the
		// lambda a variable that is effectively final, which the loop counter isn't.
		for (int i = 0; i < orders.length; i++) { // each order starts again from page 1
			goods.findViewById(orders[i]).performClick();
			String first = firsts[i];
			await(() -> first.equals(title(grid, 0)) && grid.getAdapter().getCount() == 10);
		}
		// Loading page 2 again first means the search below has to start from page 1 to come back
		// to three or fewer rows.
		pullUp(more, grid);
		await(() -> grid.getAdapter().getCount() == 12);
		((EditText) goods.findViewById(R.id.et_serch)).setText("菜"); // so does a search
		await(() -> grid.getAdapter().getCount() == 3);
		assertEquals("生菜 500g", title(grid, 2));
		((EditText) goods.findViewById(R.id.et_serch)).setText("榴莲");
		// A keyword matching nothing empties the list.
		await(() -> grid.getAdapter().getCount() == 0);
		((EditText) goods.findViewById(R.id.et_serch)).setText("g"); // 11 of the 12
		await(() -> grid.getAdapter().getCount() == 10);
		pullUp(more, grid); // loading more keeps the keyword
		await(() -> grid.getAdapter().getCount() > 10);
		assertEquals(11, grid.getAdapter().getCount());
		goods.findViewById(R.id.tv_price_orderby).performClick(); // so does a sort
		await(() -> grid.getAdapter().getCount() == 10);
		// "大白菜 一颗" holds no "g", so with the keyword kept the price order starts with a different
		// product than the unsearched one did.
		assertEquals("青椒 500g", title(grid, 0));
	}

	@Test
	public void productDetailShowsTheProductAndOpensPicturesCommentsCartAndBuying() {
		Intent intent = new Intent().putExtra("product_id", "303");
		ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		await(() -> "大樱桃 500g".equals(text(detail, R.id.tv_product_name)));
		assertEquals("价格: 39.00", text(detail, R.id.tv_product_price));
		// The comment count starts at zero for this product.
		assertEquals("累计评价: 0", text(detail, R.id.tv_product_comment));
		assertEquals("当季大樱桃，果大核小。", text(detail, R.id.tv_product_content));

		// The viewer receives a one-element list built from jsonImgUrl and the product's picture
		// path.
		detail.findViewById(R.id.iv_product_detail_imgs).performClick();
		ImagePagerActivity pager = next(detail, ImagePagerActivity.class);
		assertEquals(Arrays.asList(HttpConstant.jsonImgUrl + "shop/p303.png"),
				pager.getIntent().getStringArrayListExtra("image_urls"));
		detail.findViewById(R.id.tv_product_comment).performClick();
		assertEquals("303", started(detail, PublishListActivity.class).getStringExtra("productId"));
		// Buying now hands the whole detail model to the order screen as a Serializable extra
		// named "product".
		detail.findViewById(R.id.bt_go_buy).performClick();
		ProductDetailModel bought = (ProductDetailModel) started(detail, CreateOrderActivity.class)
				.getSerializableExtra("product");
		assertEquals("39.00", bought.getPrice());
		// Adding to the cart opens it with this product alone, so the count is 1 and the order
		// price equals the product's price.
		detail.findViewById(R.id.bt_add_cart).performClick();
		CartActivity<?> cart = next(detail, CartActivity.class);
		assertEquals("1", text(cart, R.id.tv_good_all_num));
		assertEquals("39.00", text(cart, R.id.tv_order_price));

		intent = new Intent().putExtra("product_id", "999"); // no such product: the detail never comes
		ProductDetailActivity missing = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		// With no detail loaded, neither click may start a screen; getNextStartedActivity answers
		// null when nothing was started.
		missing.findViewById(R.id.tv_product_comment).performClick();
		missing.findViewById(R.id.iv_product_detail_imgs).performClick();
		assertEquals(null, shadowOf(missing).getNextStartedActivity());
	}

	@Test
	public void cartCountsSumsSelectsDeletesAndChecksOut() {
		openCart(product("101", "4.50"));
		openCart(product("101", "4.50")); // the same product again: two of it
		openCart(product("301", "29.90"));
		openCart(product("301", "29.90"));
		CartActivity<?> cart = openCart(product("301", "29.90"));
		AbsListView lines = (AbsListView) cart.findViewById(R.id.lv_cart_list);
		// Totals: 2 × 4.50 = 9.00 and 3 × 29.90 = 89.70, adding up to 98.70.
		await(() -> lines.getChildCount() == 2);
		assertEquals("2", text(lines.getChildAt(0), R.id.tv_product_num));
		assertEquals("9.00", text(lines.getChildAt(0), R.id.tv_product_price));
		assertEquals("89.70", text(lines.getChildAt(1), R.id.tv_product_price));
		assertEquals("98.70", text(cart, R.id.tv_order_price));

		// Adding one to the second line gives 4 × 29.90 = 119.60.
		lines.getChildAt(1).findViewById(R.id.iv_product_add).performClick();
		for (int i = 0; i < 2; i++) { // the count stays at one
			lines.getChildAt(0).findViewById(R.id.iv_product_del).performClick();
			await(() -> "1".equals(text(lines.getChildAt(0), R.id.tv_product_num)));
		}
		// All lines together: 4.50 + 119.60 = 124.10, while the order price counts only the
		// selected lines.
		assertEquals("124.10", text(cart, R.id.tv_product_totle_price));

		lines.getChildAt(0).findViewById(R.id.iv_item_sel).performClick(); // leave the first out
		assertEquals("1", text(cart, R.id.tv_good_sel_num));
		assertEquals("119.60", text(cart, R.id.tv_order_price));
		// Only selected lines are handed to the order screen, inside a Bundle extra under "Carts".
		cart.findViewById(R.id.bt_submit).performClick();
		CreateOrderActivity order = next(cart, CreateOrderActivity.class);
		List<?> chosen = (List<?>) order.getIntent().getBundleExtra("cartBundle").getSerializable("Carts");
		assertEquals(1, chosen.size());
		assertEquals(4, ((CartModel) chosen.get(0)).getNum());
		assertEquals("总价:  119.60", text(order, R.id.tv_totle_price));

		cart.findViewById(R.id.base_header_right_iv).performClick(); // deletes the chosen line
		// Deleting leaves only product 101 both on screen and in the stored "Carts" JSON.
		assertEquals("1", text(cart, R.id.tv_good_all_num));
		assertEquals("101", JSON.parseArray(PreferencesUtils.getString(cart, "Carts", null), CartModel.class).get(0).getId());
		// The remaining line was deselected earlier, so submitting now is refused with a toast and
		// opens nothing.
		cart.findViewById(R.id.bt_submit).performClick();
		assertEquals("请至少选择一件商品", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void aCommentWrittenFromAnOrderShowsInTheProductsComments() {
		loggedIn("13920000007");
		// The comment list shows this stored name as the writer's name.
		PreferencesUtils.writeString(BaseApplication.getInstanceBaseApplication(), "name", "小七");
		// Content of one space is refused like empty content, so the check ignores surrounding
		// whitespace.
		PublishActivity publish = openPublish("7001", "702", " ");
		publish.findViewById(R.id.bt_submit).performClick();
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) publish.findViewById(R.id.et_content)).setText("水很甜");
		publish.findViewById(R.id.bt_submit).performClick();
		// A successful comment goes on to the product's comment list.
		PublishListActivity list = next(publish, PublishListActivity.class);
		AbsListView comments = (AbsListView) list.findViewById(R.id.lv_publish_list);
		await(() -> comments.getChildCount() == 1);
		assertEquals("评论1", text(list, R.id.tv_publish_num));
		assertEquals("小七", text(comments.getChildAt(0), R.id.tv_name));
		assertEquals("水很甜", text(comments.getChildAt(0), R.id.tv_content));

		publish.findViewById(R.id.bt_submit).performClick(); // the same order's product again
		// Server answers arrive asynchronously, so this toast is awaited, while the local checks
		// above show their toast at once.
		awaitToast("该订单的商品已评价过");
		openPublish("7002", null, "好").findViewById(R.id.bt_submit).performClick(); // an order without products
		assertEquals("商品数据不能为空", ShadowToast.getTextOfLatestToast());
		BaseApplication.token = "null"; // nobody logged in
		openPublish("7002", "702", "好").findViewById(R.id.bt_submit).performClick();
		awaitToast("请先登录");
	}

	// ---- helpers ----

	/** Waits until the activity starts the expected screen and answers the Intent, without starting it. */
	static Intent started(Activity from, Class<?> expected) {
		// The one-element array lets the lambda keep the Intent it polled; each poll takes the
		// Intent out of the shadow's queue, so the one found can't be fetched again.
		Intent[] intent = new Intent[1];
		await(() -> (intent[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(expected.getName(), intent[0].getComponent().getClassName());
		return intent[0];
	}

	/**
	 * Returns the first attached fragment of that type and fails the test with an AssertionError
	 * when none is attached.
	 */
	private static <T extends Fragment> T fragment(StoreActivity store, Class<T> type) {
		for (Fragment f : store.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) return type.cast(f);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/**
	 * Answers null when the adapter has no row at that position, so wait conditions compare false
	 * instead of throwing.
	 */
	private static String title(AbsListView grid, int position) {
		return grid.getAdapter().getCount() > position ? ((ProductModel) grid.getAdapter().getItem(position)).getTitle() : null;
	}

	/** A product as its detail screen hands it to the cart. */
	static ProductDetailModel product(String id, String price) {
		ProductDetailModel product = new ProductDetailModel();
		product.setId(id);
		product.setTitle("商品" + id);
		product.setPrice(price);
		product.setPic("shop/p" + id + ".png");
		return product;
	}

	/**
	 * The product goes in as a Serializable "product" extra, the same extra the detail screen's
	 * add button produces.
	 */
	private static CartActivity<?> openCart(ProductDetailModel product) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", product);
		return Robolectric.buildActivity(CartActivity.class, new Intent().putExtras(bundle)).setup().get();
	}

	/** The review screen as a finished order (with the product, if any) opens it, the comment typed. */
	private static PublishActivity openPublish(String orderId, String productId, String content) {
		OrderListModel order = new OrderListModel();
		order.setOrderId(orderId);
		order.setProducts(new ArrayList<OrderProductModel>());
		if (productId != null) {
			OrderProductModel product = new OrderProductModel();
			product.setProductId(productId);
			order.getProducts().add(product);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderModel", order);
		PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, new Intent().putExtras(bundle)).setup().get();
		((EditText) publish.findViewById(R.id.et_content)).setText(content);
		return publish;
	}

	/** Scrolls the list to its end, then drags upwards as a finger would. */
	static void pullUp(RefreshLayout layout, AbsListView list) {
		// The last row is scrolled into view first; the gesture then moves 200 pixels up, from y
		// 300 to y 100 at the layout's horizontal centre, over 100 ms.
		list.setSelection(list.getAdapter().getCount() - 1);
		await(() -> list.getLastVisiblePosition() == list.getAdapter().getCount() - 1);
		long now = SystemClock.uptimeMillis();
		float x = layout.getWidth() / 2f;
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 100, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, 100, 0));
	}
}
