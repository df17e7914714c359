// Stand-in for the company's feedback API and the Google Places details call, written for local runs and tests.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers the app's requests over https on localhost from the stores and places in the seed file
 * (system property stubserver.data), and keeps what the app sends in the public fields below so
 * tests can check it. Requests are handled one at a time.
 */
@SuppressWarnings("unchecked")
public final class FeedbackServer implements HttpHandler {
	/** An installed app, known by its AccessToken. */
	public static final class App {
		public final String accessToken;
		public Map<String, Object> registration;
		public String version, notificationToken, notificationIdType, linkedStoreId;
		/** A store id that /apps/status suggests, and search lists first, until this app rates it. */
		public String suggestedStoreId;

		App(String accessToken) {
			this.accessToken = accessToken;
		}
	}

	/** A posted rating: its raw JSON, the size of its image (0 without one) and its messages. */
	public static final class Rating {
		public int id, imageSize;
		public String accessToken, storeId, storeName, raw, created;
		public Map<String, Object> json;
		public final List<Message> messages = new CopyOnWriteArrayList<Message>();
	}

	/** A message about a rating. user is the store's contact on the store's messages, else null. */
	public static final class Message {
		public String text, created, couponDescription;
		public Map<String, Object> user;
		public boolean read;
	}

	public static final class Coupon {
		public int id;
		public String accessToken, code;
		public Map<String, Object> store;
		public boolean valid = true;
	}

	private static final class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	public final Map<String, App> apps = new ConcurrentHashMap<String, App>();
	public final List<Rating> ratings = new CopyOnWriteArrayList<Rating>();
	public final List<Coupon> coupons = new CopyOnWriteArrayList<Coupon>();
	/** TransferToken -> store id; an app registering with one is linked to that store once. */
	public final Map<String, String> transferTokens = new ConcurrentHashMap<String, String>();
	public final List<Map<String, Object>> stores, places;
	private final Map<String, Object> seed;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private HttpsServer server;
	private int nextId = 1;

	/** Reads the seed and makes a plain PNG for each "/img/NAME.png" in it, coloured java.awt.Color.NAME. */
	private FeedbackServer(String text) throws IOException {
		seed = (Map<String, Object>) Json.parse(text);
		stores = (List<Map<String, Object>>) seed.get("Stores");
		places = (List<Map<String, Object>>) seed.get("Places");
		transferTokens.putAll((Map<String, String>) seed.get("TransferTokens"));
		for (Matcher m = Pattern.compile("\"(/img/(\\w+)\\.png)\"").matcher(text); m.find();) {
			int rgb;
			try {
				rgb = ((Color) Color.class.getField(m.group(2)).get(null)).getRGB();
			} catch (Exception ex) {
				rgb = m.group(2).hashCode();
			}
			BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
			for (int i = 0; i < 64 * 64; i++) {
				image.setRGB(i % 64, i / 64, rgb);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			images.put(m.group(1), png.toByteArray());
		}
	}

	/** Starts the server on localhost; port 0 takes a free port. */
	public static FeedbackServer start(int port) throws IOException {
		String data = System.getProperty("stubserver.data", "stubs/server/stubserver/seed.json");
		FeedbackServer fs = new FeedbackServer(new String(Files.readAllBytes(Paths.get(data)), StandardCharsets.UTF_8));
		char[] pass = System.getProperty("stubserver.storepass", "changeit").toCharArray();
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keystore(new String(pass)));
			keys.load(in, pass);
			in.close();
			// The JDK's own TLS, whatever provider the tests install first.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(keys, pass);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			fs.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			fs.server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (GeneralSecurityException ex) {
			throw new IOException(ex);
		}
		fs.server.createContext("/", fs);
		fs.server.start();
		return fs;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** "localhost:PORT", the value for the rennotia.apiHost and rennotia.placesHost properties. */
	public String host() {
		return "localhost:" + getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8443).getPort());
	}

	/**
	 * The key store (system property stubserver.keystore), made with keytool when missing. Its
	 * localhost key entry alone makes it a trust store for the JDK's and Conscrypt's TLS.
	 */
	private static synchronized File keystore(String pass) throws IOException {
		File file = new File(System.getProperty("stubserver.keystore", "target/localhost.p12")).getAbsoluteFile();
		if (!file.exists()) {
			file.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
					"-genkeypair", "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
					"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-keystore", file.getPath(), "-storepass",
					pass, "-keypass", pass, "-storetype", "PKCS12").redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			try {
				if (keytool.waitFor() != 0) {
					throw new IOException("keytool failed: " + output);
				}
			} catch (InterruptedException ex) {
				throw new IOException(ex);
			}
		}
		return file;
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		int code = 200;
		Object answer;
		try {
			answer = route(ex);
		} catch (Fail fail) {
			code = fail.code;
			answer = map("Message", fail.getMessage());
		} catch (RuntimeException bad) {
			code = 400;
			answer = map("Message", "bad request: " + bad);
		}
		byte[] body = answer instanceof byte[] ? (byte[]) answer : Json.write(answer).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", answer instanceof byte[] ? "image/png" : "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Object route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().replaceAll("(.)/+$", "$1");
		String call = ex.getRequestMethod() + " " + path;
		Map<String, String> q = form(ex.getRequestURI().getRawQuery());
		Map<String, byte[]> fields = fields(ex);
		String raw = fields.containsKey("raw") ? new String(fields.get("raw"), StandardCharsets.UTF_8) : null;
		if (call.equals("POST /apps/create")) {
			return createApp(json(raw));
		} else if (call.equals("PUT /apps")) {
			return updateApp(json(raw));
		} else if (call.equals("GET /apps/status")) {
			return status(app(q.get("AccessToken")));
		} else if (call.equals("GET /stores")) {
			return search(q);
		} else if (call.startsWith("GET /stores/")) {
			return details(store(path.substring("/stores/".length())));
		} else if (call.equals("POST /ratings")) {
			return postRating(app(q.get("AccessToken")), raw, fields.get("image"));
		} else if (call.equals("GET /ratings")) {
			return ratings(app(q.get("AccessToken")));
		} else if (call.equals("GET /messages")) {
			return messages(rating(app(q.get("AccessToken")), q.get("RatingId")));
		} else if (call.equals("POST /messages")) {
			return postMessage(app(q.get("AccessToken")), json(raw));
		} else if (call.equals("GET /coupons")) {
			return coupons(app(q.get("AccessToken")));
		} else if (call.equals("GET /maps/api/place/details/json")) {
			return placeDetails(q.get("reference"));
		} else if (call.startsWith("GET /img/") && images.containsKey(path)) {
			return images.get(path);
		}
		throw new Fail(404, "no such resource: " + call);
	}

	private Map<String, Object> createApp(Map<String, Object> r) {
		App app = new App(UUID.randomUUID().toString());
		app.registration = r;
		app.version = str(r.get("Version"));
		apps.put(app.accessToken, app);
		Map<String, Object> answer = map("AccessToken", app.accessToken, "StoreId", null);
		String storeId = r.get("TransferToken") == null ? null : transferTokens.remove(str(r.get("TransferToken")));
		if (storeId != null) {
			app.linkedStoreId = storeId;
			answer.put("StoreId", storeId);
			answer.put("StoreName", store(storeId).get("Name"));
		}
		return answer;
	}

	private Map<String, Object> updateApp(Map<String, Object> r) {
		App app = app(str(r.get("AccessToken")));
		if (r.containsKey("Version")) {
			app.version = str(r.get("Version"));
		}
		if (r.containsKey("NotificationToken")) {
			app.notificationToken = str(r.get("NotificationToken"));
			app.notificationIdType = str(r.get("NotificationIDType"));
		}
		if (r.get("InvalidatedCoupons") instanceof List) {
			for (Object id : (List<?>) r.get("InvalidatedCoupons")) {
				for (Coupon coupon : coupons) {
					if (coupon.accessToken.equals(app.accessToken) && coupon.id == num(id)) {
						coupon.valid = false;
					}
				}
			}
		}
		return map();
	}

	private Map<String, Object> status(App app) {
		Map<String, Object> s = suggestion(app);
		int unread = 0;
		for (Rating rating : ratings) {
			unread += rating.accessToken.equals(app.accessToken) ? unread(rating) : 0;
		}
		return map("StoreName", s == null ? null : s.get("Name"), "StoreId", s == null ? null : s.get("Id"),
				"StoreImageUrl", s == null ? null : url(s.get("ImageUrl")), "NumberUnreadMessages", unread);
	}

	/** The app's suggested store while the app has not rated it, else null. */
	private Map<String, Object> suggestion(App app) {
		if (app == null || app.suggestedStoreId == null) {
			return null;
		}
		for (Rating rating : ratings) {
			if (rating.accessToken.equals(app.accessToken) && app.suggestedStoreId.equals(rating.storeId)) {
				return null;
			}
		}
		return find(stores, "Id", app.suggestedStoreId);
	}

	/**
	 * Stores (and with igs=1 places, as Id "0") whose name holds `name`, nearest first; the app's
	 * suggested store comes first. A next-page token carries start, limit, the distance limit and
	 * the suggested store's id, so later pages (asked for without AccessToken) keep that order.
	 */
	private Map<String, Object> search(Map<String, String> q) {
		int start = num(q.get("start")), limit = q.containsKey("limit") ? num(q.get("limit")) : 15;
		double maxKm = "2".equals(q.get("distance")) ? 2 : 0;
		Map<String, Object> suggested = suggestion(q.containsKey("AccessToken") ? apps.get(q.get("AccessToken")) : null);
		if (q.containsKey("npt")) {
			String[] token = q.get("npt").split(":", -1);
			if (token.length != 4) {
				throw new Fail(400, "unknown NextPageToken");
			}
			start = num(token[0]);
			limit = num(token[1]);
			maxKm = Double.parseDouble(token[2]);
			suggested = find(stores, "Id", token[3]);
		}
		if (start < 0 || limit < 1) {
			throw new Fail(400, "bad start or limit");
		}
		String name = q.containsKey("name") ? q.get("name").toLowerCase(Locale.ROOT) : "";
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : stores) {
			if (str(s.get("Name")).toLowerCase(Locale.ROOT).contains(name)) {
				found.add(map("Id", s.get("Id"), "Name", s.get("Name"), "Latitude", s.get("Latitude"), "Longitude",
						s.get("Longitude"), "Distance", 0.0, "DistanceString", "", "IsPremium", value(s, "IsPremium"),
						"GooglePlacesId", s.getOrDefault("GooglePlacesId", ""), "Reference", s.getOrDefault("Reference", ""),
						"ImageUrl", url(s.get("ImageUrl")), "PreviewImageUrl", url(s.get("PreviewImageUrl")),
						"StreetAddress", s.get("StreetAddress")));
			}
		}
		for (Map<String, Object> p : "1".equals(q.get("igs")) ? places : Collections.<Map<String, Object>>emptyList()) {
			if (str(p.get("Name")).toLowerCase(Locale.ROOT).contains(name)) {
				found.add(map("Id", "0", "Name", p.get("Name"), "Latitude", p.get("Latitude"), "Longitude",
						p.get("Longitude"), "Distance", 0.0, "DistanceString", "", "IsPremium", 0, "GooglePlacesId",
						p.get("PlaceId"), "Reference", p.get("Reference"), "StreetAddress",
						p.get("Route") + " " + p.get("StreetNumber")));
			}
		}
		if (q.get("lat") != null && q.get("lon") != null) {
			double lat = Double.parseDouble(q.get("lat")), lon = Double.parseDouble(q.get("lon"));
			for (Map<String, Object> m : new ArrayList<Map<String, Object>>(found)) {
				double km = km(lat, lon, ((Number) m.get("Latitude")).doubleValue(), ((Number) m.get("Longitude")).doubleValue());
				m.put("Distance", Math.round(km * 1000) / 1000.0);
				m.put("DistanceString", km < 1 ? Math.round(km * 1000) + " m" : String.format(Locale.ROOT, "%.1f km", km));
				if (maxKm > 0 && km > maxKm) {
					found.remove(m);
				}
			}
			Collections.sort(found, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return Double.compare((Double) a.get("Distance"), (Double) b.get("Distance"));
				}
			});
		}
		Map<String, Object> first = suggested == null ? null : find(found, "Id", suggested.get("Id"));
		if (first != null) {
			found.remove(first);
			found.add(0, first);
		}
		List<Map<String, Object>> page = found.subList(Math.min(start, found.size()), Math.min(start + limit, found.size()));
		boolean google = find(page, "Id", "0") != null;
		return map("Results", page, "NextPageToken", start + limit < found.size() ? (start + limit) + ":" + limit + ":" + maxKm + ":" + (first == null ? "" : first.get("Id")) : null,
				"SugStoreIndex", page.indexOf(first), "SugNum", page.contains(first) ? 1 : 0,
				"GoogleLink", google ? Arrays.asList("powered by Google") : Collections.emptyList());
	}

	private static double km(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** The store's details: every key of StoreDefaults, from the store or else the default. */
	private Map<String, Object> details(Map<String, Object> store) {
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		for (String key : ((Map<String, Object>) seed.get("StoreDefaults")).keySet()) {
			answer.put(key, key.equals("ImageUrl") ? url(value(store, key)) : value(store, key));
		}
		return answer;
	}

	private Map<String, Object> postRating(App app, String raw, byte[] image) {
		Map<String, Object> r = json(raw);
		Map<String, Object> store = null;
		Rating rating = new Rating();
		if (r.get("StoreId") != null) {
			store = store(str(r.get("StoreId")));
			checkRequired(store, r);
			rating.storeId = str(store.get("Id"));
			rating.storeName = str(store.get("Name"));
		} else if (r.get("GooglePlacesId") != null && r.get("GoogleStore") instanceof Map) {
			rating.storeName = str(((Map<String, Object>) r.get("GoogleStore")).get("Name"));
		} else {
			throw new Fail(400, "StoreId or GooglePlacesId and GoogleStore missing");
		}
		rating.id = nextId++;
		rating.accessToken = app.accessToken;
		rating.raw = raw;
		rating.json = r;
		rating.imageSize = image == null ? 0 : image.length;
		rating.created = now();
		ratings.add(rating);
		String response = str(store == null ? seed.get("PlacesResponseText") : store.get("FeedbackResponseText"));
		Map<String, Object> offer = store == null ? null : (Map<String, Object>) store.get("Coupon");
		if (offer == null || num(r.get("Value")) < 4) {
			return map("FeedbackResponseText", response, "CouponDescription", "");
		}
		Coupon coupon = new Coupon();
		coupon.id = nextId++;
		coupon.accessToken = app.accessToken;
		coupon.store = store;
		coupon.code = rating.storeId + "-" + (1000 + coupon.id);
		coupons.add(coupon);
		rating.messages.add(message(response, str(offer.get("Description")), (Map<String, Object>) store.get("Contact")));
		return map("FeedbackResponseText", response, "CouponDescription", offer.get("Description"));
	}

	/**
	 * Value, Text and Customer.Email when the store requires them, and every required form element
	 * that is shown: one that no "show" condition hides, or one a holding condition shows. A
	 * holding "mandatory" condition makes its element required.
	 */
	private void checkRequired(Map<String, Object> store, Map<String, Object> r) {
		Map<String, Object> customer = r.get("Customer") instanceof Map ? (Map<String, Object>) r.get("Customer") : map();
		if (num(store.get("ValueIsRequired")) == 1 && num(r.get("Value")) < 1
				|| num(store.get("TextIsRequired")) == 1 && empty(r.get("Text"))
				|| num(store.get("EmailIsRequired")) == 1 && empty(customer.get("Email"))) {
			throw new Fail(400, "Value, Text or Customer.Email is required");
		}
		Map<String, Object> given = new HashMap<String, Object>();
		for (Object p : r.get("RatingProperties") instanceof List ? (List<?>) r.get("RatingProperties") : Collections.emptyList()) {
			given.put(str(((Map<String, Object>) p).get("Id")), ((Map<String, Object>) p).get("Value"));
		}
		Map<String, String> types = new HashMap<String, String>();
		Set<String> required = new HashSet<String>(), hidden = new HashSet<String>(), shown = new HashSet<String>();
		for (Object section : (List<?>) value(store, "RatingForm")) {
			for (Object e : (List<?>) ((Map<String, Object>) section).get("Elements")) {
				Map<String, Object> element = (Map<String, Object>) e;
				types.put(str(element.get("Id")), str(element.get("Type")));
				if (num(element.get("IsRequired")) == 1) {
					required.add(str(element.get("Id")));
				}
			}
		}
		for (Object c : (List<?>) value(store, "Conditions")) {
			Map<String, Object> condition = (Map<String, Object>) c;
			String source = str(condition.get("PropId"));
			boolean holds = holds(condition, types.get(source), given.get(source));
			for (Object p : (List<?>) condition.get("PropList")) {
				String id = str(((Map<String, Object>) p).get("Id")), type = str(((Map<String, Object>) p).get("Type"));
				if (type.equals("show")) {
					hidden.add(id);
					if (holds) {
						shown.add(id);
					}
				} else if (type.equals("mandatory") && holds) {
					required.add(id);
				}
			}
		}
		hidden.removeAll(shown);
		required.removeAll(hidden);
		for (String id : required) {
			if (empty(given.get(id))) {
				throw new Fail(400, "form element " + id + " is required");
			}
		}
	}

	/** As the app applies conditions: stars compare with Value, selections hold PosValId. */
	private static boolean holds(Map<String, Object> condition, String elementType, Object value) {
		if (value == null) {
			return false;
		}
		if ("5_stars".equals(elementType)) {
			int stars = num(value), limit = num(condition.get("Value"));
			String type = str(condition.get("Type"));
			return type.equals("equal") ? stars == limit : type.equals("smaller") ? stars > 0 && stars < limit
					: type.equals("greater") && stars > limit;
		}
		for (Object choice : value instanceof List ? (List<?>) value : Collections.singletonList(value)) {
			Object id = choice instanceof Map ? ((Map<String, Object>) ((Map<String, Object>) choice).get("Addone")).get("Id") : choice;
			if (num(id) == num(condition.get("PosValId"))) {
				return true;
			}
		}
		return false;
	}

	/** The app's ratings, newest first. Status 30 (read) once the store has written, else 10. */
	private List<Object> ratings(App app) {
		List<Object> answer = new ArrayList<Object>();
		for (Rating r : ratings) {
			if (r.accessToken.equals(app.accessToken)) {
				boolean answered = false;
				for (Message m : r.messages) {
					answered |= m.user != null;
				}
				Map<String, Object> store = r.storeId == null ? map("Name", r.storeName) : map("Id", r.storeId, "Name", r.storeName);
				answer.add(0, map("Id", r.id, "Value", r.json.get("Value"), "Text", r.json.get("Text"), "DeclaredTimestamp",
						r.json.get("DeclaredTimestamp"), "CreatedTimestamp", r.created, "NumberUnreadMessages", unread(r),
						"Status", answered ? 30 : 10, "StatusMessage", answered ? "Status: read" : "Status: received",
						"Store", store));
			}
		}
		return answer;
	}

	private static int unread(Rating rating) {
		int unread = 0;
		for (Message m : rating.messages) {
			unread += m.read ? 0 : 1;
		}
		return unread;
	}

	/** The rating's messages, oldest first; reading marks them read. */
	private List<Object> messages(Rating rating) {
		List<Object> answer = new ArrayList<Object>();
		for (Message m : rating.messages) {
			Map<String, Object> json = map("Text", m.text, "TimestampCreated", m.created);
			if (m.couponDescription != null) {
				json.put("CouponDescription", m.couponDescription);
			}
			if (m.user != null) {
				json.put("User", m.user);
			}
			m.read = true;
			answer.add(json);
		}
		return answer;
	}

	/** Adds the app user's message, and the store's reply to it. */
	private Map<String, Object> postMessage(App app, Map<String, Object> r) {
		Rating rating = rating(app, str(r.get("RatingId")));
		String text = str(r.get("Text"));
		if (empty(text)) {
			throw new Fail(400, "Text missing");
		}
		Message own = message(text, null, null);
		own.read = true;
		rating.messages.add(own);
		if (rating.storeId != null) {
			rating.messages.add(message("We received your message \"" + text + "\" and will take care of it.", null,
					(Map<String, Object>) store(rating.storeId).get("Contact")));
		}
		return map();
	}

	private static Message message(String text, String couponDescription, Map<String, Object> user) {
		Message m = new Message();
		m.text = text;
		m.couponDescription = couponDescription;
		m.user = user;
		m.created = now();
		return m;
	}

	private List<Object> coupons(App app) {
		List<Object> answer = new ArrayList<Object>();
		for (Coupon c : coupons) {
			if (c.accessToken.equals(app.accessToken)) {
				Map<String, Object> offer = (Map<String, Object>) c.store.get("Coupon");
				answer.add(map("Id", c.id, "Description", offer.get("Description"), "Value", c.code, "Disclaimer",
						offer.get("Disclaimer"), "ImageUrl", url(offer.get("ImageUrl")), "IsValid", c.valid ? 1 : 0,
						"Name", c.store.get("Name"), "StreetAddress", c.store.get("StreetAddress"), "City", c.store.get("City")));
			}
		}
		return answer;
	}

	/**
	 * Only the reference parameter is read here: any API key or place_id is ignored, and a request
	 * by place_id alone gives NOT_FOUND. The Google Places Details service, by contrast, answers
	 * REQUEST_DENIED without a valid key and accepts place_id as well as reference.
	 */
	private Map<String, Object> placeDetails(String reference) {
		Map<String, Object> p = find(places, "Reference", reference);
		if (p == null) {
			return map("status", "NOT_FOUND");
		}
		// Each address component here has only long_name and types, while the Google Places
		// service also gives a short_name for each component.
		List<Object> address = Arrays.<Object>asList(
				map("long_name", p.get("StreetNumber"), "types", Arrays.asList("street_number")),
				map("long_name", p.get("Route"), "types", Arrays.asList("route")),
				map("long_name", p.get("City"), "types", Arrays.asList("locality", "political")),
				map("long_name", p.get("PostalCode"), "types", Arrays.asList("postal_code")));
		// The result in this stub holds only name, phone, website, url, geometry.location and
		// address components. The Google Places details result also carries fields such as
		// formatted_address and place_id, which this answer leaves out.
		return map("status", "OK", "result", map("name", p.get("Name"), "international_phone_number", p.get("Phone"),
				"website", p.get("Website"), "url", p.get("Url"), "geometry",
				map("location", map("lat", p.get("Latitude"), "lng", p.get("Longitude"))), "address_components", address));
	}

	private App app(String accessToken) {
		App app = accessToken == null ? null : apps.get(accessToken);
		if (app == null) {
			throw new Fail(401, "unknown AccessToken");
		}
		return app;
	}

	private Map<String, Object> store(String id) {
		Map<String, Object> store = find(stores, "Id", id);
		if (store == null) {
			throw new Fail(404, "unknown store " + id);
		}
		return store;
	}

	private Rating rating(App app, String id) {
		for (Rating r : ratings) {
			if (String.valueOf(r.id).equals(id) && r.accessToken.equals(app.accessToken)) {
				return r;
			}
		}
		throw new Fail(404, "no rating " + id + " of this app");
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list) {
			if (m.get(key) != null && str(m.get(key)).equals(str(value))) {
				return m;
			}
		}
		return null;
	}

	private Object value(Map<String, Object> store, String key) {
		return store.getOrDefault(key, ((Map<String, Object>) seed.get("StoreDefaults")).get(key));
	}

	/** Image paths of the data become URLs of this server. */
	private Object url(Object path) {
		return path instanceof String && ((String) path).startsWith("/") ? "https://" + host() + path : path;
	}

	private static Map<String, Object> json(String raw) {
		Object json = raw == null ? null : Json.parse(raw);
		if (!(json instanceof Map)) {
			throw new Fail(400, "raw JSON object missing");
		}
		return (Map<String, Object>) json;
	}

	/** The body's fields, form-encoded or multipart. */
	private static Map<String, byte[]> fields(HttpExchange ex) throws IOException {
		String body = new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		if (!type.startsWith("multipart/")) {
			for (Map.Entry<String, String> e : form(body).entrySet()) {
				fields.put(e.getKey(), e.getValue().getBytes(StandardCharsets.UTF_8));
			}
			return fields;
		}
		String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
		if (!body.contains(boundary + "--")) {
			throw new Fail(400, "multipart body without its closing delimiter");
		}
		for (String part : body.split(Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (split > 0 && name.find() && name.start() < split) {
				String value = part.substring(split + 4);
				value = value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value;
				fields.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return fields;
	}

	private static Map<String, String> form(String text) throws UnsupportedEncodingException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : text == null ? new String[0] : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String str(Object value) {
		return value == null ? null : String.valueOf(value);
	}

	private static int num(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	private static boolean empty(Object value) {
		return value == null || (value instanceof List ? ((List<?>) value).isEmpty() : value.toString().trim().isEmpty());
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
