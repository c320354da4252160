package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Rules of the backend replacement that the app's jobs rest on, spoken to as the app speaks to it
 * (form POSTs to 0_1/service/...ashx, replies {"body": ...}).
 */
public class BackendRulesTest {

	private static final BackendServer server = BackendServer.start(0);

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void smsCodesArePerPhoneAndSingleUse() throws Exception {
		post("phone/sendsms", "phoneNum", "13700000001", "type", "1");
		post("phone/sendsms", "phoneNum", "13700000002", "type", "1");
		String first = server.lastSmsCode("13700000001");
		String second = server.lastSmsCode("13700000002");
		assertNotEquals(first, second);

		assertEquals(0, state(post("user/logUser", "phoneNum", "13700000002", "code", first)));
		int user = state(post("user/logUser", "phoneNum", "13700000001", "code", first));
		assertTrue(user > 0);
		JsonObject again = post("user/logUser", "phoneNum", "13700000001", "code", first);
		assertEquals(0, state(again));
		assertEquals("验证码错误或已失效", again.getAsJsonObject("body").get("ErrMsg").getAsString());
		// The failed try with another phone's code left this phone's own code usable.
		assertTrue(state(post("user/logUser", "phoneNum", "13700000002", "code", second)) > 0);
	}

	@Test
	public void ordersArePricedFromTheCatalogueAndOnlyMarkPaidPaysThem() throws Exception {
		int user = login("13700000003");
		int other = login("13700000004");
		int car = state(post("auto/adduserautomodel", "userID", "" + user, "autoModelID", "1", "year", "2015"));
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 2 * 86400000L));
		// The client's own prices (1.0) are not taken: station 1's labour 40+20, items 3 (268) and 5 (45).
		String order = "[{\"serviceDate\":\"" + day + "\",\"userID\":" + user + ",\"userautoID\":" + car
				+ ",\"isMorning\":1,\"servicePrice\":1.0,\"itemAmount\":1.0,\"orderSource\":3,\"projectID\":1,\"stationID\":1,"
				+ "\"services\":[{\"serviceID\":101,\"cancelParts\":\"\",\"items\":["
				+ "{\"byItemID\":0,\"itemID\":3,\"OEID\":1,\"grade\":1,\"quantity\":1},"
				+ "{\"byItemID\":0,\"itemID\":5,\"OEID\":2,\"grade\":1,\"quantity\":1}]}]}]";
		int id = Integer.parseInt(post("order/createorder", "data", order).get("body").getAsString());
		assertEquals(373.0, post("order/getorder", "orderID", "" + id).getAsJsonObject("body").get("payAmount").getAsDouble(), 0.001);

		String pay = "{\"payType\":1,\"payAmount\":373.0,\"orderList\":[{\"orderID\":" + id + ",\"orderDesc\":\"请上午到店\"}]}";
		assertEquals(0, state(post("order/submitorder", "userID", "" + other, "data", pay)));
		assertEquals(0, post("order/getpreparepayorders", "userID", "" + other, "orderIDs", "" + id).getAsJsonObject("body")
				.getAsJsonArray("orderList").size());
		JsonObject unpaid = post("order/submitorder", "userID", "" + user, "data", pay);
		assertEquals(0, state(unpaid));
		assertEquals("在线支付暂未开通，订单未支付", unpaid.getAsJsonObject("body").get("ErrMsg").getAsString());
		assertEquals(0, server.orderStatus(id));

		// a red packet must be the user's own and unused; its order's payment uses it
		String withRed = "{\"payType\":1,\"orderList\":[{\"orderID\":" + id + ",\"redID\":%d}]}";
		JsonObject othersRed = post("order/submitorder", "userID", "" + user, "data",
				String.format(withRed, server.giveRedPacket(other, 20, "新用户红包")));
		assertEquals("红包不可用", othersRed.getAsJsonObject("body").get("ErrMsg").getAsString());
		int red = server.giveRedPacket(user, 20, "新用户红包");
		assertEquals(0, state(post("order/submitorder", "userID", "" + user, "data", String.format(withRed, red))));
		assertEquals(red, server.redPacketOf(id));

		server.markPaid(id);
		assertEquals("红包不可用", post("order/submitorder", "userID", "" + user, "data", String.format(withRed, red))
				.getAsJsonObject("body").get("ErrMsg").getAsString());
		assertEquals(1, state(post("order/submitorder", "userID", "" + user, "data", pay)));
		assertEquals(1, server.orderStatus(id));
		assertEquals(0, state(post("order/cancelorder", "orderID", "" + id)));
		assertEquals(1, server.orderStatus(id));
	}

	private static int login(String phone) throws Exception {
		post("phone/sendsms", "phoneNum", phone, "type", "1");
		return state(post("user/logUser", "phoneNum", phone, "code", server.lastSmsCode(phone)));
	}

	private static int state(JsonObject reply) {
		return reply.getAsJsonObject("body").get("State").getAsInt();
	}

	/** A form POST as the app's HttpRequest sends it (width and online first), the reply's JSON. */
	private static JsonObject post(String endpoint, String... pairs) throws Exception {
		StringBuilder form = new StringBuilder("width=720&online=true");
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "0_1/service/" + endpoint + ".ashx").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		out.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return JsonParser.parseString(new String(bytes.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
	}
}
