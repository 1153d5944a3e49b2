package com.telbeza.lonestar.repository.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.URLUtil;

import androidx.core.app.JobIntentService;

import com.telbeza.lonestar.service.security.SslCertificateHolder;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONObject;

/**
 * Checks for updated catalog contents in a separate thread. It asks the server
 * whether there is any updated content since the timestamp it has. If so,
 * downloads the updated content from the server in the background.
 */
public class CatalogContentsUpdateService extends JobIntentService {

	/**
	 * Holds the timestamp from the current work item. Each onHandleWork call overwrites it.
	 */
	private String catalogTimestamp;

	/**
	 * Runs on the JobIntentService worker thread, so the blocking network and file calls are
	 * allowed here. The intent must carry extras, because getExtras() returns null when it has
	 * none.
	 */
	@Override
	protected void onHandleWork(Intent intent) {

		Bundle extras = intent.getExtras();
		// A missing extra gives null, and string concatenation puts it into the query as the text
		// "null".
		catalogTimestamp = extras.getString("catalog_timestamp");

		checkDataUpdated(catalogTimestamp);
	}
	
	/**
	 * Checks whether catalog data is updated or not
	 */
	private void checkDataUpdated(String catalogDate) {
		
		try {
			
			// The timestamp is appended to the query exactly as received.
			URL url = new URL("https://api.provider.example/api/catalog/IsDataUpdated?timeStampFromApp=" + catalogDate + "&os=and");
			
			BufferedReader stream = null;
			StringBuilder responseSB = new StringBuilder();
			
			// Check for application url type (HTTP/HTTPS)
			if (URLUtil.isHttpsUrl("https://api.provider.example/api/catalog/IsDataUpdated")) {
			
				HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();

				sslConn.setRequestMethod("GET");

				// Get the SSL context
				SSLContext sc;
				sc = SslCertificateHolder.getInstance(this).getSslContext();

				// Use the above SSLContext to create your socket factory
				SSLSocketFactory sf = sc.getSocketFactory();
				// Must be set before getResponseCode(), because that call opens the connection.
				sslConn.setSSLSocketFactory(sf);

				// A non-200 response is still read, from the error stream. When there is no error
				// body, getErrorStream() returns null, the reader constructor throws, and the
				// catch below ends the check.
				if (sslConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(sslConn.getErrorStream()));
				}
				
			} else {
				
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setRequestMethod("GET");
				
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
			}

			// Extract the response json
			String inputLine = "";
			while ((inputLine = stream.readLine()) != null) {
				// readLine() drops line terminators. The added space keeps tokens on separate
				// lines apart and is harmless whitespace to the JSON parser.
				responseSB.append(inputLine + " ");
			}
			String responseString = responseSB.toString();
			
			JSONObject jsonObject = new JSONObject(responseString);
			// Only the exact, case-sensitive string "True" starts a download. A missing "data" key
			// throws JSONException and lands in the catch.
			if (jsonObject.getString("data").equals("True")) {
				
				// If there is updated catalog data then download and add it.
				downloadCatalog();
			}

		} catch (Exception e) {
			
			// Network, parse and missing-key failures all end here, with no download and no
			// broadcast.
			e.printStackTrace();
		}
	}
	
	/**
	 * Download updated catalog contents from the server
	 */
	private void downloadCatalog() {
		
		try {
		
			URL url = new URL("https://api.provider.example/api/catalog/data?os=and");
			
			BufferedReader stream = null;
			
			// Check for application url type (HTTP/HTTPS)
			if (URLUtil.isHttpsUrl("https://api.provider.example/api/catalog/data")) {
			
				HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();

				// Get the SSL context
				SSLContext sc;
				sc = SslCertificateHolder.getInstance(this).getSslContext();

				// Use the above SSLContext to create your socket factory
				SSLSocketFactory sf = sc.getSocketFactory();
				sslConn.setSSLSocketFactory(sf);
				sslConn.setRequestMethod("GET");

				if (sslConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(sslConn.getErrorStream()));
				}
				
			} else {
				
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				httpConn.setRequestMethod("GET");
				
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
			}

			// Extract the response json
			StringBuilder responseSB = new StringBuilder();
			String inputLine = "";
			while ((inputLine = stream.readLine()) != null) {
				responseSB.append(inputLine + " ");
			}
			
			String jsonString = responseSB.toString();
			JSONObject jsonObject = new JSONObject(jsonString);
			// getString throws when "status" is absent, so that case also ends in the catch.
			String status = jsonObject.getString("status");
			
			// The whole response text, including the spaces added while reading, is what gets
			// saved.
			if ((status != null) && (status.equals("success"))) {
				
				// If catalog data available in server, save it to the local and broadcast the catalog update event.
				saveCatalog(jsonString);
			}
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Start the catalog update service
	 * 
	 * @param context
	 * @param data
	 */
	public static void startCatalogUpdate(Context context, Intent data) {
		
		// Start the service
		enqueueWork(context, CatalogContentsUpdateService.class, 1000, data);
	}
	
	/**
	 * Broadcaster to acknowledge about catalog update
	 */
	private void broadcastCatalogUpdated() {
		
		Intent broadcastIntent = new Intent();
		// Receivers match only on this action string.
		broadcastIntent.setAction("com.telbeza.lonestar.catalog_updated");
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Saves the catalog json string contents into the local directory
	 * 
	 * @param jsonString
	 */
	private void saveCatalog(String jsonString) {
		
		try {
			
			String catalogDirectory = StoragePaths.getCatalogPath(getApplicationContext());

			File catDirectory = new File(catalogDirectory);
			if (!catDirectory.exists()) {
				// mkdir() creates only the last path level, so the parent of the catalog path must
				// already exist.
				catDirectory.mkdir();
			}

			String catalogFilePath = catalogDirectory + File.separator + "catalog.json";
			File catalogFile = new File(catalogFilePath);
			if (!catalogFile.exists()) {
				catalogFile.createNewFile();
			}	

			// A FileWriter that is not in append mode truncates the file, so catalog.json is fully
			// replaced. The broadcast below fires only if the write does not throw.
			FileWriter fileWriter = new FileWriter(catalogFilePath);
			fileWriter.write(jsonString);

			fileWriter.flush();
			fileWriter.close();
			
			// Broadcast event
			broadcastCatalogUpdated();
			
		} catch (IOException e) {
			e.printStackTrace();
		}	
	}
}
