/*
 * Runs blocking HTTP and HTTPS requests for a native object whose handle it keeps, and stores each
 * outcome in fields that the getters read afterwards. request sends a GET, or a POST with a
 * form-encoded or JSON body, and post_data builds a multipart/form-data body in memory. Both reset
 * the state, open the connection through make_connection and hand it to do_request. do_request
 * reads the response into memory or streams it to a file, reporting progress to native code.
 * abort, from another thread, stops a file download between reads.
 */
package llc.profigames.framework.network;

import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class SQHttpRequest
{

	/**
	 * One file part of a multipart upload: field name, file name, MIME type and the raw bytes
	 * written after the part headers.
	 */
	public static class MultipartFieldFile
	{
		public MultipartFieldFile(String key, String filename, String mimetype, byte[] data)
		{
			this.key = key;
			this.filename = filename;
			this.mimetype = mimetype;
			this.data = data;
		}

		public String key;
		public String filename;
		public String mimetype;
		public byte[] data;
	}

	/**
	 * Milliseconds: 10 s to connect, 30 s for each blocking read.
	 */
	private static final int TIMEOUT_CONNECT = 1000 * 10;
	private static final int TIMEOUT_RECV = 1000 * 30;
	/**
	 * Opaque native handle, only passed back to runProgressCallback.
	 */
	private long m_cpp_pointer;

	private boolean m_success = false;
	private boolean m_insufficient_diskspace = false;
	/**
	 * Volatile so that a write from abort on another thread is seen by the download loop.
	 */
	private volatile boolean m_aborted = false;
	private long m_size = 0;
	private String m_error = "";
	private String m_status_message = "";
	private byte[] m_body = new byte[0];

	public SQHttpRequest(long cpp_pointer)
	{
		m_cpp_pointer = cpp_pointer;
	}

	/**
	 * Lets one instance be reused; it runs before any catch block writes m_error, so an earlier
	 * error never leaks into a new call.
	 */
	private void resetRequest()
	{
		m_success = false;
		m_insufficient_diskspace = false;
		m_error = "";
		m_status_message = "";
		m_body = new byte[0];
		m_aborted = false;
		m_size = 0;
	}

	public void request(String url_str_arg, String params, boolean is_post, String out_path, MultipartFieldSimple[] headers, String content_json)
	{
		resetRequest();

		HttpURLConnection urlConnection;
		String url_str = url_str_arg;
		try
		{
			// Parameters go into the query string for a GET, or when JSON takes the body; a POST
			// with empty JSON sends them as the form body instead. content_json must not be null:
			// length() would throw and the catch below records it as the error.
			if ((!is_post || content_json.length() > 0) && (params != null && params.length() > 0))
			{
				// append parameters to the URL for GET requests or when the body carries JSON
				if (url_str.contains("?"))
					url_str += "&" + params;
				else
					url_str += "?" + params;
			}

			urlConnection = make_connection(url_str);

			for (MultipartFieldSimple h : headers)
			{
				urlConnection.setRequestProperty(h.key, h.value);
			}

			// JSON wins over form encoding, so a POST with JSON sends params only through the URL.
			if (content_json.length() > 0)
			{
				setContentAndBody(urlConnection, "application/json", content_json.getBytes("UTF-8"));
			}
			else if (is_post)
			{
				setContentAndBody(urlConnection, "application/x-www-form-urlencoded", params.getBytes("UTF-8"));
			}

		}
		catch (java.lang.Exception ex)
		{
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			return;
		}
		catch (java.lang.AssertionError aer)
		{
			m_error = aer.getLocalizedMessage() != null ? aer.getLocalizedMessage() : aer.toString();
			return;
		}

		do_request(urlConnection, out_path);
	}

	/**
	 * Writing the body opens the connection before do_request calls connect(), so the Content-Type
	 * must be set before getOutputStream. Fixed-length mode sends Content-Length and streams
	 * without buffering.
	 */
	private void setContentAndBody(HttpURLConnection con, String content_type, final byte[] body) throws IOException, AssertionError
	{
		con.setDoOutput(true);

		con.setFixedLengthStreamingMode(body.length);
		con.setRequestProperty("Content-Type", content_type);

		OutputStream out = con.getOutputStream();
		out.write(body);
		out.close();
	}

	public void post_data(String url_str, MultipartFieldSimple[] params, MultipartFieldFile[] files, String out_path)
	{
		resetRequest();

		HttpURLConnection urlConnection;
		try
		{
			urlConnection = make_connection(url_str);
			urlConnection.setDoOutput(true);

			// The boundary is random and is not checked against the payload bytes.
			String boundary = "THE_BOUNDARY_STRING_" + Long.toString((long) (Math.random() * Long.MAX_VALUE));
			String content_type = "multipart/form-data; boundary=" + boundary;
			// The leading CRLF ends the previous part's data, so field values and file bytes are
			// written without a trailing newline.
			String prefix = "\r\n--" + boundary + "\r\n";
			String suffix = "\r\n--" + boundary + "--\r\n";
			String content_disposition = "Content-Disposition: form-data; name=";
			String filename_attribute = "; filename=";
			urlConnection.setRequestProperty("Content-Type", content_type);

			ByteArrayOutputStream content = new ByteArrayOutputStream();

			for (MultipartFieldSimple field : params)
			{
				content.write(prefix.getBytes("UTF-8"));
				content.write((content_disposition + "\"" + field.key + "\"\r\n\r\n").getBytes("UTF-8"));
				content.write(field.value.getBytes("UTF-8"));
			}

			for (MultipartFieldFile f : files)
			{
				content.write(prefix.getBytes("UTF-8"));
				content.write((content_disposition + "\"" + f.key + "\"" + filename_attribute + "\"" + f.filename + "\"\r\n").getBytes("UTF-8"));
				content.write(("Content-Type: " + f.mimetype + "\r\n\r\n").getBytes("UTF-8"));
				content.write(f.data);
			}

			content.write(suffix.getBytes("UTF-8"));

			content.close();

			// Building the whole body first gives the exact size for fixed-length streaming;
			// memory grows with the total size of the file data.
			urlConnection.setFixedLengthStreamingMode(content.size());
			OutputStream out = urlConnection.getOutputStream();
			out.write(content.toByteArray());
			out.close();
		}
		catch (java.lang.Exception ex)
		{
			m_error = ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString();
			return;
		}
		catch (java.lang.AssertionError aer)
		{
			m_error = aer.getLocalizedMessage() != null ? aer.getLocalizedMessage() : aer.toString();
			return;
		}

		do_request(urlConnection, out_path);
	}

	private HttpURLConnection make_connection(String url_str) throws Exception
	{
		URL url = new URL(url_str);
		URLConnection urlConnection = url.openConnection();
		// For example, file: or jar: URLs open non-HTTP connections and are rejected here.
		if (!(urlConnection instanceof HttpURLConnection))
		{
			throw new Exception("Unsupported URL: " + url_str);
		}

		// otherwise it's an HTTP or HTTPS connection
		urlConnection.setUseCaches(false);
		urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
		urlConnection.setReadTimeout(TIMEOUT_RECV);
		// Asks the server not to compress, so getContentLength matches the bytes actually read for
		// the disk check and progress.
		urlConnection.setRequestProperty("Accept-Encoding", "identity");

		return (HttpURLConnection) urlConnection;
	}

	private void do_request(HttpURLConnection urlConnection, String out_path)
	{
		InputStream inputStream = null;
		FileOutputStream fileout = null;
		File outfile = null;
		try
		{
			urlConnection.connect();
			// Blocks until the response headers arrive; a request body has already been sent.
			// m_status_message becomes, e.g., "404 Not Found".
			int status_code = urlConnection.getResponseCode();
			m_status_message = "" + status_code;
			if (urlConnection.getResponseMessage() != null)
				m_status_message += " " + urlConnection.getResponseMessage();
			// -1 when the server sends no length; that skips the disk-space check and presizes the
			// memory buffer at 4096.
			int file_length = urlConnection.getContentLength();

			// error responses (400 and above) are read from the error stream
			if (status_code < 400)
				inputStream = urlConnection.getInputStream();
			else
				inputStream = urlConnection.getErrorStream();

			byte[] data = new byte[4096];
			int response_bytes_read;

			// An empty out_path selects the in-memory branch; abort is not checked there.
			if (out_path.length() == 0)
			{
				// Read the whole response into memory

				ByteArrayOutputStream output_stream = new ByteArrayOutputStream(file_length < 0 ? 4096 : file_length);
				do
				{
					response_bytes_read = inputStream.read(data, 0, data.length);
					if (response_bytes_read > 0)
					{
						output_stream.write(data, 0, response_bytes_read);
					}
				} while (response_bytes_read != -1);

				output_stream.close();
				m_body = output_stream.toByteArray();
				m_size = m_body.length;
			}
			else
			{
				// Read the response in a file. Check if there will be enough disk space first. Estimate needed disk space
				// as 2*response length + 0.5*response length

				outfile = new File(out_path);
				// Runs only with a known positive length; e.g. 100 MB needs 2*100 + 100/2 = 250 MB
				// free on the parent's volume.
				if (out_path.length() != 0 && file_length > 0)
				{
					String parent = outfile.getParent();

					if (parent != null)
					{

						StatFs stat = new StatFs(parent);
						// The cast to long before multiplying keeps large volumes from overflowing
						// int.
						long available = (long) stat.getAvailableBlocks() * stat.getBlockSize();
						if (2L * file_length + file_length / 2 > available)
						{
							m_insufficient_diskspace = true;
							m_success = false;
							m_error = "Insufficient disk space";
							// Returns before the file is created, so nothing is deleted; finally
							// still closes the input stream and disconnects.
							return;
						}
					}
				}

				long last_progress_report = System.currentTimeMillis();

				long total = 0;
				int count;
				fileout = new FileOutputStream(out_path);

				// file_length is -1 when the server sent no length.
				runProgressCallback(m_cpp_pointer, file_length, 0);

				while ((count = inputStream.read(data)) != -1)
				{
					fileout.write(data, 0, count);
					total += count;
					long now = System.currentTimeMillis();
					// Reports at most every 250 ms, so a fast download does not call into native
					// code on every 4 KB chunk.
					if (now - last_progress_report >= 250)
					{
						// Call progress callback every 250ms
						runProgressCallback(m_cpp_pointer, file_length, (int) total);
						last_progress_report = System.currentTimeMillis();
					}

					// Checked only after a read returns, so an abort can wait up to the 30 s read
					// timeout; m_success stays false.
					if (m_aborted)
					{
						// aborted while reading the file -> Cleanup and return
						outfile.delete();
						m_error = "Request Aborted";
						return;
					}
				}

				m_size = total;

				runProgressCallback(m_cpp_pointer, file_length, (int) total);
			}

			// 2xx, 3xx and 410 count as success
			m_success = (200 <= status_code && 400 > status_code) || (HttpURLConnection.HTTP_GONE == status_code);
		}
		catch (java.lang.Exception ex)
		{
			m_error = (ex.getLocalizedMessage() != null ? ex.getLocalizedMessage() : ex.toString());
			// Failed writes on a full disk surface as exceptions whose message contains ENOSPC,
			// which sets the same flag as the pre-check.
			m_insufficient_diskspace = (m_error.contains("ENOSPC") || m_error.contains("Insufficient disk space"));
			// Removes a partial download; in the memory branch outfile stays null.
			if (outfile != null)
				outfile.delete();
		}
		catch (java.lang.AssertionError aer)
		{
			m_error = (aer.getLocalizedMessage() != null ? aer.getLocalizedMessage() : aer.toString());
			if (outfile != null)
				outfile.delete();
		}
		finally
		{
			// Close and disconnect failures are swallowed so that every later cleanup step still
			// runs.
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
				}
			}
			if (fileout != null)
			{
				try
				{
					fileout.close();
				}
				catch (IOException e)
				{
				}
			}
			try
			{
				urlConnection.disconnect();
			}
			catch (java.lang.AssertionError a)
			{
			}
		}
	}

	/**
	 * These getters reflect the last request or post_data call once it has returned.
	 */
	public boolean isSuccess()
	{
		return m_success;
	}

	public boolean isInsufficientDiskspace()
	{
		return m_insufficient_diskspace;
	}

	public String error()
	{
		return m_error;
	}

	public String status_message()
	{
		return m_status_message;
	}

	public byte[] body()
	{
		return m_body;
	}

	/**
	 * Takes effect only during a file download.
	 */
	public void abort()
	{
		m_aborted = true;
	}

	public long getSize()
	{
		return m_size;
	}

	/**
	 * ptr is m_cpp_pointer; progress_length is the Content-Length or -1, and length is the bytes
	 * written so far.
	 */
	private static native void runProgressCallback(long ptr, int progress_length, int length);
}
