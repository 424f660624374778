package com.example.wormim;

import static com.example.wormim.AppTestSupport.await;
import static com.example.wormim.AppTestSupport.awaitToast;
import static com.example.wormim.AppTestSupport.click;
import static com.example.wormim.AppTestSupport.loggedIn;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;

import com.example.wormim.activity.GoodListActivity;
import com.example.wormim.activity.LoginActivity;
import com.example.wormim.activity.MyOrderActivity;
import com.example.wormim.activity.ProductDetailActivity;
import com.example.wormim.engine.HttpConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.List;

/** What every screen takes from BaseActivity and BaseFragment: their requests. */
@RunWith(RobolectricTestRunner.class)
public class BaseTest {
	private ProxySelector before;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		if (before != null) {
			ProxySelector.setDefault(before);
		}
	}

	/**
	 * From now on the app's HTTP requests fail on the way, as when the network drops: they go
	 * through a proxy that is not there. Answers the error they fail with.
	 */
	private String networkDrops() throws IOException {
		ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		final SocketAddress proxy = new InetSocketAddress(InetAddress.getLoopbackAddress(), gone.getLocalPort());
		gone.close();
		before = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return Collections.singletonList("http".equals(uri.getScheme()) ? new Proxy(Proxy.Type.HTTP, proxy) : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			new URL(HttpConstant.LOGIN).openStream().close();
			throw new AssertionError("the request went through");
		} catch (IOException e) {
			return e.getMessage();
		}
	}

	@Test
	public void aFailedPostGetOrFragmentGetShowsItsError() throws Exception {
		loggedIn("13960000001");
		String error = networkDrops();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_tel)).setText("13960000001");
		((EditText) login.findViewById(R.id.et_pwd)).setText("secret1");
		ShadowToast.reset();
		click(login, R.id.bt_login);
		awaitToast(error);

		ShadowToast.reset();
		Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("product_id", "303")).setup();
		awaitToast(error);

		ShadowToast.reset();
		Robolectric.buildActivity(MyOrderActivity.class).setup(); // its order lists are fragments
		awaitToast(error);
	}

	@Test
	public void aSearchIsSentAsTyped() {
		Intent intent = new Intent().putExtra("categoryId", "1");
		GoodListActivity goods = Robolectric.buildActivity(GoodListActivity.class, intent).setup().get();
		AbsListView grid = (AbsListView) goods.findViewById(R.id.gv_good_list);
		await(() -> grid.getAdapter().getCount() == 10);
		((EditText) goods.findViewById(R.id.et_serch)).setText("菜&瓜"); // no title holds it, while three hold 菜
		await(() -> grid.getAdapter().getCount() == 0);
	}
}
