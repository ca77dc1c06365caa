/*
 * Tests the POST tasks MultipartPostTask, PostDownloadTask and RedirectPostTask against a local
 * JDK HttpServer. The server records each request target and body in seen. It answers "answer "
 * plus the last path segment, gzipped when the path ends in gzip, and with status 302 or 500 when
 * the path ends in those. TestPacket supplies the URL and body and records every listener callback
 * as result:responseBody in told, so each test checks both what was sent and what the task
 * reported. stop restores the proxy properties and the default ProxySelector that the proxy test
 * changes.
 */
package cn.evledex.net.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import cn.evledex.core.net.Packet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PostTasksTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	private HttpServer server;
	private String base;
	/** what the server saw: request line target + body */
	private final List<String> seen = new ArrayList<>();
	/**
	 * Saved so that stop can restore the selector a test replaces.
	 */
	private final ProxySelector defaultSelector = ProxySelector.getDefault();

	static class TestPacket extends Packet {
		final String body;
		final List<String> told = new ArrayList<>();

		TestPacket(String url, String body) {
			super(null);
			this.requestUrl = url;
			this.body = body;
			// Each callback appends result:responseBody, so told shows how many times the listener
			// ran and with what.
			this.listener = p -> told.add(p.result + ":" + p.responseBody);
		}

		@Override protected void initUrl() {}
		@Override protected void reset() {}
		@Override public String buildBody() { return body; }
	}

	@Before
	public void start() throws Exception {
		// Port 0 lets the OS pick a free port. base is then built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().toString();
			seen.add(path + "|" + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			// For example, /up/gzip answers "answer gzip" and /r/302 answers "answer 302".
			byte[] out = ("answer " + path.substring(path.lastIndexOf('/') + 1)).getBytes(StandardCharsets.UTF_8);
			if (path.endsWith("gzip")) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(bos)) { gz.write(out); }
				out = bos.toByteArray();
				ex.getResponseHeaders().add("Content-Encoding", "gzip");
			}
			int code = path.endsWith("302") ? 302 : path.endsWith("500") ? 500 : 200;
			ex.sendResponseHeaders(code, out.length);
			try (OutputStream os = ex.getResponseBody()) { os.write(out); }
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stop() {
		server.stop(0);
		// Cleared so that the proxy set by systemProxyIsUsedByEachTask does not leak into later
		// tests.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		ProxySelector.setDefault(defaultSelector);
	}

	@Test
	public void multipartSendsBodyAndFileAndReadsPlainOrGzipAnswer() throws Exception {
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "file-bytes".getBytes(StandardCharsets.UTF_8));
		TestPacket p = new TestPacket(base + "up/gzip", "k=v");
		p.filePath = f.getAbsolutePath();
		new MultipartPostTask(p).send();

		String got = seen.get(0);
		// The form body is sent first, followed directly by the boundary line, the file part with
		// its filename and content type, and the closing boundary.
		assertTrue(got, got.startsWith("/up/gzip|k=v--7cd4a6d158c\r\n"));
		assertTrue(got, got.contains("filename=\"a.txt\"\r\nContent-Type: txt/html\r\n\r\nfile-bytes\r\n--7cd4a6d158c--"));
		assertEquals("[SUCCESS:answer gzip]", p.told.toString());

		TestPacket plain = new TestPacket(base + "plain", "x");
		new MultipartPostTask(plain).send();
		assertEquals("[SUCCESS:answer plain]", plain.told.toString());

		TestPacket missing = new TestPacket(base + "up", "k=v");
		missing.filePath = new File(tmp.getRoot(), "gone.txt").getAbsolutePath();
		new MultipartPostTask(missing).send();
		// A file that does not exist ends as ERROR_NET with no body.
		assertEquals("[ERROR_NET:null]", missing.told.toString());
	}

	@Test
	public void downloadSavesAnswerOrGives999() throws Exception {
		File target = new File(tmp.getRoot(), "d/file.bin");
		TestPacket p = new TestPacket(base + "file", "q");
		p.savePath = target.getAbsolutePath();
		new PostDownloadTask(p).send();
		// A successful download reports JSON with ReturnCode 0 and the saved path. The missing d
		// directory gets created along the way.
		assertEquals("[SUCCESS:{\"ReturnCode\":0,\"FilePath\":\"" + target.getAbsolutePath() + "\"}]", p.told.toString());
		assertEquals("answer file", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

		TestPacket zipped = new TestPacket(base + "file/gzip", "q");
		zipped.savePath = target.getAbsolutePath();
		new PostDownloadTask(zipped).send();
		// Gzipped answers are stored decompressed and overwrite the earlier file.
		assertEquals("answer gzip", new String(Files.readAllBytes(target.toPath()), StandardCharsets.UTF_8));

		File blocker = tmp.newFile("blocker");
		TestPacket bad = new TestPacket(base + "file", "q");
		// The parent path is a regular file, so the save fails. The task still reports SUCCESS,
		// with ReturnCode 999 in the body.
		bad.savePath = new File(blocker, "x.bin").getAbsolutePath();
		new PostDownloadTask(bad).send();
		assertEquals("[SUCCESS:{\"ReturnCode\":999}]", bad.told.toString());
	}

	@Test
	public void redirectTaskTakes200And302AndTellsSuccess() {
		for (String end : new String[] {"200", "302"}) {
			TestPacket p = new TestPacket(base + "r/" + end, "b");
			new RedirectPostTask(p).send();
			assertEquals("[SUCCESS:answer " + end + "]", p.told.toString());
		}
		TestPacket p = new TestPacket(base + "r/500", "b");
		new RedirectPostTask(p).send();
		// Status 500 maps to ERROR_SERVER with no body.
		assertEquals("[ERROR_SERVER:null]", p.told.toString());
	}

	@Test
	public void systemProxyIsUsedByEachTask() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		// only the proxy that a task opens its connection with reaches the server
		ProxySelector.setDefault(ProxySelector.of(null));
		TestPacket p = new TestPacket("http://no-such-host.invalid/via", "b");
		new RedirectPostTask(p).send();
		TestPacket up = new TestPacket("http://no-such-host.invalid/up", "b");
		new MultipartPostTask(up).send();
		TestPacket down = new TestPacket("http://no-such-host.invalid/down", "b");
		down.savePath = new File(tmp.getRoot(), "down.bin").getAbsolutePath();
		new PostDownloadTask(down).send();
		assertEquals("[SUCCESS:answer via]", p.told.toString());
		assertEquals("[SUCCESS:answer up]", up.told.toString());
		assertEquals("SUCCESS", down.result);
		// Through a proxy, the request line carries the absolute URL, which is why seen holds full
		// URLs here.
		assertEquals("[http://no-such-host.invalid/via|b, http://no-such-host.invalid/up|b, http://no-such-host.invalid/down|b]",
				seen.toString());
	}

	@Test
	public void ioErrorsAreMapped() throws Exception {
		// With the server stopped, the connection is refused. The download task maps that to
		// ERROR_SERVER, while an unknown host in the multipart task maps to ERROR_NET.
		server.stop(0);
		TestPacket refused = new TestPacket(base + "x", "b");
		new PostDownloadTask(refused).send();
		assertEquals("ERROR_SERVER", refused.result);

		TestPacket unknown = new TestPacket("http://no-such-host.invalid/x", "b");
		new MultipartPostTask(unknown).send();
		assertEquals("[ERROR_NET:null]", unknown.told.toString());
	}
}
