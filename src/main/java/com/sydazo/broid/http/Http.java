/*
 * Runs one request on a worker thread. run reads the entry's fields into a form body, posts it,
 * reads the whole answer and parses it as JSON into the callback's type argument. Every outcome
 * goes through deliver, which posts to the main thread. There the volatile mFinished flag lets
 * only the first of delivery or cancel take effect. cancel may be called from any thread, and it
 * also disconnects the open connection so that a blocked read ends.
 */
package com.sydazo.broid.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sydazo.broid.annotation.HttpRequestEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * A request under way: the entry's public fields but url, null ones left out, go as form fields to
 * its url; once stopped, no callback runs.
 */
public class Http<E> implements Runnable {

	private static final Gson GSON = new Gson();

	private final E mEntry;
	private final HttpRequestEntry mRequest;
	private final HttpCallback<?> mCallback;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private volatile boolean mFinished;
	private volatile HttpURLConnection mConnection;

	public Http(E entry, HttpRequestEntry request, HttpCallback<?> callback) {
		mEntry = entry;
		mRequest = request;
		mCallback = callback;
	}

	@Override
	public void run() {
		// Tells onError which step failed: it stays REQUEST through connecting and writing the
		// body, and becomes RESPONSE once the body is sent.
		HttpCallback.Part part = HttpCallback.Part.REQUEST;
		try {
			String url = null;
			StringBuilder form = new StringBuilder();
			// getFields includes inherited public fields, in no fixed order. Example: matchid M1
			// and score 7 give a body such as matchid=M1&score=7, with each value URL-encoded as
			// UTF-8.
			for (Field field : mEntry.getClass().getFields()) {
				Object value = field.get(mEntry);
				if (Modifier.isStatic(field.getModifiers()) || value == null) {
					continue;
				}
				if ("url".equals(field.getName())) {
					url = value.toString();
				} else {
					form.append(form.length() == 0 ? "" : "&").append(field.getName()).append('=')
							.append(URLEncoder.encode(value.toString(), "UTF-8"));
				}
			}
			// With no non-null url field, url stays null, new URL throws, and the failure is
			// reported as REQUEST.
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Published before connecting so that cancel on another thread can disconnect it.
			mConnection = connection;
			connection.setRequestMethod(mRequest.mode());
			connection.setUseCaches(mRequest.cache());
			byte[] body = form.toString().getBytes("UTF-8");
			connection.setDoOutput(true);
			connection.setFixedLengthStreamingMode(body.length);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			part = HttpCallback.Part.RESPONSE;
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;) {
					answer.write(buffer, 0, n);
				}
			}
			// Reads V from the callback class's direct superclass, which needs a subclass such as
			// new HttpCallback<LoginVo>() {...}. Otherwise the cast fails and onError gets
			// RESPONSE.
			Type type = ((ParameterizedType) mCallback.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
			Object result = GSON.fromJson(answer.toString("UTF-8"), type);
			// Gson returns null for an empty body; that case is turned into an error instead of
			// being handed to onComplete.
			if (result == null) {
				throw new JsonParseException("empty answer");
			}
			deliver(result, part, null);
		} catch (Exception e) {
			deliver(null, part, e);
		}
	}

	@SuppressWarnings("unchecked")
	private void deliver(final Object result, final HttpCallback.Part part, final Throwable tr) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A request cancelled before this runs gets no callback.
				if (mFinished) {
					return;
				}
				mFinished = true;
				if (tr == null) {
					((HttpCallback<Object>) mCallback).onComplete(result);
				} else {
					mCallback.onError(part, tr);
				}
			}
		});
	}

	public boolean isFinished() {
		return mFinished;
	}

	/** Stops the request; no callback runs after it. */
	public void cancel() {
		// The flag is set before disconnecting, so the error the disconnect causes inside run is
		// dropped when its delivery arrives.
		mFinished = true;
		HttpURLConnection connection = mConnection;
		if (connection != null) {
			connection.disconnect();
		}
	}

	public void interrupt() {
		cancel();
	}
}
