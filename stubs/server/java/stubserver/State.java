// Backend replacement for the app's API, for tests and the start command: the mutable state (users, cars, orders, uploads, ...).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class State {

	static class User {
		int id;
		String phone;
		String nickName;
		String realName = "";
		int gender;
		long birthday;
		int portraitImg;
		double score;
		double onlineCash;
		/** messages the operations side sent; nothing marks them read (the message page is the web site's) */
		List<String> messages = new ArrayList<String>();
		String toPhone = "";
		int registSource;
		Set<Integer> stations = new LinkedHashSet<Integer>();
	}

	static class Car {
		int id;
		int userID;
		int autoModelID;
		String year;
		boolean isDefault;
		String VIN = "";
		String plateNumber = "";
		String onRoadTime = "";
		String produceDate = "";
		String onRoadMileage = "";
		/** maintenance paramID -> chosen autoParamValueID */
		Map<Integer, Integer> params = new HashMap<Integer, Integer>();
		/** car paramID (engine, colour) -> text */
		Map<Integer, String> texts = new HashMap<Integer, String>();

		boolean isComplete() {
			return plateNumber.length() > 0 && onRoadTime.length() > 0 && produceDate.length() > 0
					&& onRoadMileage.length() > 0;
		}
	}

	static class OrderLine {
		int itemID;
		String itemName;
		String categoryName;
		int itemCount;
		String itemImages;
		int partsID;
		double itemTotalPrice;
	}

	static class Order {
		int id;
		String code;
		int userID;
		int carID;
		int autoModelID;
		String autoModelName;
		int projectID;
		int grade;
		int stationID;
		long serviceDate;
		int isMorning;
		double servicePrice;
		double itemAmount;
		double payAmount;
		int orderSource;
		int status;
		long createDate;
		String userDesc = "";
		String sysDesc = "";
		/** the red packet submitted with the order, 0 none */
		int redID;
		List<OrderLine> lines = new ArrayList<OrderLine>();
	}

	static class RedPacket {
		int id;
		int userID;
		double amount;
		String desc;
		/** its order was paid */
		boolean used;
	}

	static class Evaluation {
		int id;
		int orderID;
		int userID;
		String content;
		int autoEvaluate;
		int techEvaluate;
		int mannerEvaluate;
		int environmentEvaluate;
		List<Integer> images = new ArrayList<Integer>();
		long time;
	}

	static class Image {
		int id;
		int userID;
		int type;
		String ext;
		byte[] data;
	}

	static class CustomerService {
		int id;
		int userID;
		int orderID;
		int customerType;
		int category;
		String remark;
		List<Integer> images;
		long time;
	}

	static class Opinion {
		int id;
		int userID;
		String type;
		String title;
		String description;
		long time;
	}

	static class SignIn {
		int id;
		int selfServiceID;
		int userID;
		boolean isRecommend;
		String description;
		List<Integer> images;
		long time;
	}

	int nextId = 1;
	Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	Map<Integer, Car> cars = new LinkedHashMap<Integer, Car>();
	Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	List<Evaluation> evaluations = new ArrayList<Evaluation>();
	Map<Integer, Image> images = new LinkedHashMap<Integer, Image>();
	List<CustomerService> customerServices = new ArrayList<CustomerService>();
	List<Opinion> opinions = new ArrayList<Opinion>();
	List<SignIn> signIns = new ArrayList<SignIn>();
	Map<Integer, RedPacket> redPackets = new LinkedHashMap<Integer, RedPacket>();
	/** the times the activities were published */
	List<Long> activities = new ArrayList<Long>();
	/** "phone|type" -> code */
	Map<String, String> smsCodes = new HashMap<String, String>();
	/** phone -> the last code sent to it */
	Map<String, String> lastSms = new HashMap<String, String>();

	int newId() {
		return nextId++;
	}

	User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	List<Car> carsOf(int userID) {
		List<Car> r = new ArrayList<Car>();
		for (Car c : cars.values()) {
			if (c.userID == userID) {
				r.add(c);
			}
		}
		return r;
	}

	Car defaultCar(int userID) {
		for (Car c : carsOf(userID)) {
			if (c.isDefault) {
				return c;
			}
		}
		return null;
	}

	List<RedPacket> unusedRedPackets(int userID) {
		List<RedPacket> r = new ArrayList<RedPacket>();
		for (RedPacket p : redPackets.values()) {
			if (p.userID == userID && !p.used) {
				r.add(p);
			}
		}
		return r;
	}

	Evaluation evaluationOf(int orderID) {
		for (Evaluation e : evaluations) {
			if (e.orderID == orderID) {
				return e;
			}
		}
		return null;
	}
}
