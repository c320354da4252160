/*
 * Checks the order screens against the backend `server`: tabbed order lists, cancelling,
 * confirming completion, the order detail, evaluations with ratings and photos, refund and
 * after-sales requests, and the photo grid with its preview. Orders are made in one createorder
 * call built from the app's own OrderSubmitParam beans, then moved on with `markPaid`,
 * `markServiced` and completeorder before the screens are opened. Statuses the tests assert are 0
 * after creation, -1 after a cancel, 1 after payment, 6 after completion and 7 after an
 * evaluation. Helpers wait on the list, dialog and toast state, and answer camera and picker
 * requests through Robolectric shadows. The photo helpers also read the selection and upload state
 * held on MainApp.theApp.
 */
package com.mc.xinweibao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mc.bean.AddPicBean;
import com.mc.jsonparams.BrandListInService;
import com.mc.jsonparams.OrderItems;
import com.mc.jsonparams.OrderSubmitParam;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Orders, evaluation and after-sales (jobs 22-27 and 39): orders are made with the backend
 * replacement's own calls (createorder with the app's OrderSubmitParam, then markPaid /
 * markServiced as the station would), the rest through the app's screens.
 */
public class OrderJobsTest extends AppTest {

	/**
	 * Shop names of stations 1, 2 and 3. Rows are found by the name shown in them.
	 */
	private static final String STATION1 = "新维保太仓旗舰店";
	private static final String STATION2 = "新维保太仓城厢店";
	private static final String STATION3 = "新维保苏州园区店";

	@Before
	public void mountStorage() {
		// Set before every test, so any check of the external storage state finds it mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void ordersAreListedInTheTabOfTheirStatusAndARowOpensTheDetail() throws Exception {
		int user = login("13815000001");
		// IDs come back in station order, so ids[0] is at STATION1, ids[1] at STATION3 and ids[2]
		// at STATION2.
		int[] ids = orders(user, 1, 3, 2);
		server.markPaid(ids[1]);
		toEvaluate(ids[2]);

		MyOrderListActivity list = start(MyOrderListActivity.class);
		// The all-orders tab shows each order with a label for its status: unpaid, paid and
		// waiting for evaluation.
		ListView all = shownList(list, 3);
		assertTrue(rowTexts(all, STATION1).contains("待付款"));
		assertTrue(rowTexts(all, STATION3).contains("待确认"));
		assertTrue(rowTexts(all, STATION2).contains("待评价"));

		list.findViewById(R.id.rb_unpay).performClick();
		assertEquals(STATION1, onlyRow(shownList(list, 1)));
		list.findViewById(R.id.rb_sure).performClick();
		assertEquals(STATION3, onlyRow(shownList(list, 1)));
		list.findViewById(R.id.rb_eva).performClick();
		ListView eva = shownList(list, 1);
		assertEquals(STATION2, onlyRow(eva));

		// A fresh row built by the adapter is enough for the click. Position 0 is the only order
		// in this tab.
		eva.performItemClick(eva.getAdapter().getView(0, null, eva), 0, 0);
		Intent detail = nextStarted();
		assertEquals(MyOrderDetailActivity.class, activityClass(detail));
		assertEquals(ids[2], detail.getIntExtra("orderid", 0));
	}

	@Test
	public void aListScrolledWhileItsOrdersAreAskedAgainOrFailToComeShowsWhatItHolds() throws Exception {
		int user = login("13815000010");
		orders(user, 1, 3, 2, 1);
		// A controller is kept so the screen can be paused and resumed, which asks for the orders
		// again.
		ActivityController<MyOrderListActivity> list = Robolectric.buildActivity(MyOrderListActivity.class).setup();
		ListView all = shownList(list.get(), 4);
		// back on the screen, the user scrolls before the orders have come again
		list.pause().resume();
		// The list is scrolled while the new request is still out, and it must still show the four
		// rows it holds.
		all.scrollListBy(all.getHeight());
		assertEquals(4, shownList(list.get(), 4).getCount());

		// a refresh of the unpaid tab that fails leaves no rows behind that the list no longer holds
		list.get().findViewById(R.id.rb_unpay).performClick();
		// All four orders are unpaid, so the unpaid tab also shows four rows.
		ListView unpaid = shownList(list.get(), 4);
		// A null reply makes the next getorderlist request fail.
		server.replyNext("order/getorderlist", null);
		list.pause().resume();
		settle();
		awaitRequests();
		assertEquals("网络不稳定!", lastToast());
		unpaid.scrollListBy(unpaid.getHeight());
		// After the failure, the list holds no rows, and scrolling it must not show any left over.
		assertEquals(0, unpaid.getCount());
	}

	@Test
	public void anUnpaidOrderIsCancelledFromTheListAndFromTheDetailAfterConfirming() throws Exception {
		int user = login("13815000002");
		int[] ids = orders(user, 1, 3, 2);

		MyOrderListActivity list = start(MyOrderListActivity.class);
		list.findViewById(R.id.rb_unpay).performClick();
		ListView unpaid = shownList(list, 3);
		row(unpaid, STATION1).findViewById(R.id.bt_left).performClick();
		// The negative button dismisses the dialog without a request, so status stays 0.
		dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, server.orderStatus(ids[0]));
		row(unpaid, STATION1).findViewById(R.id.bt_left).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast("取消成功");
		assertEquals(-1, server.orderStatus(ids[0]));
		// A successful cancel removes the row from the unpaid list, so three rows become two.
		assertEquals(2, unpaid.getAdapter().getCount());

		MyOrderDetailActivity detail = detail(ids[1]);
		assertEquals("取消订单", text(detail, R.id.bt_unbuy));
		detail.findViewById(R.id.bt_unbuy).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitUntilText(detail, R.id.tv_state, "已取消");
		assertEquals(View.GONE, detail.findViewById(R.id.bt_unbuy).getVisibility());
		assertEquals(-1, server.orderStatus(ids[1]));

		// The order is paid after its detail was loaded, so the screen still offers cancelling,
		// but the backend refuses it and the status stays 1.
		MyOrderDetailActivity paidMeanwhile = detail(ids[2]);
		server.markPaid(ids[2]);
		paidMeanwhile.findViewById(R.id.bt_unbuy).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast("该订单当前不能取消");
		assertEquals(1, server.orderStatus(ids[2]));
	}

	@Test
	public void maintenanceIsConfirmedDoneFromTheListAndFromTheDetail() throws Exception {
		int user = login("13815000004");
		int[] ids = orders(user, 1, 3, 2);
		// All three are paid, but only the first two are serviced.
		for (int id : ids) {
			server.markPaid(id);
		}
		server.markServiced(ids[0]);
		server.markServiced(ids[1]);

		MyOrderListActivity list = start(MyOrderListActivity.class);
		list.findViewById(R.id.rb_sure).performClick();
		ListView sure = shownList(list, 3);
		// The unserviced order at STATION2 has no 保养完成 button.
		assertEquals(View.GONE, row(sure, STATION2).findViewById(R.id.bt_right).getVisibility());
		View done = row(sure, STATION1).findViewById(R.id.bt_right);
		assertEquals("保养完成", ((TextView) done).getText().toString());
		done.performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		waitForToast("确认已完成");
		// Confirming completion moves the order to status 6 and out of this tab.
		assertEquals(6, server.orderStatus(ids[0]));
		assertEquals(2, sure.getAdapter().getCount());

		MyOrderDetailActivity detail = detail(ids[1]);
		assertEquals("确认完成", text(detail, R.id.bt_left));
		detail.findViewById(R.id.bt_left).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		// After confirming, the detail reloads to 待评价, and the left button now leads to the
		// evaluation.
		waitUntilText(detail, R.id.tv_state, "待评价");
		assertEquals("评价", text(detail, R.id.bt_left));
		assertEquals(6, server.orderStatus(ids[1]));
		assertEquals(1, server.orderStatus(ids[2]));
	}

	@Test
	public void theDetailShowsTheOrderOpensTheStationAndDialsIt() throws Exception {
		int user = login("13815000005");
		int id = orders(user, 1)[0];
		MyOrderDetailActivity detail = detail(id);

		// Text of every view in the window, checked as a set rather than by position.
		List<String> shown = texts(detail.getWindow().getDecorView());
		// The total ￥343.0 is the item amount 283 plus the labour price 60 that `orders` submits.
		// 上午 follows from isMorning being 1.
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("待付款", STATION1, "江苏省苏州市太仓市上海东路88号",
				serviceDay() + "上午", "小保养-原厂套餐", "美孚速霸 5W-30 半合成机油 4L", "博世 机油滤清器", "机油", "x1",
				"小计：￥283.0", "人工：￥60.0", "￥343.0")));
		// The code is XWB followed by thirteen digits, matched as a group of eight and a group of
		// five.
		assertTrue(text(detail, R.id.tv_ordercode).matches("订单编号：XWB\\d{8}\\d{5}"));

		detail.findViewById(R.id.rl_station).performClick();
		Intent station = nextStarted();
		assertEquals(WebViewActivity.class, activityClass(station));
		assertEquals(1, station.getIntExtra("from", 0));
		assertEquals(1, station.getIntExtra("stationid", 0));
		detail.findViewById(R.id.bt_right).performClick();
		Intent dial = nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0512-53520001", dial.getDataString());

		// An ID 1000 above this order has no order behind it, so the screen shows only a toast.
		MyOrderDetailActivity none = detail(id + 1000);
		waitForToast("没有订单信息!");
		none.findViewById(R.id.rl_station).performClick(); // no order, so no station to open
		assertNull(nextStarted());
	}

	@Test
	public void anEvaluationWithRatingsTextAndPhotosShowsInTheShares() throws Exception {
		int user = login("13815000006");
		// A single order at station 3, which the share row must name later.
		int id = orders(user, 3)[0];
		toEvaluate(id);
		MyOrderDetailActivity detail = detail(id);
		detail.findViewById(R.id.bt_left).performClick();
		Intent next = nextStarted();
		assertEquals(id, next.getIntExtra("orderid", 0));
		OrderEvaluateActivity eva = (OrderEvaluateActivity) start(activityClass(next), next);

		((RatingBar) eva.findViewById(R.id.rb_all)).setRating(4);
		((RatingBar) eva.findViewById(R.id.rb_service)).setRating(5);
		((RatingBar) eva.findViewById(R.id.rb_enviroment)).setRating(3);
		((RatingBar) eva.findViewById(R.id.rb_teck)).setRating(2);
		// Each rating bar sets its label, e.g. overall 4 becomes 四星 and 2 becomes 不满意.
		assertEquals("四星", text(eva, R.id.tv_star_count));
		assertEquals("非常满意", text(eva, R.id.tv_service));
		assertEquals("一般", text(eva, R.id.tv_enviroment));
		assertEquals("不满意", text(eva, R.id.tv_teck));
		// Photos go into slots 0 and 1, and each call waits for its upload before the next one.
		takePhoto(eva, 0);
		takePhoto(eva, 1);

		eva.findViewById(R.id.main_right).performClick();
		assertEquals("请填写评价内容", lastToast());
		// Submitting without text leaves the order in status 6.
		assertEquals(6, server.orderStatus(id));
		String content = "师傅很细心，换油很快 " + user;
		((TextView) eva.findViewById(R.id.et_content)).setText(content);
		eva.findViewById(R.id.main_right).performClick();
		waitForToast("评论成功");
		assertTrue(eva.isFinishing());
		assertEquals(7, server.orderStatus(id));

		EvaluateListActivity shares = start(EvaluateListActivity.class);
		final ListView lv = (ListView) shares.findViewById(R.id.lv_eva);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return lv.getAdapter().getCount() > 0;
			}
		});
		// The share row is found by the evaluation text, which is unique through the user ID
		// appended to it.
		View row = row(lv, content);
		assertTrue(texts(row).containsAll(Arrays.asList(STATION3, "小保养-原厂套餐", "￥343.0")));
		// The row's score matches the overall rating of 4, and its grid holds the two photos
		// taken.
		assertEquals(4f, ((RatingBar) row.findViewById(R.id.rb_score)).getRating(), 0f);
		assertEquals(2, ((AbsListView) row.findViewById(R.id.gv_pic)).getAdapter().getCount());
	}

	@Test
	public void refundAndAfterSalesAreAskedAndLabelledByTheOrderStatus() throws Exception {
		int user = login("13815000007");
		// Order 0 is only paid and is offered a refund, while order 1 is completed and is offered
		// after-sales.
		int[] ids = orders(user, 1, 3);
		server.markPaid(ids[0]);
		toEvaluate(ids[1]);

		AfterSalesActivity refund = afterSales(ids[0], "申请退款");
		assertEquals("申请退款", text(refund, R.id.main_title));
		assertEquals("申请退款原因", text(refund, R.id.tv_why));
		assertEquals(STATION1, text(refund, R.id.tv_shop_name));
		// The package text ends with a space.
		assertEquals("小保养-原厂套餐 ", text(refund, R.id.tv_taocan));
		refund.findViewById(R.id.main_right).performClick();
		assertEquals("请选择退款原因！", lastToast());
		refund.findViewById(R.id.tv_select).performClick();
		// Accepting the reason dialog as it opens takes its first reason, 服务网点相关.
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("服务网点相关", text(refund, R.id.tv_select));
		refund.findViewById(R.id.main_right).performClick();
		assertEquals("请填写申请退款说明！", lastToast());
		// Photos are optional: the request goes through once the text is filled in, with or
		// without them.
		pickPhotos(refund, 0);
		((TextView) refund.findViewById(R.id.et_content)).setText("临时有事去不了");
		refund.findViewById(R.id.main_right).performClick();
		assertEquals("您的退款申请我们已经收到，我们将尽快处理相关问题", shadowOf(waitForDialog()).getMessage().toString());
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertTrue(refund.isFinishing());

		AfterSalesActivity service = afterSales(ids[1], "申请售后");
		assertEquals("申请售后", text(service, R.id.main_title));
		assertEquals("申请售后原因", text(service, R.id.tv_why));
		service.findViewById(R.id.tv_select).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		service.findViewById(R.id.main_right).performClick();
		assertEquals("请填写申请售后说明！", lastToast());
		((TextView) service.findViewById(R.id.et_content)).setText("机油有渗漏");
		service.findViewById(R.id.main_right).performClick();
		assertEquals("您的售后申请我们已经收到，我们将尽快处理相关问题", shadowOf(waitForDialog()).getMessage().toString());
	}

	@Test
	public void aRequestScreenOpenedWithoutItsKindAsksForARefundThroughout() throws Exception {
		int user = login("13815000009");
		int id = orders(user, 1)[0];
		server.markPaid(id);
		// The intent carries only orderid, with no extra naming the request kind.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterSalesActivity.class);
		intent.putExtra("orderid", id);
		AfterSalesActivity refund = start(AfterSalesActivity.class, intent);
		assertEquals("申请退款", text(refund, R.id.main_title));
		refund.findViewById(R.id.main_right).performClick();
		assertEquals("请选择退款原因！", lastToast());
		refund.findViewById(R.id.tv_select).performClick();
		dialogButton(DialogInterface.BUTTON_POSITIVE);
		((TextView) refund.findViewById(R.id.et_content)).setText("临时有事去不了");
		refund.findViewById(R.id.main_right).performClick();
		assertEquals("您的退款申请我们已经收到，我们将尽快处理相关问题", shadowOf(waitForDialog()).getMessage().toString());
	}

	@Test
	public void thePickerAndTheCameraFillTheGridAndThePreviewDeletes() throws Exception {
		login("13815000008");
		ActivityController<OrderEvaluateActivity> controller = Robolectric.buildActivity(OrderEvaluateActivity.class).setup();
		OrderEvaluateActivity eva = controller.get();
		AbsListView grid = (AbsListView) eva.findViewById(R.id.gv_pic);
		// With no photos the grid holds one cell, the one whose tap opens the camera popup.
		assertEquals(1, grid.getAdapter().getCount());

		pickPhotos(eva, 0);
		// The picker refused a fourth photo. Two were kept, so the grid shows them plus the add
		// cell.
		assertEquals("最多可以选择3张", lastToast());
		assertEquals(3, grid.getAdapter().getCount());
		takePhoto(eva, 2);
		// The third photo reaches the limit of three, and the grid shows three cells with no add
		// cell.
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals(3, eva.getShowCount());

		ActivityController<ViewPagerActivity> pager = preview(controller, 1);
		assertEquals("1/3张", text(pager.get(), R.id.tv_count));
		// main_right removes the photo shown, and the counter drops from 3 to 2.
		pager.get().findViewById(R.id.main_right).performClick();
		assertEquals("1/2张", text(pager.get(), R.id.tv_count));
		pager.get().findViewById(R.id.main_left).performClick();
		back(pager, controller);
		assertEquals(3, grid.getAdapter().getCount());
		// Two photos are left. The grid still has three cells because the add cell returns below
		// the limit.
		assertEquals(2, eva.getShowCount());

		// tv_del on the first cell removes one photo, leaving one photo plus the add cell.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.tv_del).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		pager = preview(controller, 0);
		assertEquals("1/1张", text(pager.get(), R.id.tv_count));
		pager.get().findViewById(R.id.main_right).performClick();
		back(pager, controller);
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(0, eva.getShowCount());
	}

	/** A filled picture tapped in the grid opens ViewPagerActivity over the paused screen. */
	private static ActivityController<ViewPagerActivity> preview(ActivityController<OrderEvaluateActivity> below, int position) {
		// The position is both the item position and the item ID.
		clickItem((AbsListView) below.get().findViewById(R.id.gv_pic), position);
		Intent intent = nextStarted();
		assertEquals(ViewPagerActivity.class, activityClass(intent));
		// Pausing the screen below mimics the preview covering it. `back` resumes it afterwards.
		below.pause();
		return Robolectric.buildActivity(ViewPagerActivity.class, intent).setup();
	}

	/** The preview has finished itself: it goes away and the screen below resumes. */
	private static void back(ActivityController<ViewPagerActivity> preview, ActivityController<OrderEvaluateActivity> below) {
		assertTrue(preview.get().isFinishing());
		// The finished preview is taken through its remaining lifecycle before the screen below
		// resumes.
		preview.pause().stop().destroy();
		below.resume();
	}

	// ---------------------------------------------------------------- set-up with the backend's calls

	/** Orders of project 1 (小保养, 原厂), one per station, made as SecondOrderServicesActivity submits them. */
	private static int[] orders(int user, int... stations) throws Exception {
		// The car is model 1, year 2015, and its State field is the user-car ID used by every
		// order.
		JsonObject car = body("auto/adduserautomodel", "userID", "" + user, "autoModelID", "1", "year", "2015")
				.getAsJsonObject();
		List<OrderSubmitParam> list = new ArrayList<OrderSubmitParam>();
		for (int station : stations) {
			// Each order has two items, 2 and 5, with OE IDs 1 and 2, grade 1 and quantity 1.
			OrderItems oil = item(2, 1);
			OrderItems filter = item(5, 2);
			BrandListInService service = new BrandListInService();
			service.setServiceID(101);
			service.setCancelParts("");
			service.setItems(Arrays.asList(oil, filter));
			OrderSubmitParam osp = new OrderSubmitParam();
			osp.setUserID(user);
			osp.setProjectID(1);
			osp.setStationID(station);
			osp.setServiceDate(serviceDay());
			osp.setUserautoID(car.get("State").getAsInt());
			osp.setIsMorning(1);
			// Labour 60 and items 283 make the ￥343.0 total that the detail and share tests
			// assert.
			osp.setServicePrice(60);
			osp.setItemAmount(283);
			osp.setOrderSource(3);
			osp.setServices(Arrays.asList(service));
			list.add(osp);
		}
		// All orders go in one call. The reply body is a comma-separated ID list, e.g. "41,42",
		// which the tests index in station order.
		String[] made = body("order/createorder", "data", new Gson().toJson(list)).getAsString().split(",");
		int[] ids = new int[made.length];
		for (int i = 0; i < made.length; i++) {
			ids[i] = Integer.parseInt(made[i]);
		}
		return ids;
	}

	private static OrderItems item(int itemID, int oe) {
		OrderItems item = new OrderItems();
		item.setItemID(itemID);
		item.setOEID(oe);
		item.setGrade(1);
		item.setQuantity(1);
		return item;
	}

	/** The station services the order and the user's confirmation is posted: the order waits for evaluation. */
	private static void toEvaluate(int id) throws Exception {
		server.markPaid(id);
		server.markServiced(id);
		// completeorder is posted with only the order ID after the station steps, so the order
		// ends in status 6.
		body("order/completeorder", "orderID", "" + id);
	}

	private static String serviceDay() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 2);
		// Two days ahead, as yyyy-MM-dd. The detail test compares against this value.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	/** Posts form fields to the backend replacement as the app does and returns the reply's body. */
	private static com.google.gson.JsonElement body(String endpoint, Object... fields) throws Exception {
		// Returns the body as a JsonElement, so callers choose getAsString or getAsJsonObject.
		return JsonParser.parseString(post(endpoint, fields)).getAsJsonObject().get("body");
	}

	// ---------------------------------------------------------------- screens

	private static MyOrderDetailActivity detail(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderDetailActivity.class);
		intent.putExtra("orderid", id);
		// settle() lets the detail request start before the caller asserts.
		MyOrderDetailActivity detail = start(MyOrderDetailActivity.class, intent);
		settle();
		return detail;
	}

	/** The order's detail, then its bt_unbuy (labelled as given) into AfterSalesActivity. */
	private static AfterSalesActivity afterSales(int id, String label) {
		MyOrderDetailActivity detail = detail(id);
		// The button's label depends on the order's status: 取消订单 when unpaid, 申请退款 when paid, 申请售后
		// after completion.
		assertEquals(label, text(detail, R.id.bt_unbuy));
		detail.findViewById(R.id.bt_unbuy).performClick();
		Intent next = nextStarted();
		return (AfterSalesActivity) start(activityClass(next), next);
	}

	/** The list of the tab shown, once it holds this many rows. */
	private static ListView shownList(final Activity list, final int rows) {
		settle();
		// A one-element array lets the anonymous Callable hand out the list it found.
		final ListView[] lv = new ListView[1];
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The view is looked up on every poll, so the list of whichever tab is shown is
				// the one counted.
				lv[0] = (ListView) list.findViewById(R.id.lv_orders);
				return lv[0] != null && lv[0].getAdapter().getCount() == rows;
			}
		});
		return lv[0];
	}

	private static View row(ListView lv, String text) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A fresh row from the adapter, not the one on screen, so rows that are not laid out
			// are found too.
			View row = lv.getAdapter().getView(i, null, lv);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		// fail() throws, so the null return is never reached.
		fail("no row with " + text);
		return null;
	}

	private static List<String> rowTexts(ListView lv, String text) {
		return texts(row(lv, text));
	}

	/** The station of the list's only row. */
	private static String onlyRow(ListView lv) {
		assertEquals(1, lv.getAdapter().getCount());
		// Asserts there is exactly one row first, then reads the shop name from a freshly built
		// row.
		return ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_shop_name)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void waitUntilText(final Activity a, final int id, final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(a, id));
			}
		});
	}

	private static void waitForToast(final String text) {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	private static AlertDialog waitForDialog() {
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Waits until the latest alert dialog exists and is showing, so a dialog that was
				// already dismissed does not count.
				return ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void dialogButton(int which) {
		// settle() after the click lets the request or screen change triggered by the button run.
		waitForDialog().getButton(which).performClick();
		settle();
	}

	private static void clickItem(AbsListView grid, int position) {
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Grid slot → CameraPopWindow's button → the activity started for result. */
	private static ShadowActivity.IntentForResult popupChoice(Activity a, int slot, int button) {
		clickItem((AbsListView) a.findViewById(R.id.gv_pic), slot);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button)
				.performClick();
		// The grid tap opens the popup, and the chosen button starts an activity for a result,
		// which is taken here.
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		// The same start is also taken from the plain started queue, so a later nextStarted() sees
		// only newer starts.
		nextStarted();
		return started;
	}

	/** The camera popup's choice, answered with a photo in the result's "data" extra; waits for its upload. */
	private static void takePhoto(final OrderEvaluateActivity a, final int slot) {
		ShadowActivity.IntentForResult camera = popupChoice(a, slot, R.id.tv_camera);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// A small 48 by 32 bitmap stands as the camera's photo in the result's "data" extra.
		Bitmap photo = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Slot n is done when n + 1 photos are shown, e.g. slot 0 once the count reaches
				// 1.
				return a.getShowCount() == slot + 1;
			}
		});
	}

	/** The picker from the popup over four photos: the fourth is refused, the third unticked; waits for the two uploads. */
	private static void pickPhotos(Activity a, int slot) throws Exception {
		ShadowActivity.IntentForResult pick = popupChoice(a, slot, R.id.tv_picture);
		ContentResolver resolver = a.getContentResolver();
		List<File> files = new ArrayList<File>();
		// Four gallery images are inserted into MediaStore. Each row's DATA column gives the file
		// path the PNG is written to.
		for (int i = 0; i < 4; i++) {
			ContentValues row = new ContentValues();
			row.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".png");
			row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			Cursor c = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(0));
			c.close();
			file.getParentFile().mkdirs();
			// Widths 60 to 63 give each of the four files different content.
			ImageIO.write(new BufferedImage(60 + i, 40, BufferedImage.TYPE_INT_RGB), "png", file);
			files.add(file);
		}
		SelectPhotoActivity picker = (SelectPhotoActivity) start(activityClass(pick.intent), pick.intent);
		AbsListView photos = (AbsListView) picker.findViewById(R.id.gv_photo);
		// Taps 0, 1 and 2 select three photos, tap 3 is refused at the limit, and tapping 2 again
		// unticks it, leaving two.
		for (int i : new int[] { 0, 1, 2, 3, 2 }) {
			photos.getAdapter().getView(i, null, photos).findViewById(R.id.id_item_image).performClick();
		}
		assertEquals(2, MainApp.theApp.mSelectedImage.size());
		picker.findViewById(R.id.bt_sure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The result carries no data. The selection is read from MainApp.theApp.mSelectedImage,
		// which holds the two photos asserted above.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, null);
		waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A picture counts as uploaded once its id is positive, and the wait ends at
				// exactly two.
				int uploaded = 0;
				for (AddPicBean b : MainApp.theApp.picList) {
					uploaded += b.getId() > 0 ? 1 : 0;
				}
				return uploaded == 2;
			}
		});
		for (File file : files) { // the photos picked from the gallery are left as they were (PNG)
			// A PNG file starts with the byte 0x89, so this fails if a picked file was rewritten
			// in another format.
			assertEquals(0x89, Files.readAllBytes(file.toPath())[0] & 0xff);
		}
	}
}
