package com.selneria.jetaudio;

import com.selneria.jetaudio.networkBrowser.JDavFile;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * WebDAV client. A server handle (phandle) stands for a base URL and its credentials; a file
 * handle (hfile) for an opened file and its read position. Listing uses PROPFIND and reading uses
 * GET with a Range header. Handles are never 0, so 0 means failure or not open.
 */
public class JDav {

	private static final OkHttpClient client = new OkHttpClient();

	private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<propfind xmlns=\"DAV:\"><prop><resourcetype/><getcontentlength/><getlastmodified/></prop></propfind>";

	private static final AtomicLong lastHandle = new AtomicLong();

	private static final ConcurrentHashMap<Long, Server> servers = new ConcurrentHashMap<Long, Server>();

	private static final ConcurrentHashMap<Long, OpenFile> files = new ConcurrentHashMap<Long, OpenFile>();

	/** True when the server answered the last request with 401 or 403. */
	private static volatile boolean authError = false;

	private static class Server {
		HttpUrl base;
		String credentials;
	}

	private static class OpenFile {
		long phandle;
		HttpUrl url;
		long size;
		long position;
	}

	/**
	 * url is the server's base URL, such as "http://host:8080". A port above 0 replaces the
	 * URL's port. keyFile is not used.
	 */
	public static long JServerConnect(String url, String user, int port, String password, String keyFile) {
		try {
			HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
			if (port > 0) {
				builder.port(port);
			}
			Server server = new Server();
			server.base = builder.build();
			if (user != null && user.length() > 0) {
				server.credentials = Credentials.basic(user, password != null ? password : "", StandardCharsets.UTF_8);
			}
			long handle = lastHandle.incrementAndGet();
			servers.put(handle, server);
			return handle;
		} catch (Exception e) {
			return 0;
		}
	}

	public static void JServerDisconnect(long phandle) {
		servers.remove(phandle);
		for (Iterator<OpenFile> it = files.values().iterator(); it.hasNext(); ) {
			if (it.next().phandle == phandle) {
				it.remove();
			}
		}
	}

	/**
	 * Lists the folder at path (a server path such as "/music/"). Entry paths are server paths;
	 * folders keep the trailing slash the server gives them. Returns null on failure.
	 */
	public static JDavFile[] JServerListFiles(long phandle, String path) {
		Server server = servers.get(phandle);
		if (server == null) {
			return null;
		}
		HttpUrl url = urlOf(server, path);
		ArrayList<JDavFile> list = propfind(server, url, "1");
		if (list == null) {
			return null;
		}
		String self = stripSlash(url.encodedPath());
		ArrayList<JDavFile> result = new ArrayList<JDavFile>();
		for (JDavFile f : list) {
			// The folder itself is one of the responses.
			if (!stripSlash(f.id).equals(self)) {
				result.add(f);
			}
		}
		return result.toArray(new JDavFile[0]);
	}

	/**
	 * Returns the file with fileObj set to a new file handle at position 0, or null.
	 */
	public static JDavFile JServerOpenFile(long phandle, String path) {
		Server server = servers.get(phandle);
		if (server == null) {
			return null;
		}
		HttpUrl url = urlOf(server, path);
		ArrayList<JDavFile> list = propfind(server, url, "0");
		if (list == null || list.size() < 1) {
			return null;
		}
		JDavFile f = list.get(0);
		OpenFile file = new OpenFile();
		file.phandle = phandle;
		file.url = url;
		file.size = f.fileSize;
		f.fileObj = lastHandle.incrementAndGet();
		files.put(f.fileObj, file);
		return f;
	}

	public static void JFileClose(long phandle, long hfile) {
		files.remove(hfile);
	}

	/**
	 * Reads up to count bytes from the current position into buffer. Returns the number read, 0
	 * at the end of the file, or -1 on error.
	 */
	public static int JFileRead(long phandle, long hfile, byte[] buffer, int count) {
		OpenFile file = files.get(hfile);
		Server server = servers.get(phandle);
		if (file == null || server == null) {
			return -1;
		}
		synchronized (file) {
			if (count <= 0 || (file.size > 0 && file.position >= file.size)) {
				return 0;
			}
			long end = file.position + count - 1;
			if (file.size > 0 && end >= file.size) {
				end = file.size - 1;
			}
			Request request = newRequest(server, file.url)
					.header("Range", "bytes=" + file.position + "-" + end)
					.build();
			try (Response response = client.newCall(request).execute()) {
				authError = response.code() == 401 || response.code() == 403;
				if (response.code() == 416) {
					return 0;
				}
				if (!response.isSuccessful()) {
					return -1;
				}
				InputStream in = response.body().byteStream();
				// A server that ignores Range sends the whole file.
				long skip = response.code() == 206 ? 0 : file.position;
				while (skip > 0) {
					long skipped = in.skip(skip);
					if (skipped <= 0) {
						return 0;
					}
					skip -= skipped;
				}
				int total = 0;
				while (total < count) {
					int n = in.read(buffer, total, count - total);
					if (n < 0) {
						break;
					}
					total += n;
				}
				file.position += total;
				return total;
			} catch (Exception e) {
				return -1;
			}
		}
	}

	/**
	 * origin: 0 from the start, 1 from the current position, 2 from the end. Returns the new
	 * position, or -1 when the file is not open or the position would be negative.
	 */
	public static long JFileSeek(long phandle, long hfile, long offset, int origin) {
		OpenFile file = files.get(hfile);
		if (file == null) {
			return -1;
		}
		synchronized (file) {
			long pos = offset;
			if (origin == 1) {
				pos += file.position;
			} else if (origin == 2) {
				pos += file.size;
			}
			if (pos < 0) {
				return -1;
			}
			file.position = pos;
			return pos;
		}
	}

	/**
	 * Nothing to do for an HTTP file.
	 */
	public static void JFileDoAction(long phandle, long hfile, int action) {
	}

	/**
	 * True when the last request was refused with 401 or 403.
	 */
	public static boolean isAuthError() {
		return authError;
	}

	/**
	 * Deletes the file or folder at path with DELETE; a folder goes with its contents.
	 */
	public static boolean deleteFile(long phandle, String path) {
		Server server = servers.get(phandle);
		if (server == null) {
			return false;
		}
		Request request = newRequest(server, urlOf(server, path)).delete().build();
		try (Response response = client.newCall(request).execute()) {
			authError = response.code() == 401 || response.code() == 403;
			return response.isSuccessful();
		} catch (Exception e) {
			return false;
		}
	}

	private static HttpUrl urlOf(Server server, String path) {
		String segments = path == null ? "" : path.startsWith("/") ? path.substring(1) : path;
		return server.base.newBuilder().encodedPath("/").addPathSegments(segments).build();
	}

	private static Request.Builder newRequest(Server server, HttpUrl url) {
		// Cleared for each request, so a request that gets no answer is no auth error.
		authError = false;
		Request.Builder builder = new Request.Builder().url(url);
		if (server.credentials != null) {
			builder.header("Authorization", server.credentials);
		}
		return builder;
	}

	private static String stripSlash(String path) {
		return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	/**
	 * Sends PROPFIND with the given Depth. Each entry has its decoded server path in path, its
	 * encoded path in id, and fileTime in seconds. Returns null unless the server answers 207.
	 */
	private static ArrayList<JDavFile> propfind(Server server, HttpUrl url, String depth) {
		Request request = newRequest(server, url)
				.header("Depth", depth)
				.method("PROPFIND", RequestBody.create(PROPFIND_BODY, MediaType.get("application/xml; charset=utf-8")))
				.build();
		try (Response response = client.newCall(request).execute()) {
			authError = response.code() == 401 || response.code() == 403;
			if (response.code() != 207) {
				return null;
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			NodeList responses = factory.newDocumentBuilder().parse(response.body().byteStream())
					.getElementsByTagNameNS("DAV:", "response");
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
			dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
			ArrayList<JDavFile> list = new ArrayList<JDavFile>();
			for (int i = 0; i < responses.getLength(); i++) {
				Element element = (Element) responses.item(i);
				HttpUrl href = url.resolve(textOf(element, "href"));
				if (href == null) {
					continue;
				}
				StringBuilder path = new StringBuilder();
				for (String segment : href.pathSegments()) {
					path.append('/').append(segment);
				}
				boolean isDirectory = element.getElementsByTagNameNS("DAV:", "collection").getLength() > 0;
				long size = 0;
				long time = 0;
				try {
					size = Long.parseLong(textOf(element, "getcontentlength"));
				} catch (Exception e) {
				}
				try {
					time = dateFormat.parse(textOf(element, "getlastmodified")).getTime() / 1000;
				} catch (Exception e) {
				}
				list.add(new JDavFile(path.toString(), href.encodedPath(), "", 0, isDirectory, size, time));
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	private static String textOf(Element element, String name) {
		NodeList nodes = element.getElementsByTagNameNS("DAV:", name);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
	}

	/**
	 * The returned handle must be passed as phandle to every other call until it is passed to
	 * disconnect.
	 */
	public static long connect(String url, String user, int port, String password, String keyFile) {
		return JServerConnect(url, user, port, password, keyFile);
	}

	public static void disconnect(long phandle) {
		JServerDisconnect(phandle);
	}

	public static JDavFile[] listFiles(long phandle, String path) {
		return JServerListFiles(phandle, path);
	}

	/**
	 * Each hfile comes from a file opened on the same phandle and is released through closeFile.
	 */
	public static JDavFile openFile(long phandle, String path) {
		return JServerOpenFile(phandle, path);
	}

	public static void closeFile(long phandle, long hfile) {
		JFileClose(phandle, hfile);
	}

	public static int read(long phandle, long hfile, byte[] buffer, int count) {
		return JFileRead(phandle, hfile, buffer, count);
	}

	public static long seek(long phandle, long hfile, long offset, int origin) {
		return JFileSeek(phandle, hfile, offset, origin);
	}

	public static void doAction(long phandle, long hfile, int action) {
		JFileDoAction(phandle, hfile, action);
	}

}
