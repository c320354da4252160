// Backend replacement for the app's API, for tests and the start command: the read-only catalogue, filled by Gson from catalogue.json.
package stubserver;

import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class Catalogue {

	public static class Version {
		int typeID;
		double version;
		boolean force;
		String desc;
	}

	public static class Area {
		int areaID;
		String area_Cn;
		String firstLetter;
		boolean isRecommend;
		String province;
	}

	public static class Brand {
		int autoBrandID;
		String autoBrandName;
		String firstLetter;
		String brandImage;
	}

	public static class Series {
		int AutoSeriesID;
		String AutoSeriesName;
		boolean isDomestic;
		int autoBrandID;
	}

	public static class Model {
		int autoModelID;
		String autoModelName;
		int AutoSeriesID;
		String displacement;
		List<String> years;
		String image;
	}

	public static class CarParam {
		int paramID;
		String autoParamName;
		boolean canEdit;
		List<String> values;
	}

	public static class Project {
		int projectID;
		String projectName;
		int projectType;
		int isKT;
		String img;
		String projectDesc;
	}

	public static class ParamValue {
		int autoParamValueID;
		String autoParamValue;
	}

	public static class MaintainParam {
		int paramID;
		String autoParamName;
		String paramRemark;
		String paramDesc;
		List<Integer> projectIDs;
		List<Integer> autoModelIDs;
		List<ParamValue> values;
	}

	public static class Item {
		int itemID;
		String itemShowName;
		int brandID;
		String brandName;
		double salesPrice;
		int dosage;
		String units;
		int orderby;
		String itemImages;
		String itemDesc;
		List<Integer> addItemIDs;
		int paramValueID;
	}

	public static class Oem {
		int OEID;
		String OEParam;
		List<Integer> itemIDs;
	}

	public static class Part {
		int PartsID;
		String PartsName;
		int dosage;
		String units;
		String MIntervalMile;
		String MIntervalDate;
		int isParts;
		boolean canCancel;
		boolean moreBrand;
		List<Oem> OEMList;
	}

	public static class PackagePart {
		int PartsID;
		List<Integer> itemIDs;
	}

	public static class PackageService {
		int serviceID;
		String serviceName;
		List<PackagePart> parts;
	}

	public static class Package {
		int projectID;
		int grade;
		double servicePrice;
		String projectDesc;
		List<PackageService> services;
	}

	public static class StationService {
		String serviceName;
		double price;
	}

	public static class StationProject {
		int projectID;
		List<StationService> services;

		double price() {
			double p = 0;
			for (StationService s : services) {
				p += s.price;
			}
			return p;
		}
	}

	public static class Station {
		int stationID;
		String stationName;
		int areaID;
		String provinceName;
		String cityName;
		String districtName;
		String address;
		double lat;
		double lng;
		String img;
		String tel;
		int bookMinDays;
		int bookMaxDays;
		List<Integer> autoBrandIDs;
		List<StationProject> projects;

		StationProject project(int projectID) {
			for (StationProject p : projects) {
				if (p.projectID == projectID) {
					return p;
				}
			}
			return null;
		}
	}

	public static class Category {
		int categoryID;
		String categoryName;
		List<Category> list;
	}

	public static class SelfService {
		int SelfServiceID;
		String SelfServiceName;
		double SalePrice;
		String Unit;
		String Description;
		String img;
		int stationID;
		int categoryID;
	}

	public static class Ad {
		int aID;
		int Aid;
		String adname;
		String imgUrl;
		String HttpUrl;
	}

	public static class Process {
		int projectID;
		String projectName;
		String img;
		int state;
	}

	public static class OpinionType {
		String name;
		String val;
	}

	public static class PayType {
		int payTypeID;
		String payTypeDesc;
	}

	List<Version> versions;
	int defaultAreaID;
	List<Area> areas;
	List<Brand> brands;
	List<Series> series;
	List<Model> models;
	List<CarParam> carParams;
	List<Project> projects;
	List<MaintainParam> maintainParams;
	List<Item> items;
	List<Part> parts;
	List<Package> packages;
	List<Station> stations;
	List<Category> selfServiceCategories;
	List<SelfService> selfServices;
	List<Ad> ads;
	List<Process> processes;
	List<OpinionType> opinionTypes;
	List<PayType> payTypes;

	static Catalogue load() {
		InputStream in = Catalogue.class.getResourceAsStream("/catalogue.json");
		if (in == null) {
			throw new IllegalStateException("catalogue.json is not on the classpath");
		}
		try {
			return new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	Area area(int id) {
		for (Area a : areas) {
			if (a.areaID == id) {
				return a;
			}
		}
		return null;
	}

	Brand brand(int id) {
		for (Brand b : brands) {
			if (b.autoBrandID == id) {
				return b;
			}
		}
		return null;
	}

	Series series(int id) {
		for (Series s : series) {
			if (s.AutoSeriesID == id) {
				return s;
			}
		}
		return null;
	}

	Model model(int id) {
		for (Model m : models) {
			if (m.autoModelID == id) {
				return m;
			}
		}
		return null;
	}

	/** The brand of a catalogue model, or null. */
	Brand brandOf(Model m) {
		Series s = m == null ? null : series(m.AutoSeriesID);
		return s == null ? null : brand(s.autoBrandID);
	}

	Project project(int id) {
		for (Project p : projects) {
			if (p.projectID == id) {
				return p;
			}
		}
		return null;
	}

	MaintainParam maintainParam(int id) {
		for (MaintainParam p : maintainParams) {
			if (p.paramID == id) {
				return p;
			}
		}
		return null;
	}

	/** The maintenance parameter that owns a value ID, or null. */
	MaintainParam paramOfValue(int valueID) {
		for (MaintainParam p : maintainParams) {
			for (ParamValue v : p.values) {
				if (v.autoParamValueID == valueID) {
					return p;
				}
			}
		}
		return null;
	}

	CarParam carParam(int id) {
		for (CarParam p : carParams) {
			if (p.paramID == id) {
				return p;
			}
		}
		return null;
	}

	Item item(int id) {
		for (Item i : items) {
			if (i.itemID == id) {
				return i;
			}
		}
		return null;
	}

	Part part(int id) {
		for (Part p : parts) {
			if (p.PartsID == id) {
				return p;
			}
		}
		return null;
	}

	List<Package> packages(int projectID) {
		List<Package> r = new ArrayList<Package>();
		for (Package p : packages) {
			if (p.projectID == projectID) {
				r.add(p);
			}
		}
		return r;
	}

	Package pack(int projectID, int grade) {
		for (Package p : packages) {
			if (p.projectID == projectID && p.grade == grade) {
				return p;
			}
		}
		return null;
	}

	Station station(int id) {
		for (Station s : stations) {
			if (s.stationID == id) {
				return s;
			}
		}
		return null;
	}

	SelfService selfService(int id) {
		for (SelfService s : selfServices) {
			if (s.SelfServiceID == id) {
				return s;
			}
		}
		return null;
	}

	/** The parent category of a sub-category ID, or the category itself if it is a parent; null if unknown. */
	Category parentCategory(int id) {
		for (Category c : selfServiceCategories) {
			if (c.categoryID == id) {
				return c;
			}
			if (c.list != null) {
				for (Category child : c.list) {
					if (child.categoryID == id) {
						return c;
					}
				}
			}
		}
		return null;
	}
}
