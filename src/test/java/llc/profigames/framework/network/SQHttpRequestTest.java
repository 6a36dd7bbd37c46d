/*
 * Tests SQHttpRequest against a local HttpServer. Before each test the server starts on a free
 * port, the download file is set up in a fresh temp directory, and afterwards the server stops and
 * the StatFs shadow is reset. Every path except /file echoes the method, query, Content-Type,
 * X-Test header and body back as pipe-separated text, so the tests can see what was actually sent.
 * /file serves 10000 bytes for the download tests. Those tests set free space through ShadowStatFs
 * and read progress through the shared engine call log.
 */
package llc.profigames.framework.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import llc.profigames.Engine;

public class SQHttpRequestTest extends Engine
{
    /**
     * An empty header array for requests that need no extra headers.
     */
    private static final MultipartFieldSimple[] NO_HEADERS = new MultipartFieldSimple[0];
    /**
     * The download payload, filled with 7s in startServer before each test.
     */
    private static final byte[] FILE = new byte[10000];

    private HttpServer server;
    private String base;
    private File download;

    /** Answers with the request as it arrived: method, query, content type, X-Test header and body. */
    private static void echo(HttpExchange exchange) throws IOException
    {
        // A missing header or an absent query prints as "null" through string concatenation, which
        // is why the expected echoes contain "null".
        String answer = exchange.getRequestMethod() + "|" + exchange.getRequestURI().getQuery() + "|"
                + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|"
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        // /missing answers 404 with the same echo, so a test can check that an error body is still
        // read.
        reply(exchange, exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException
    {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Before
    public void startServer() throws IOException
    {
        // Port 0 lets the system pick a free port, and base is then built from the port that was
        // assigned.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", SQHttpRequestTest::echo);
        // The more specific /file context takes these requests, and "/" handles all other paths.
        server.createContext("/file", exchange -> reply(exchange, 200, FILE));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Arrays.fill(FILE, (byte) 7);
        // The nanoTime suffix gives each test its own directory, so a file from an earlier test
        // cannot make the exists checks pass or fail.
        download = new File(System.getProperty("java.io.tmpdir"), "sqhttp-" + System.nanoTime() + "/file.bin");
        download.getParentFile().mkdirs();
    }

    @After
    public void stopServer()
    {
        server.stop(0);
        // The registered disk stats are reset, so the free space set in one test does not carry
        // into the next.
        ShadowStatFs.reset();
    }

    private static String body(SQHttpRequest request)
    {
        return new String(request.body(), StandardCharsets.UTF_8);
    }

    @Test
    public void getAndPostsSendParamsHeadersAndBodiesAsTheServerReadsThem()
    {
        // The constructor argument is the id that progress reports carry, as "progress 42 ..."
        // shows in the download test.
        SQHttpRequest request = new SQHttpRequest(1);
        MultipartFieldSimple[] headers = { new MultipartFieldSimple("X-Test", "yes") };
        // Arguments are the URL, the params, the POST flag, a download path (empty keeps the body
        // in memory), the headers and a raw body. For a GET, "b=2" is joined to the existing query
        // with "&".
        request.request(base + "/echo?a=1", "b=2", false, "", headers, "");
        assertTrue(request.isSuccess());
        assertEquals("200 OK", request.status_message());
        assertEquals("GET|a=1&b=2|null|yes|", body(request));

        // A POST with no raw body sends the params form-encoded in the body.
        request.request(base + "/echo", "b=2&c=3", true, "", NO_HEADERS, "");
        assertEquals("POST|null|application/x-www-form-urlencoded|null|b=2&c=3", body(request));

        // A POST with a JSON body moves the params into the query and sends the body as
        // application/json.
        request.request(base + "/echo", "b=2", true, "", NO_HEADERS, "{\"n\":1}");
        assertEquals("POST|b=2|application/json|null|{\"n\":1}", body(request));
        // The echo is ASCII, so its character count equals the byte size that getSize reports.
        assertEquals(body(request).length(), request.getSize());
    }

    @Test
    public void anErrorStatusIsNoSuccessButItsBodyIsReadAndBadUrlsSetTheError()
    {
        SQHttpRequest request = new SQHttpRequest(1);
        request.request(base + "/missing", "", false, "", NO_HEADERS, "");
        assertFalse(request.isSuccess());
        assertTrue(request.status_message().startsWith("404"));
        assertEquals("GET|null|null|null|", body(request));

        // Nothing listens on port 1, so the connection fails and only the error text is set.
        request.request("http://127.0.0.1:1/", "", false, "", NO_HEADERS, "");
        assertFalse(request.isSuccess());
        assertFalse(request.error().isEmpty());
        request.request("file:///tmp/x", "", false, "", NO_HEADERS, "");
        // A non-http scheme is turned down with this exact message and leaves the status empty.
        assertEquals("Unsupported URL: file:///tmp/x", request.error());
        assertEquals("", request.status_message());
    }

    @Test
    public void aDownloadIsWrittenToTheFileWithProgress() throws IOException
    {
        // ShadowStatFs counts in 4096-byte blocks, so 100 free blocks come to 409600 bytes, plenty
        // for 10000 bytes.
        ShadowStatFs.registerStats(download.getParentFile(), 100, 100, 100);
        SQHttpRequest request = new SQHttpRequest(42);
        request.request(base + "/file", "", false, download.getPath(), NO_HEADERS, "");
        assertTrue(request.error(), request.isSuccess());
        assertArrayEquals(FILE, Files.readAllBytes(download.toPath()));
        assertEquals(FILE.length, request.getSize());
        // Progress entries read as id, total and bytes done: the first reports 0 of 10000 and the
        // last reports all 10000.
        assertEquals("progress 42 10000 0", calls.get(0));
        assertEquals("progress 42 10000 10000", calls.get(calls.size() - 1));
    }

    @Test
    public void aDownloadIsRefusedWithoutTwoAndAHalfTimesItsSizeFreeAndStopsWhenAborted()
    {
        // 6 blocks × 4096 = 24576 bytes, below 2.5 × 10000 = 25000, so the download is refused
        // before any file is written.
        ShadowStatFs.registerStats(download.getParentFile(), 100, 6, 6);
        SQHttpRequest request = new SQHttpRequest(42);
        request.request(base + "/file", "", false, download.getPath(), NO_HEADERS, "");
        assertTrue(request.isInsufficientDiskspace());
        assertFalse(request.isSuccess());
        assertFalse(download.exists());

        // 7 blocks × 4096 = 28672 bytes, which clears the 25000 needed.
        ShadowStatFs.registerStats(download.getParentFile(), 100, 7, 7);
        // The first progress report aborts the request. The abort must then leave no partial file
        // behind.
        onProgress = request::abort;
        request.request(base + "/file", "", false, download.getPath(), NO_HEADERS, "");
        assertFalse(request.isInsufficientDiskspace());
        assertEquals("Request Aborted", request.error());
        assertFalse(request.isSuccess());
        assertFalse(download.exists());
    }

    @Test
    public void aMultipartUploadCarriesItsFieldsAndFiles()
    {
        SQHttpRequest request = new SQHttpRequest(1);
        MultipartFieldSimple[] fields = { new MultipartFieldSimple("name", "Ace") };
        SQHttpRequest.MultipartFieldFile[] files = { new SQHttpRequest.MultipartFieldFile("photo", "me.png", "image/png",
                "PNG".getBytes(StandardCharsets.UTF_8)) };
        request.post_data(base + "/upload", fields, files, "");
        assertTrue(request.isSuccess());

        // A limit of 5 keeps any pipe inside the body in the last piece.
        String[] echoed = body(request).split("\\|", 5);
        String boundary = echoed[2].substring(echoed[2].indexOf("boundary=") + "boundary=".length());
        // The body starts with CRLF and the first delimiter, so the first piece is empty. The
        // closing delimiter leaves "--\r\n" as the last piece, and each field keeps its own
        // headers before the blank line.
        String[] parts = echoed[4].split("\r\n--" + boundary);
        assertEquals(Arrays.asList("",
                "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nAce",
                "\r\nContent-Disposition: form-data; name=\"photo\"; filename=\"me.png\"\r\nContent-Type: image/png\r\n\r\nPNG",
                "--\r\n"), Arrays.asList(parts));
    }
}
