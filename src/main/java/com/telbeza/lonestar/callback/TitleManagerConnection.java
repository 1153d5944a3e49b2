/*
 * Binds the app to its own title manager service and hands out the resulting TitleManagerClient.
 * The intended order is connect(callback), then wait for the callback's onConnected before calling
 * getTitleManager, then disconnect. The bound flag tracks the bindService/unbindService pair, and
 * the connected flag tracks the system's connect and disconnect events. The static helpers are
 * unrelated to the binding: each packs its arguments into Intent extras and passes the Intent to
 * the matching background service's start or enqueue method.
 */
package com.telbeza.lonestar.callback;

import static com.telbeza.lonestar.service.security.Checks.checkNotNull;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

import com.telbeza.lonestar.exception.AppException;
import com.telbeza.lonestar.repository.service.CatalogContentsUpdateService;
import com.telbeza.lonestar.repository.service.CatalogImagesUpdateService;
import com.telbeza.lonestar.repository.service.SNOrVoucherAvailabilityService;
import com.telbeza.lonestar.repository.service.UserInfoFetcherService;
import com.telbeza.lonestar.repository.service.VoucherSplashImagesUpdateService;

import java.util.ArrayList;
import java.util.List;

public class TitleManagerConnection {

	/**
	 * Holds the client title manager instance once it has connected to the
	 * service.
	 */
	private TitleManagerClient titleManager;

	/**
	 * Listener for events in the service connection
	 */
	private StatusCallback listener;

	/**
	 * Context and the application specific context.
	 */
	private Context appContext;

	/**
	 * Boolean instance indicating whether we have connected to the service.
	 */
	private Boolean connected = false;

	/**
	 * Boolean instance indicating whether we have bound to the service, until we unbind.
	 */
	private Boolean bound = false;

	/**
	 * Manages the service connection. Handles connecting and disconnecting to
	 * the title manager under these life cycle events. Uses the
	 * {@link ServiceConnection} class.
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() {

		// The connected flag and titleManager are set before the listener hears of it, so
		// onConnected can call getTitleManager right away. With no listener, the binding is
		// dropped at once.
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			connected = true;
			titleManager = new TitleManagerBinderClient(TitleService.Stub.asInterface(service));

			if (listener != null)
				listener.onConnected();
			else {
				disconnect();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Only clears connected. The bound flag stays true, so a later disconnect() still
			// unbinds, and the system may reconnect and call onServiceConnected again.
			connected = false;
			if (listener != null)
				listener.onDisconnected();
		}
	};

	/**
	 * The application context is kept so the binding does not hold on to, or depend on, an
	 * Activity's lifetime.
	 */
	public TitleManagerConnection(Context context) {
		this.appContext = context.getApplicationContext();
	}
	
	/**
	 * Each argument goes under a fixed extra key. The receiving service must look up these exact
	 * keys, so renaming one here changes what it sees. inAppProductIds is added as a String
	 * ArrayList extra.
	 */
	public static void startVoucherAvailabilityCheck(Context context, String productKey, String customerId, String email,
			String deviceId, String appProductId, ArrayList<String> inAppProductIds, String voucherCode, String deviceType, String deviceModel, String deviceManufacturer) {
		Intent service = new Intent();
		service.putExtra("product_key", productKey);
		service.putExtra("customer_id", customerId);
		service.putExtra("email", email);
		service.putExtra("device_id", deviceId);
		service.putExtra("app_product_id", appProductId);
		service.putStringArrayListExtra("in_app_product_list", inAppProductIds);
		service.putExtra("voucher_code", voucherCode);
		service.putExtra("device_type", deviceType);
		service.putExtra("device_model", deviceModel);
		service.putExtra("device_manufacturer", deviceManufacturer);
		
		SNOrVoucherAvailabilityService.startAvailabilityCheck(context, service);
	}
	
	public static void startCatalogContentsUpdate(Context context, String catTimestamp) {
		Intent service = new Intent();
		service.putExtra("catalog_timestamp", catTimestamp);
		
		CatalogContentsUpdateService.startCatalogUpdate(context, service);
	}
	
	/**
	 * Sends an Intent with no extras: this update takes no parameters.
	 */
	public static void startCatalogImagesUpdate(Context context) {
		Intent service = new Intent();
		CatalogImagesUpdateService.startImagesUpdate(context, service);
	}
	
	public static void startVoucherSplashImagesUpdate(Context context, String voucherCode, String voucherManifestFilePath,
			String voucherZipFilePath) {
		Intent service = new Intent();
		service.putExtra("voucher_code", voucherCode);
		service.putExtra("voucher_manifest_file_path", voucherManifestFilePath);
		service.putExtra("voucher_zip_file_path", voucherZipFilePath);
		
		VoucherSplashImagesUpdateService.enqueueUpdate(context, service);
	}
	
	/**
	 * Skips the fetch when there is no userId or when that id was already fetched. For example,
	 * userId "u1" with fetchedUserId "u1" returns early, but "u1" with "u2" or with null enqueues
	 * a fetch.
	 */
	public static void startUserInfoFetch(Context context, String userId, String userName, String fetchedUserId) {
		boolean alreadyFetched = (userId == null || userId.equals(fetchedUserId));
		
		if (alreadyFetched) {
			return;
		}
		Intent service = new Intent();
		service.putExtra("user_id", userId);
		service.putExtra("user_name", userName);
		
		UserInfoFetcherService.enqueueFetch(context, service);
	}
	
	/**
	 * An explicit component naming the service class inside this app's own package. connect()
	 * checks that it resolves before binding.
	 */
	private Intent createTitleManagerIntent() {
		Intent connectorIntent = new Intent();
		connectorIntent.setComponent(new ComponentName(appContext.getPackageName(),
				"com.telbeza.lonestar.repository.service.TitleManagerService"));
		return connectorIntent;
	}

	/**
	 * The listener is stored before the connected check, so calling connect while already
	 * connected still replaces the callback before it throws.
	 */
	public void connect(StatusCallback statusCallback) {

		this.listener = statusCallback;

		if (connected)
			throw new AppException("Client already connected");

		Intent serviceIntent = createTitleManagerIntent();

		// If the component isn't declared in the package, no service matches and this throws
		// before bindService is tried.
		List<ResolveInfo> resolveInfo = appContext.getPackageManager().queryIntentServices(serviceIntent, 0);
		if (resolveInfo.size() == 0)
			throw new AppException("Standalone runtime not installed.");

		// bound is the result of bindService, so it is false if the system refused the bind, and
		// disconnect() will then refuse to unbind.
		bound = appContext.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * A second call, or a call with no binding, throws inside the try block, and the exception is
	 * only printed, so callers never see it.
	 */
	public void disconnect() {
		try {
			if (!bound)
				throw new AppException("Client already disconnected");

			appContext.unbindService(serviceConnection);
			bound = false;
			connected = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * titleManager is only assigned in onServiceConnected, so before the first connection the
	 * checkNotNull guard sees null here.
	 */
	public TitleManagerClient getTitleManager() {
		checkNotNull(titleManager, "Connect should be invoked before accessing title manager");
		return titleManager;
	}

	public Boolean isConnected() {
		return connected;
	}
}
