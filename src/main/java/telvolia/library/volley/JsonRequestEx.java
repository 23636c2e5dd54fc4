/*
 * Volley JSON object request that decodes the response body with a chosen charset, UTF-8 unless
 * one is given, and ignores any charset named in the response headers. Its constructors mirror
 * JsonObjectRequest's, with overloads that also take the charset. parseNetworkResponse turns the
 * bytes into a JSONObject with cache headers attached. An unknown charset or bad JSON becomes a
 * ParseError for the error listener.
 */
package telvolia.library.volley;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequestEx extends JsonObjectRequest {
	/**
	 * Used by the constructors that take no charset argument.
	 */
	String charset = "UTF-8";

	public JsonRequestEx(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	public JsonRequestEx(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			String charset) {
		super(method, url, jsonRequest, listener, errorListener);
		// Only stored here; an unknown name fails later, in parseNetworkResponse, as an
		// UnsupportedEncodingException.
		this.charset = charset;
	}

	public JsonRequestEx(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, jsonRequest, listener, errorListener);
	}

	public JsonRequestEx(String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			String charset) {
		super(url, jsonRequest, listener, errorListener);
		this.charset = charset;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result;
		try {
			String jsonString = new String(response.data, this.charset);
			// Cache metadata comes from the response headers, so Volley's cache still applies to
			// these requests.
			result = Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			// Both decoding and JSON failures are wrapped as ParseError, so callers see a single
			// error type.
			result = Response.error(new ParseError(e));
		} catch (JSONException je) {
			result = Response.error(new ParseError(je));
		}
		return result;
	}
}
