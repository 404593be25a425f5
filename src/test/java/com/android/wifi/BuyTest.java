/*
 * Drives the offer-to-purchase flow under Robolectric. buy() opens an offer page, presses its get
 * button, checks that the started intent carries the advert id and builds BuyActivity from that
 * intent. The tests then change the count with tap(), press the buy button and check the toasts
 * and the records held by BackendServer: order rows, the advert's currAmount and the user's score.
 * currAmount is read from the server's live JsonObject, so any edit to it must be put back for the
 * tests that follow.
 */
package com.android.wifi;

import static com.android.wifi.ProductInfoTest.field;
import static com.android.wifi.ProductInfoTest.next;
import static com.android.wifi.ProductInfoTest.order;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.android.wifi.activity.BuyActivity;
import com.android.wifi.activity.CodeViewActivity;
import com.android.wifi.activity.ProductInfoActivity;
import com.android.wifiunion.wifi.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import stub.server.BackendServer;

/** J13: limited buy (6) and score exchange (7) go from the offer page to BuyActivity, which orders. */
public class BuyTest extends AppTestBase {

	/** The offer's page, its buy button pressed: BuyActivity as the page starts it. */
	static Activity buy(String advertId, String title) {
		ProductInfoActivity a = ProductInfoTest.open("advertId", advertId);
		ProductInfoTest.page(a, title).findViewById(R.id.btn_get).performClick();
		// next asserts the class of the started activity and returns its intent, so BuyActivity is
		// built from exactly what the page sent.
		Intent i = next(a, BuyActivity.class);
		assertEquals(advertId, i.getStringExtra("id"));
		return Robolectric.buildActivity(BuyActivity.class, i).setup().get();
	}

	/**
	 * Clicks the same view the given number of times; zero or a negative count clicks nothing.
	 */
	static void tap(Activity a, int id, int times) {
		for (int i = 0; i < times; i++) {
			a.findViewById(id).performClick();
		}
	}

	@Test
	public void limitedBuyOrdersTheChosenCountAndOpensTheVoucher() {
		String uid = newUser(0);
		JsonObject ad = BackendServer.find(server.ads, "203");
		// Stock is read before buying so the decrement can be checked against it afterwards.
		int stock = Integer.parseInt(field(ad, "currAmount"));
		Activity b = buy("203", "麦辣鸡腿堡套餐");
		assertTrue(texts(b).contains("限时抢购\n麦辣鸡腿堡套餐\n¥9.9\n自购买之日3天内领取"));
		// The expected total of 19.8 = 2 × 9.9 fixes the count at 2 after these taps. This is also
		// what shows which button adds and which removes.
		tap(b, R.id.btn_pinzheng2, 2);
		tap(b, R.id.btn_pinzheng, 1);
		assertTrue(texts(b).contains("合计：¥19.8"));
		b.findViewById(R.id.btn_buy).performClick();
		// Waits for the activity to finish before reading the order, so the order checks run only
		// after the purchase request has returned.
		waitFor(() -> b.isFinishing());
		JsonObject o = order(uid, "203");
		assertEquals("2", field(o, "num"));
		assertEquals("19.8", field(o, "totalPrice"));
		assertEquals(stock - 2, Integer.parseInt(field(ad, "currAmount")));
		Intent v = next(b, CodeViewActivity.class);
		assertEquals(server.url() + "voucher/" + field(o, "orderNum"), v.getStringExtra("url"));
	}

	@Test
	public void scoreExchangeRefusesOverStockShortScoreAndSoldOut() {
		// With 60 points the user can pay for one 50-point item but not two, and the short-score
		// case below relies on that.
		String uid = newUser(60);
		JsonObject ad = BackendServer.find(server.ads, "202");
		int stock = Integer.parseInt(field(ad, "currAmount"));
		Activity b = buy("202", "星巴克马克杯");
		assertTrue(texts(b).contains("积分兑换\n星巴克马克杯\n50积分\n自兑换之日15天内领取"));
		View ok = b.findViewById(R.id.btn_buy);
		// Tapping the add button stock times pushes the count above the stock, so the first buy is
		// refused for stock.
		tap(b, R.id.btn_pinzheng2, stock);
		ok.performClick();
		waitFor(() -> "库存不足，请减少商品数量".equals(latestToast()));
		// Removing stock - 1 brings the count back to 2, which is 100 points. That is within stock
		// but above the user's 60 points.
		tap(b, R.id.btn_pinzheng, stock - 1);
		assertTrue(texts(b).contains("合计：100积分"));
		ok.performClick();
		waitFor(() -> "积分值不够".equals(latestToast()));
		assertNull(order(uid, "202"));
		tap(b, R.id.btn_pinzheng, 1);
		// A currAmount of 0 on the shared record makes the next request sold out. The finally
		// block restores the stock even if the wait fails.
		ad.addProperty("currAmount", "0");
		try {
			ok.performClick();
			waitFor(() -> "来晚一步，抢完了".equals(latestToast()));
		} finally {
			ad.addProperty("currAmount", String.valueOf(stock));
		}
		ok.performClick();
		waitFor(() -> b.isFinishing());
		// 60 - 50 = 10 points remain after the single exchange.
		assertEquals(10, server.user(uid).get("score").getAsInt());
		assertEquals("50", field(order(uid, "202"), "totalPrice"));
	}
}
