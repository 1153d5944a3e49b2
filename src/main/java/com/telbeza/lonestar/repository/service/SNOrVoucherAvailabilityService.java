/*
 * Sends a product-key or voucher check to the server on a background thread, then stores and
 * broadcasts the raw reply. onHandleWork copies the request values from the intent extras into
 * fields, and validateProduct, through buildRequestBody, turns those fields into a JSON POST body.
 * The fields must therefore be filled before the request is built, and each work item overwrites
 * the previous one's values. Whatever body comes back, from the normal or the error stream, is
 * written to purchaseInformation.json in the files root and sent as a broadcast limited to this
 * app's package.
 */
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
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks whether given SN/Voucher code still active or not with the server in a
 * separate thread. Saves the response and broadcasts it to the app to inform.
 */
public class SNOrVoucherAvailabilityService extends JobIntentService {
	
	/**
	 * Product key
	 */
	private String productKey;
	
	/**
	 * Customer ID
	 */
	private String customerId;
	
	/**
	 * Email
	 */
	private String email;
	
	/**
	 * Device ID
	 */
	private String deviceId;
	
	/**
	 * App Product Id
	 */
	private String appProductId;
	
	/**
	 * In App Product Ids
	 */
	private ArrayList<String> inAppProductIds;
	
	/**
	 * Voucher Code
	 */
	private String voucherCode;
	
	/**
	 * Device Type
	 */
	private String deviceType;
	
	/**
	 * Device Model
	 */
	private String deviceModel;
	
	/**
	 * Device Manufacturer
	 */
	private String deviceManufacturer;

	@Override
	protected void onHandleWork(Intent intent) {
		
		Bundle extras = intent.getExtras();
		
		// The intent must carry extras, and missing ones come back as null. voucher_code must be
		// present, because buildRequestBody calls equals on it; a null there ends the check in
		// validateProduct's catch without sending a request.
		productKey = extras.getString("product_key");
		customerId = extras.getString("customer_id");
		email = extras.getString("email");
		deviceId = extras.getString("device_id");
		appProductId = extras.getString("app_product_id");
		inAppProductIds = extras.getStringArrayList("in_app_product_list");
		voucherCode = extras.getString("voucher_code");
		
		deviceType = extras.getString("device_type");
		deviceModel = extras.getString("device_model");
		deviceManufacturer = extras.getString("device_manufacturer");
		
		validateProduct();
	}
	
	/**
	 * Check the product serial number with server
	 */
	private void validateProduct() {
		
		String purchaseInfoFilePath = StoragePaths.getFilesRoot(getApplicationContext()) + File.separator;
		
		try {

			URL url = new URL("https://api.provider.example/api/v2/validateproduct");
			BufferedReader stream = null;		
			
			// Check for application url type (HTTP/HTTPS)
			if (URLUtil.isHttpsUrl("https://api.provider.example/api/v2/validateproduct")) {
			
				HttpsURLConnection sslConn = (HttpsURLConnection) url.openConnection();
	
				// Content-Length is set from the byte array's length, which can exceed the
				// character count when values such as the email contain non-ASCII characters.
				byte[] postData = buildRequestBody();
				
				sslConn.setRequestMethod("POST");
	
				// Get the SSL context
				SSLContext sc;
				sc = SslCertificateHolder.getInstance(this).getSslContext();
				
				// Use the above SSLContext to create your socket factory
				SSLSocketFactory sf = sc.getSocketFactory();
				sslConn.setSSLSocketFactory(sf);
				sslConn.setRequestProperty("Content-Type", "application/json");
				sslConn.setRequestProperty("Content-Length", String.valueOf(postData.length));
				sslConn.setConnectTimeout(30000);
				// setDoOutput must be set before getOutputStream. The body is written and the
				// stream closed before getResponseCode reads the reply.
				sslConn.setDoOutput(true);
				
				OutputStream os = sslConn.getOutputStream();
				os.write(postData);
				os.flush();
				os.close();
				
				// A non-200 reply is still read, from the error stream, so its body is saved and
				// broadcast just like a success.
				if (sslConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(sslConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(sslConn.getErrorStream()));
				}
				
			} else {
				
				HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
				
				byte[] postData = buildRequestBody();
				
				httpConn.setRequestMethod("POST");
	
				httpConn.setRequestProperty("Content-Type", "application/json");
				httpConn.setRequestProperty("Content-Length", String.valueOf(postData.length));
				httpConn.setConnectTimeout(30000);
				httpConn.setDoOutput(true);
				
				OutputStream os = httpConn.getOutputStream();
				os.write(postData);
				os.flush();
				os.close();
				
				if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					stream = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
				} else {
					stream = new BufferedReader(new InputStreamReader(httpConn.getErrorStream()));
				}
			}

			// Extract response json
			StringBuilder responseSB = new StringBuilder();
			String inputLine = "";
			// Each line gets a trailing space, so line breaks in the reply become spaces and the
			// string ends with one extra space.
			while ((inputLine = stream.readLine()) != null) {
				responseSB.append(inputLine + " ");
			}
			
			String responeString = responseSB.toString();
			
			// Save to the purchase info JSON file
			FileWriter fileWriter = new FileWriter(purchaseInfoFilePath + "purchaseInformation.json");
			// FileWriter without an append flag truncates the file, so it always holds only the
			// latest reply.
			fileWriter.write(responeString);

			fileWriter.flush();
			fileWriter.close();
			
			// Broadcast event			
			broadcastResponse(responeString);

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	/**
	 * Start the voucher/sn availability check service
	 * 
	 * @param context
	 * @param data
	 */
	public static void startAvailabilityCheck(Context context, Intent data) {
		
		// Start the service
		enqueueWork(context, SNOrVoucherAvailabilityService.class, 1003, data);
	}
	
	/**
	 * Build request body for server
	 * 
	 * @return
	 */
	private byte[] buildRequestBody() {
		
		JSONObject jsonObj = new JSONObject();
		
		try {
		
			jsonObj.put("AppProductKey", productKey);
			
			jsonObj.put("CustomerId", customerId);
			
			jsonObj.put("EmailId", email);
			
			// An empty voucher code sends RequestType 1 and any other code sends 2. For example,
			// voucher_code "" gives 1 and "AB12" gives 2.
			if (voucherCode.equals("")) {
				jsonObj.put("RequestType", 1);
			} else {
				jsonObj.put("RequestType", 2);
			}
			
			jsonObj.put("Os", "and");
			jsonObj.put("DeviceCode", deviceId);
			
			jsonObj.put("Voucher", voucherCode);
			jsonObj.put("Location", "");
			jsonObj.put("Country", "");
			
			jsonObj.put("DeviceType", deviceType);
			jsonObj.put("DeviceModel", deviceModel);
			jsonObj.put("DeviceManufacturer", deviceManufacturer);
			
			jsonObj.put("AppProductId", appProductId);
			jsonObj.put("AppCode", "LS");
			jsonObj.put("InAppPurchaseIds", new JSONArray(inAppProductIds));

			byte[] postData = jsonObj.toString().getBytes();

			return postData;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This line is reached only after a JSONException, and the body then carries just the keys
		// put before the failure.
		return jsonObj.toString().getBytes();
	}
	
	/**
	 * Broadcaster to acknowledge about the response
	 */
	private void broadcastResponse(String response) {
		
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.telbeza.lonestar.SNOrVoucherAvailability_check");
		// setPackage restricts delivery to receivers inside this app, which read the reply under
		// response_string.
		broadcastIntent.setPackage(getPackageName());
		broadcastIntent.putExtra("response_string", response);
		sendBroadcast(broadcastIntent);
	}
}
