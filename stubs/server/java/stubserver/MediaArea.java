package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads in parts (UploadHelper): uploadfileinfo tells which parts of a file (named by its MD5,
 * size and extension) are held, uploadfilepart takes one part; once every part is held they are
 * joined, checked against the file's MD5, kept in the store's files and served at /upload/(name),
 * the name being (md5)(ext). Files that the seed names (a programme's tidbits) are served there too,
 * once put in the store's files.
 */
public class MediaArea implements StubServer.Area {

	/** Part size in bytes. */
	static final int PART_SIZE = 64 * 1024;

	/** Parts still being received, by file name. */
	private final Map<String, byte[][]> parts = new HashMap<>();
	private Map<String, byte[]> files;

	@Override
	public void register(StubServer server) {
		files = server.store().files();
		server.on("/melviria/uploadfileinfo.php", this::uploadFileInfo);
		server.on("/melviria/uploadfilepart.php", this::uploadFilePart);
		server.on("/upload/", req -> {
			String name = req.exchange.getRequestURI().getPath().substring("/upload/".length());
			byte[] data = files.get(name);
			if (data == null) {
				throw new StubServer.Fail(404, "no such file: " + name);
			}
			return new StubServer.Raw(data, "application/octet-stream");
		});
	}

	/** Where a joined file, named (md5)(ext), is served. */
	static String url(Req req, String name) {
		return "http://" + req.exchange.getRequestHeaders().getFirst("Host") + "/upload/" + name;
	}

	/** A seeded file's name as the address it is served at; "" and full addresses stay as they are. */
	static String seeded(Req req, String name) {
		return name.isEmpty() || name.contains("://") ? name : url(req, name);
	}

	private boolean holds(String md5, String ext) {
		return files.containsKey(md5 + ext);
	}

	private static int partCount(long size) {
		return (int) Math.max(1, (size + PART_SIZE - 1) / PART_SIZE);
	}

	private byte[][] partsOf(String md5, long size, String ext) {
		return parts.computeIfAbsent(md5 + ext, k -> new byte[partCount(size)][]);
	}

	/** UploadFileInfo, read by the caller as it is: result 0, the part count and size, each part's status (1 held). */
	private Object uploadFileInfo(Req req) {
		req.login();
		String md5 = req.str("file_md5", "");
		String ext = req.str("file_ext", "");
		long size = req.num("file_size", 0);
		boolean whole = holds(md5, ext);
		byte[][] held = whole ? null : partsOf(md5, size, ext);
		JsonObject info = new JsonObject();
		info.addProperty("result", 0);
		info.addProperty("reason", "");
		info.addProperty("part_number", partCount(size));
		info.addProperty("part_size", PART_SIZE);
		JsonArray partInfo = new JsonArray();
		for (int i = 0; i < partCount(size); i++) {
			JsonObject p = new JsonObject();
			p.addProperty("no", i);
			p.addProperty("status", whole || held[i] != null ? 1 : 0);
			partInfo.add(p);
		}
		info.add("part_info", partInfo);
		return new StubServer.Raw(info);
	}

	private Object uploadFilePart(Req req) throws Exception {
		req.login();
		String md5 = req.str("file_md5", "");
		String ext = req.str("file_ext", "");
		long size = req.num("file_size", 0);
		int no = (int) req.num("part_no", -1);
		byte[] data = req.file("file");
		byte[][] held = partsOf(md5, size, ext);
		if (data == null || no < 0 || no >= held.length || !md5(data).equals(req.str("part_file_md5", ""))) {
			throw new StubServer.Fail(1, "bad part");
		}
		held[no] = data;
		ByteArrayOutputStream whole = new ByteArrayOutputStream();
		for (byte[] part : held) {
			if (part == null) {
				return part(no, 1);
			}
			whole.write(part);
		}
		parts.remove(md5 + ext);
		if (md5(whole.toByteArray()).equals(md5)) {
			files.put(md5 + ext, whole.toByteArray());
		}
		return part(no, 1);
	}

	private static JsonObject part(int no, int status) {
		JsonObject p = new JsonObject();
		p.addProperty("no", no);
		p.addProperty("status", status);
		return p;
	}

	static String md5(byte[] data) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(data);
		return String.format("%032x", new BigInteger(1, digest));
	}
}
