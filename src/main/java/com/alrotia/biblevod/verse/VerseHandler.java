package com.alrotia.biblevod.verse;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class VerseHandler {

	private static final String TAG = "BibleVerseOfTheDayVerseHandler";

	/**
	 * Fetches on a separate thread and waits at most ten seconds. If the request or parsing fails,
	 * or the wait runs out, the returned verse has empty fields, which callers treat as failure.
	 */
	public static Verse getVerse(final String version) throws Exception {
		final Verse verse = new Verse();
		Thread thread = new Thread(new Runnable() {
			public void run() {
				InputStream is = null;
				DefaultHttpClient httpClient = null;
				try {
					httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet("https://www.biblegateway.com/votd/get/?format=json&version=" + version);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					HttpEntity httpEntity = httpResponse.getEntity();
					is = httpEntity.getContent();
					BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
					StringBuilder sb = new StringBuilder();
					String line = null;
					while ((line = reader.readLine()) != null) {
						// readLine drops line endings, so one is added back after each line.
						sb.append(line + "\n");
					}
					String json = sb.toString();
					JSONObject jObject = new JSONObject(json);
					JSONObject innerObject = jObject.getJSONObject("votd");
					verse.setVerseLocation(innerObject.getString("display_ref"));
					verse.setVerseText(innerObject.getString("text"));
					String permalink = innerObject.getString("permalink");
					// Spaces are percent-encoded and escaped ampersands restored so the permalink
					// can be used as a link.
					permalink = permalink.replace(" ", "%20");
					permalink = permalink.replace("&amp;", "&");
					verse.setLink(permalink);

				} catch (Exception e) {
					// log and leave the verse empty
					Log.e(TAG, "" + e.getClass().getName() + ": " + e.getMessage());
				} finally {
					if (is != null) {
						try {
							is.close();
						} catch (IOException ignore) {
						}
					}
					if (httpClient != null) {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}
		});
		thread.start();
		thread.join(10000); // Wait this long, or until the thread is terminated
		if (thread.isAlive()) {
			// The thread may still be filling this verse, so an empty one is returned instead.
			return new Verse();
		}
		return verse;
	}

}
