/*
 * Fetches one URL with a fresh DefaultHttpClient in doInBackground and returns the whole body as a
 * String. The body is read fully into memory before the client is shut down.
 */
package com.solvoto.festesvilafranca;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Downloads the text a URL serves, off the main thread, for JSONgetData. The result is null on
 * any network error or on a status other than 200.
 */
public class GetWebData extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... urls) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {
			// Only urls[0] is fetched. With no URL at all, urls[0] throws, and that exception is
			// not an IOException, so it is not caught here.
			HttpResponse response = httpclient.execute(new HttpGet(urls[0]));
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				response.getEntity().writeTo(out);
				out.close();
				// toString() decodes the bytes with the platform default charset. The finally
				// block still shuts the client down after this return.
				return out.toString();
			}
			//Cierra la conexión
			response.getEntity().getContent().close();
		} catch (IOException e) {
		} finally {
			// Each download makes its own client: its connections are released here.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
	}
}
