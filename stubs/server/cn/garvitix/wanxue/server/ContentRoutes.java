package cn.garvitix.wanxue.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The learning content of the replacement server, from stubs/data/content/: the subject tree, the
 * course rows of each subject and catalog (paged by sort, with the user's privilege per row), the
 * headlines, the course timetable and the notices. Files: each HTML course row's package (a zip of
 * content/course/ with every entry encrypted the way FileEncryption decrypts, built once and kept so
 * that ranged requests see the same bytes), the timetable page, covers. Rows may also name files
 * that other parts serve (the word pack, the sample book); their size is asked of the server.
 */
public class ContentRoutes {
	/** The course rows; tests may add one to see it come in on a refresh. */
	public static final List<JSONObject> rows = new java.util.concurrent.CopyOnWriteArrayList<JSONObject>();
	static final List<String> TIERS = Arrays.asList("AppFree", "AppBase", "AppAdvance", "Super");
	private static final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Long> sizes = new ConcurrentHashMap<String, Long>();

	static void register() throws IOException {
		for (Object o : JSON.parseArray(ReplacementServer.dataText("content/contents.json"))) {
			rows.add((JSONObject) o);
		}
		for (JSONObject row : rows) {
			String file = row.getString("file");
			if (file.endsWith(".zip") && file.startsWith("content/")) {
				final int padding = row.getIntValue("padding");
				ReplacementServer.file(file, () -> packages.computeIfAbsent(file, f -> coursePackage(padding)));
			}
		}
		for (String name : new String[] { "course.html", "links.html", "cover.png", "headline.png" }) {
			ReplacementServer.file("content/" + name, () -> read(ReplacementServer.data("content/" + name)));
		}
		ReplacementServer.route("self/inner/getSubjectsTree",
				r -> ReplacementServer.okList(JSON.parseArray(ReplacementServer.dataText("content/subjects.json"))));
		ReplacementServer.route("self/inner/getSubjectContentsSort", ContentRoutes::contents);
		ReplacementServer.route("headlines/inner/getHeadline", r -> {
			JSONObject head = ReplacementServer.json("content/headlines.json").getJSONObject(r.param("subjectId"));
			if (head == null) {
				return ReplacementServer.okList(new ArrayList<Object>());
			}
			head.put("cover", ReplacementServer.fileUrl(head.getString("cover")));
			return ReplacementServer.okList(Arrays.asList(head));
		});
		ReplacementServer.route("course/inner/getCourse", r -> {
			JSONObject course = new JSONObject();
			course.put("url", ReplacementServer.fileUrl("content/course.html"));
			return ReplacementServer.okList(Arrays.asList(course));
		});
		ReplacementServer.route("notice/inner/getNextCount", r -> {
			int after = r.param("id") == null ? 0 : Integer.parseInt(r.param("id"));
			int count = 0;
			for (Object n : notices()) {
				count += ((JSONObject) n).getIntValue("id") > after ? 1 : 0;
			}
			return ReplacementServer.ok(count);
		});
		ReplacementServer.route("notice/inner/getNotice", ContentRoutes::notices);
	}

	/**
	 * The rows of a subject (top level, or the children of parentId), highest sort first. UP with a
	 * sort gives the pageSize rows just above it, DOWN the pageSize rows below it, no sort the first
	 * page.
	 */
	static Object contents(ReplacementServer.Request r) {
		int subject = Integer.parseInt(r.param("subjectId"));
		int parent = r.param("parentId") == null ? 0 : Integer.parseInt(r.param("parentId"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.getIntValue("subjectId") == subject && row.getIntValue("parentId") == parent) {
				list.add(row);
			}
		}
		list.sort((a, b) -> Long.compare(b.getLongValue("sort"), a.getLongValue("sort")));
		List<JSONObject> page = page(list, r.param("operation"), r.param("sort"),
				Integer.parseInt(r.param("pageSize")), row -> row.getLongValue("sort"), true);
		String tier = r.user.profile.getString("produceVersion");
		List<JSONObject> answer = new ArrayList<JSONObject>();
		for (JSONObject row : page) {
			JSONObject content = new JSONObject(new java.util.LinkedHashMap<String, Object>(row));
			String file = (String) content.remove("file");
			content.remove("padding");
			content.put("url", ReplacementServer.fileUrl(file));
			content.put("size", file.startsWith("content/catalog") ? 0 : size(file));
			content.put("cover", ReplacementServer.fileUrl("content/cover.png"));
			content.put("hasPrivilege", Math.max(0, TIERS.indexOf(tier)) >= TIERS.indexOf(row.getString("privilege")));
			answer.add(content);
		}
		return ReplacementServer.okList(answer);
	}

	/**
	 * Notices oldest first: DOWN with an id gives the pageSize after it, UP the pageSize before it,
	 * no id the newest page. An empty page says so in desc.
	 */
	static Object notices(ReplacementServer.Request r) throws IOException {
		List<JSONObject> all = new ArrayList<JSONObject>();
		for (Object n : notices()) {
			all.add((JSONObject) n);
		}
		List<JSONObject> page = page(all, r.param("operation"), r.param("id"), Integer.parseInt(r.param("pageSize")),
				n -> n.getLongValue("id"), false);
		return page.isEmpty() ? ReplacementServer.result(ReplacementServer.SUCCESS, "没有更多公告了", null, page)
				: ReplacementServer.okList(page);
	}

	/**
	 * One page of a list ordered by key (descending when desc). UP takes the page just before the
	 * cursor in list order, DOWN the page just after it; without a cursor the first page, or for an
	 * ascending list the last one.
	 */
	static List<JSONObject> page(List<JSONObject> list, String operation, String cursor, int pageSize,
			java.util.function.ToLongFunction<JSONObject> key, boolean desc) {
		if (cursor == null) {
			return desc ? list.subList(0, Math.min(pageSize, list.size()))
					: list.subList(Math.max(0, list.size() - pageSize), list.size());
		}
		long c = Long.parseLong(cursor);
		int at = 0;
		while (at < list.size() && (desc ? key.applyAsLong(list.get(at)) > c : key.applyAsLong(list.get(at)) < c)) {
			at++;
		}
		if ("UP".equals(operation)) {
			return list.subList(Math.max(0, at - pageSize), at);
		}
		while (at < list.size() && key.applyAsLong(list.get(at)) == c) {
			at++;
		}
		return list.subList(at, Math.min(list.size(), at + pageSize));
	}

	static JSONArray notices() throws IOException {
		return JSON.parseArray(ReplacementServer.dataText("content/notices.json"));
	}

	/** The exact length of a served file, asked of the server itself for files of other parts. */
	static long size(String file) {
		return sizes.computeIfAbsent(file, f -> {
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(ReplacementServer.fileUrl(f)).openConnection();
				long length = c.getResponseCode() == 200 ? c.getContentLengthLong() : 0;
				c.disconnect();
				return Math.max(0, length);
			} catch (IOException e) {
				return 0L;
			}
		});
	}

	/**
	 * The HTML course package: content/course/* zipped at the root (index.htm first), each entry's
	 * bytes encrypted as FileEncryption's inverse (XOR 0xFF, then rotate right by one), with padding
	 * bytes of noise added as an extra picture to make a larger download.
	 */
	static byte[] coursePackage(int padding) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
				File[] files = ReplacementServer.data("content/course").listFiles();
				Arrays.sort(files, (a, b) -> a.getName().equals("index.htm") ? -1 : a.getName().compareTo(b.getName()));
				for (File f : files) {
					add(zip, f.getName(), read(f));
				}
				if (padding > 0) {
					byte[] noise = new byte[padding];
					new Random(padding).nextBytes(noise);
					add(zip, "noise.png", noise);
				}
			}
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void add(ZipOutputStream zip, String name, byte[] plain) throws IOException {
		ZipEntry entry = new ZipEntry(name);
		entry.setTime(1765500000000L);
		zip.putNextEntry(entry);
		zip.write(encrypt(plain));
		zip.closeEntry();
	}

	static byte[] encrypt(byte[] plain) {
		byte[] out = new byte[plain.length];
		for (int i = 0; i < plain.length; i++) {
			int b = (plain[i] ^ 0xFF) & 0xFF;
			out[i] = (byte) ((b >>> 1) | (b << 7));
		}
		return out;
	}

	static byte[] read(File f) {
		try {
			return Files.readAllBytes(f.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
