/*
 * Stand-in for UpYun, the image storage service that the app uploads to (part of standin.StandInServer),
 * and for the backend's getUploadByFormSecret that hands the app the bucket and form secret. Only what
 * the app does: the form API (POST <storage>/<bucket> with "policy", "signature" = md5(policy + "&" +
 * secret) and "file"; the answer has code 200 and the saved "url") and serving the kept files back
 * (GET <storage>/<bucket>/<url>), and each one's named version "<url>!s150": the picture cut to a 150 x 150
 * square, made from the kept file when it is asked for. <storage> is base() + "upyun/", the address that the app's
 * Urls.STORAGE makes from its server setting. Files are kept in memory.
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.imageio.ImageIO;

public class Uploads {
	/** Path of the storage under the server's base address (the app's Urls.STORAGE). */
	public static final String PATH = "upyun/";
	/** The one bucket that the app is given. */
	public static final String BUCKET = "seldator";
	/** The suffix of a file's 150 x 150 thumbnail. */
	static final String THUMBNAIL = "!s150";

	/** A kept file. */
	static class Stored {
		final byte[] data;
		final String type;

		Stored(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	private final StandInServer server;
	private final String secret = Accounts.randomDigits(32);
	private final Map<String, Stored> files = new HashMap<String, Stored>();
	private final List<String> icons = new ArrayList<String>();

	Uploads(StandInServer s) {
		server = s;
		s.raw("/" + PATH, this::handle);
		s.signedIn("getUploadByFormSecret", r -> {
			JSONObject j = new JSONObject();
			j.put("bucket", BUCKET);
			j.put("secret", secret);
			// the stand-in is itself the store, so no notification is sent anywhere
			j.put("notifyUrl", "");
			return j;
		});
		int[] colors = { 0xff9000, 0x00937d, 0x3f88e0, 0xe0503f, 0x8e5bd6, 0x2bb0c8, 0xd6a91e, 0x5a9e3a,
				0xd64f8e, 0x6b7a8f, 0xc8642b, 0x2b6bc8 };
		for (int i = 0; i < colors.length; i++) {
			icons.add(put("icons/" + (i + 1) + ".png", png(colors[i], 96), "image/png"));
		}
	}

	/** The server's own icon files (channel icons), as addresses the app shows. */
	public List<String> icons() {
		return new ArrayList<String>(icons);
	}

	/** Keeps a file under the given key of the bucket and gives the address at which it is served. */
	private synchronized String put(String key, byte[] data, String type) {
		files.put(normalise(key), new Stored(data, type));
		return server.base() + PATH + BUCKET + "/" + normalise(key);
	}

	/** Whether an address is one of this store's files (whatever host name the app reaches the server by). */
	public synchronized boolean isStored(String address) {
		String path = "/" + PATH + BUCKET + "/";
		return address != null && address.matches("https?://[^/]+" + path + ".*")
				&& files.containsKey(normalise(address.substring(address.indexOf(path) + path.length())));
	}

	private static String normalise(String key) {
		int i = 0;
		while (i < key.length() && key.charAt(i) == '/') {
			i++;
		}
		return key.substring(i);
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath().substring(PATH.length() + 1);
		int slash = path.indexOf('/');
		String bucket = slash < 0 ? path : path.substring(0, slash);
		if ("POST".equals(ex.getRequestMethod())) {
			JSONObject out = upload(bucket, ex);
			StandInServer.send(ex, out.getIntValue("code"), "application/json; charset=utf-8",
					out.toJSONString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		Stored f = null;
		if (BUCKET.equals(bucket) && slash > 0) {
			String key = normalise(path.substring(slash + 1));
			synchronized (this) {
				f = files.get(key);
				if (f == null && key.endsWith(THUMBNAIL) && files.containsKey(key.substring(0, key.length() - THUMBNAIL.length()))) {
					f = thumbnail(files.get(key.substring(0, key.length() - THUMBNAIL.length())));
				}
			}
		}
		if (f == null) {
			StandInServer.send(ex, 404, null, "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			StandInServer.send(ex, 200, f.type, f.data);
		}
	}

	/** The picture cut to its middle square and scaled to 150 x 150, as a PNG; null if it isn't a picture. */
	private static Stored thumbnail(Stored picture) throws IOException {
		BufferedImage in = ImageIO.read(new ByteArrayInputStream(picture.data));
		if (in == null) {
			return null;
		}
		int side = Math.min(in.getWidth(), in.getHeight());
		BufferedImage out = new BufferedImage(150, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		int x = (in.getWidth() - side) / 2, y = (in.getHeight() - side) / 2;
		g.drawImage(in, 0, 0, 150, 150, x, y, x + side, y + side, null);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(out, "png", png);
		return new Stored(png.toByteArray(), "image/png");
	}

	/** UpYun's form API: checks the bucket, the signature and the policy, then keeps the file. */
	private JSONObject upload(String bucket, HttpExchange ex) throws IOException {
		Map<String, byte[]> fields = new HashMap<String, byte[]>();
		Map<String, String> types = new HashMap<String, String>();
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = ex.getRequestBody().readAllBytes();
		if (ct == null || !ct.startsWith("multipart/form-data") || !ct.contains("boundary=")) {
			return answer(400, "need multipart/form-data");
		}
		multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "").trim(), fields, types);
		if (!BUCKET.equals(bucket)) {
			return answer(404, "bucket not found");
		}
		String policy = text(fields.get("policy"));
		String signature = text(fields.get("signature"));
		if (policy == null || signature == null) {
			return answer(401, "policy and signature are required");
		}
		if (!StandInServer.hex("MD5", policy + "&" + secret).equals(signature.toLowerCase())) {
			return answer(401, "signature error");
		}
		JSONObject p;
		try {
			p = JSON.parseObject(new String(Base64.getDecoder().decode(policy), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return answer(400, "policy is not base64 json");
		}
		if (p == null || !bucket.equals(p.getString("bucket"))) {
			return answer(403, "policy bucket does not match");
		}
		if (p.getLongValue("expiration") < StandInServer.now()) {
			return answer(403, "policy expired");
		}
		String key = p.getString("save-key");
		if (key == null || normalise(key).isEmpty()) {
			return answer(403, "save-key is required");
		}
		byte[] file = fields.get("file");
		if (file == null || file.length == 0) {
			return answer(400, "file is required");
		}
		String type = types.get("file");
		put(key, file, type == null || type.isEmpty() ? "application/octet-stream" : type);
		server.log("stored upload " + key + " (" + file.length + " bytes)");
		JSONObject out = answer(200, "ok");
		out.put("url", key.startsWith("/") ? key : "/" + key);
		out.put("time", StandInServer.now());
		if (p.containsKey("ext-param")) {
			out.put("ext-param", p.getString("ext-param"));
		}
		return out;
	}

	private static JSONObject answer(int code, String message) {
		JSONObject j = new JSONObject();
		j.put("code", code);
		j.put("message", message);
		return j;
	}

	private static String text(byte[] b) {
		return b == null ? null : new String(b, StandardCharsets.UTF_8).trim();
	}

	/** Splits a multipart/form-data body into its fields (name -> bytes) and their content types. */
	static void multipart(byte[] body, String boundary, Map<String, byte[]> fields, Map<String, String> types) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(body, delim, 0);
		while (at >= 0) {
			int start = at + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headersEnd < 0) {
				break;
			}
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			int next = indexOf(body, delim, headersEnd + 4);
			if (next < 0) {
				break;
			}
			int end = next - 2; // CRLF before the next delimiter
			byte[] value = new byte[Math.max(0, end - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, value, 0, value.length);
			String name = null, type = null;
			for (String h : headers.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					int n = h.indexOf("name=\"");
					if (n >= 0) {
						name = h.substring(n + 6, h.indexOf('"', n + 6));
					}
				} else if (lower.startsWith("content-type:")) {
					type = h.substring(13).trim();
				}
			}
			if (name != null) {
				fields.put(name, value);
				types.put(name, type);
			}
			at = next;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	/** A square PNG of one colour (RGB), written by hand so that no imaging library is needed. */
	static byte[] png(int rgb, int size) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < size; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < size; x++) {
					raw.write((rgb >> 16) & 0xff);
					raw.write((rgb >> 8) & 0xff);
					raw.write(rgb & 0xff);
				}
			}
			Deflater def = new Deflater();
			def.setInput(raw.toByteArray());
			def.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			while (!def.finished()) {
				z.write(buf, 0, def.deflate(buf));
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
			int32(ihdr, size);
			int32(ihdr, size);
			ihdr.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB
			chunk(out, "IHDR", ihdr.toByteArray());
			chunk(out, "IDAT", z.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		int32(out, data.length);
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		int32(out, (int) crc.getValue());
	}

	private static void int32(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}
}
