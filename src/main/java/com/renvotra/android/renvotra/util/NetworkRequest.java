/*
 * Performs HTTP GET or POST requests through HttpURLConnection and hands the open, buffered
 * response body to a NetworkResponder. XmlRequest pairs a request with an XmlResponder that
 * SAX-parses the body as UTF-8 XML, optionally reading it from the first entry of a zip archive.
 * NetworkRequestGroup runs child requests in order. Callers go through attemptExecuteRequest,
 * which calls executeRequest and retries with exponential backoff. The Set-Cookie value from each
 * response is stored on the request object and sent as the Cookie header on its next execution.
 */
package com.renvotra.android.renvotra.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipInputStream;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class NetworkRequest {
	/**
	 * Receives the body while the connection is still open; executeRequest closes the stream and
	 * disconnects once this returns, so the body must be consumed before returning.
	 */
	public static interface NetworkResponder {
		public void onNetworkResponse(BufferedInputStream response)
				throws NetworkException;
	}

	public static class NetworkException extends Exception {
		private static final long serialVersionUID = -8353721548857366370L;

		public NetworkException() {
			super();
		}

		public NetworkException(String detailMessage, Throwable throwable) {
			super(detailMessage, throwable);
		}

		public NetworkException(String detailMessage) {
			super(detailMessage);
		}

		public NetworkException(Throwable throwable) {
			super(throwable);
		}
	}

	public static class XmlResponder implements NetworkResponder {
		private ContentHandler mParser;
		private boolean mIsCompressed;

		public XmlResponder(ContentHandler parser, boolean isCompressed) {
			mParser = parser;
			mIsCompressed = isCompressed;
		}

		@Override
		public void onNetworkResponse(BufferedInputStream response)
				throws NetworkException {
			InputStream stream = response;
			try {
				// For compressed responses only the first zip entry is parsed; getNextEntry
				// positions the stream at the start of that entry's data.
				if (mIsCompressed) {
					ZipInputStream zip = new ZipInputStream(stream);
					zip.getNextEntry();
					stream = zip;
				}
				Xml.parse(stream, Xml.Encoding.UTF_8, mParser);
			} catch (SAXException e) {
				Log.w(TAG, "SAX Error parsing XML", e);
				throw new NetworkException(e);
			} catch (AssertionError e) {
				Log.w(TAG, "Assertion error while parsing XML", e);
				throw new NetworkException(e);
			} catch (Exception e) {
				throw new NetworkException(e);
			}
		}
	}

	public static class XmlRequest extends NetworkRequest {
		public XmlRequest(String url, ContentHandler parser) {
			this(url, null, parser, false);
		}

		public XmlRequest(String url, ContentHandler parser, boolean zipped) {
			this(url, null, parser, zipped);
		}

		public XmlRequest(String url, String postEntity, ContentHandler parser) {
			this(url, postEntity, parser, false);
		}

		/**
		 * A null postEntity makes this a GET; any non-null value, even an empty string, makes it a
		 * POST.
		 */
		public XmlRequest(String url, String postEntity, ContentHandler parser,
				boolean isZipped) {
			super(url, postEntity, new XmlResponder(parser, isZipped));

		}
	}

	/**
	 * Overrides attemptExecuteRequest, so the group never opens a connection itself; each child
	 * runs its own retry loop.
	 */
	public static class NetworkRequestGroup extends NetworkRequest {
		private Vector<NetworkRequest> mRequests;
		private String mLabel;

		private static final String TAG = "NetGroup";

		public NetworkRequestGroup() {
			this(null);
		}

		public NetworkRequestGroup(String label) {
			// Only the constructors that take a label create the request list.
			this(null, null);
			mRequests = new Vector<NetworkRequest>();
			mLabel = label;
		}

		public NetworkRequestGroup(String url, NetworkResponder responder) {
			super(url, responder);
		}

		public void addRequest(NetworkRequest request) {
			mRequests.add(request);
		}

		@Override
		public void attemptExecuteRequest() throws NetworkException {
			if (!TextUtils.isEmpty(mLabel)) {
				Log.v(TAG, "Request: " + mLabel);
			}
			for (NetworkRequest request : mRequests) {
				if (request == null)
					continue;
				try {
					request.attemptExecuteRequest();
				} catch (NetworkException e) {
					// if the network request failed on any request, the entire
					// operation fails
					throw e;
				} catch (Exception e) {
					// if the postprocessing fails, log and stop
					Log.e(TAG, "Error executing request group", e);
					// Any exception other than NetworkException is logged and ends the loop, so
					// the remaining requests are skipped and the caller sees no error.
					break;
				}
			}
		}
	}

	// network throttling
	protected static final int MAX_RETRY_ATTEMPTS = 4, RETRY_INTERVAL_MS = 300;

	protected static final String TAG = "NetReq";

	/**
	 * Applied on every execution, retries included.
	 */
	protected Properties mRequestHeaders = new Properties();

	// connection timeouts
	protected static final int CONNECTION_TIMEOUT_MS = 10000,
			READ_TIMEOUT_MS = 10000;
	/**
	 * Counts tries in the current retry chain; it is reset to 0 on success and on giving up, so
	 * the same object can be executed again.
	 */
	protected int mAttempts;

	protected boolean mUsePost;
	protected String mUrl, mPostEntity;

	protected String mCookie;

	protected NetworkResponder mResponder;

	public NetworkRequest(String url, NetworkResponder responder) {
		this(url, null, responder);
	}

	public NetworkRequest(String url, String postEntity,
			NetworkResponder responder) {
		mPostEntity = postEntity;
		mUsePost = (postEntity != null);
		mUrl = url;
		mResponder = responder;
		mAttempts = 0;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getCookie() {
		return mCookie;
	}

	public NetworkResponder getResponseHandler() {
		return mResponder;
	}

	public void addRequestHeader(String key, String value) {
		mRequestHeaders.setProperty(key, value);
	}

	public void setCookie(String cookie) {
		mCookie = cookie;
	}

	/**
	 * Implements an exponential backoff and retry for the network connection
	 * 
	 * @throws NetworkException
	 */
	public void attemptExecuteRequest() throws NetworkException {
		try {
			// Trace: try 1 fails and sleeps 300 ms, try 2 sleeps 600 ms, try 3 sleeps 1200 ms, and
			// a failed try 4 gives up, so at most 4 tries and 2100 ms of waiting.
			mAttempts += 1;
			executeRequest();
			mAttempts = 0;
		} catch (Exception ex) {
			if (mAttempts >= MAX_RETRY_ATTEMPTS) {
				mAttempts = 0;
				Log.e(TAG, "Giving up!", ex);
				throw new NetworkException("Unable to connect to network", ex);
			}

			try {
				// backoff exponentially and retry
				Thread.sleep(Math.round(RETRY_INTERVAL_MS
						* Math.pow(2, mAttempts - 1)));
			} catch (InterruptedException intEx) {
				throw new NetworkException(
						"Interrupted while sleeping for retry");
			}

			Log.w(TAG, "Network error, retrying...");
			// The retry is a recursive call whose depth is bounded by MAX_RETRY_ATTEMPTS.
			attemptExecuteRequest(); // retry
		}
	}

	/**
	 * Executes an http request. Will not normally need to be called directly.
	 * Only call this within <code>attemptExecuteRequest</code>
	 * 
	 * @throws NetworkException
	 */
	public void executeRequest() throws NetworkException {
		HttpURLConnection conn = null;
		try {
			URL netUrl = new URL(mUrl);
			conn = (HttpURLConnection) netUrl.openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT_MS);
			conn.setReadTimeout(READ_TIMEOUT_MS);

			// add any custom headers
			Object obj;
			for (Iterator it = mRequestHeaders.keySet().iterator(); it
					.hasNext();) {
				obj = it.next();
				// Only String keys are copied onto the connection; setRequestProperty replaces
				// rather than adds a value for a key.
				if (obj instanceof String) {
					String key = (String) obj;
					conn.setRequestProperty(key,
							mRequestHeaders.getProperty(key));
				}
			}

			// add the cookie (if there is one)
			if (!TextUtils.isEmpty(mCookie)) {
				conn.setRequestProperty("Cookie", mCookie);
			}

			if (mUsePost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);

				byte[] postBytes = mPostEntity.getBytes("UTF-8");
				// The fixed length must be the UTF-8 byte count, which exceeds the character count
				// when the text has multibyte characters.
				conn.setFixedLengthStreamingMode(postBytes.length);

				// write the post content
				OutputStream os = new BufferedOutputStream(
						conn.getOutputStream(), 8192);
				os.write(postBytes);
				os.close();
			}

			BufferedInputStream bis = new BufferedInputStream(
					conn.getInputStream(), 8192);

			// Overwrites any cookie set through setCookie, and becomes null when the response has
			// no Set-Cookie header; when the header repeats, HttpURLConnection returns only the
			// last value.
			mCookie = conn.getHeaderField("Set-Cookie");
			if (mResponder != null) {
				mResponder.onNetworkResponse(bis);
			}

			bis.close();
		} catch (OutOfMemoryError e) {
			Log.w(TAG, "Ran out of memory while executing request", e);
			// Asks the runtime to reclaim memory before the failure is reported and the retry loop
			// tries again.
			System.gc();
			throw new NetworkException(e);
		} catch (Exception e) {
			// A NetworkException thrown by the responder is wrapped again here, and
			// attemptExecuteRequest retries it like any other failure.
			throw new NetworkException(e);
		} finally {
			if (conn != null) {
				// Runs on success and failure alike, so the connection is released even when the
				// responder throws.
				conn.disconnect();
			}
		}
	}

	/**
	 * Enable http response caching if the platform provides it
	 * 
	 * @param ctx
	 */
	public static void enableHttpResponseCache(Context ctx) {
		// do reflection to find method
		// "HttpResponseCache.install(File,long)
		try {
			// 10 * 1024 * 1024 = 10485760 bytes.
			long httpCacheSize = 10 * 1024 * 1024; // 10MiB
			File httpCacheDir = new File(ctx.getCacheDir(), "http");
			// Looked up by reflection so a missing class or method only logs a warning and leaves
			// responses uncached.
			Class.forName("android.net.http.HttpResponseCache")
					.getMethod("install", File.class, long.class)
					.invoke(null, httpCacheDir, httpCacheSize);
			Log.v(TAG, "enabled http response cache");
		} catch (Exception httpResponseCacheNotAvailable) {
			Log.w(TAG, "http response cache not available");
		}
	}
}
