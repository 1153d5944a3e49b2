/*
 * Runs the app's main screen. It inflates the drawer layout, connects to the title-manager
 * service, places the home fragment on the back stack, and routes drawer and arc-menu clicks to
 * account, backup, voucher, support and companion-app actions. License state comes from a saved
 * purchase JSON file, broadcast receivers and receipt responses; it is checked for expiry and
 * written into AppPreferences, which most methods read back. Repository work goes through
 * getRepository, which yields null until the service reports connected, so those calls do nothing
 * before then. Receivers are registered in onResume and unregistered in onPause.
 */
package com.telbeza.lonestar.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.inappmessaging.FirebaseInAppMessaging;
import com.telbeza.Lonestar.hlthassm.R;
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager;
import com.telbeza.lonestar.api.LonestarApiClient;
import com.telbeza.lonestar.backup.BackupLauncher;
import com.telbeza.lonestar.binding.HomeBinding;
import com.telbeza.lonestar.dialog.AlreadyRatedDialog;
import com.telbeza.lonestar.dialog.RateAppDialog;
import com.telbeza.lonestar.download.DownloadEventReceiver;
import com.telbeza.lonestar.fragments.BaseFragment;
import com.telbeza.lonestar.fragments.HierarchicalListFragment;
import com.telbeza.lonestar.fragments.HomeFragment;
import com.telbeza.lonestar.fragments.RepositoryProvider;
import com.telbeza.lonestar.fragments.TopicFragment;
import com.telbeza.lonestar.helpers.SkyscapeHelper;
import com.telbeza.lonestar.helpers.AnimationValues;
import com.telbeza.lonestar.helpers.AppLauncher;
import com.telbeza.lonestar.helpers.AppPreferences;
import com.telbeza.lonestar.helpers.AppUtils;
import com.telbeza.lonestar.helpers.DateUtils;
import com.telbeza.lonestar.helpers.DialogUtils;
import com.telbeza.lonestar.helpers.NetworkUtils;
import com.telbeza.lonestar.helpers.StoreChecker;
import com.telbeza.lonestar.models.DownloadEntity;
import com.telbeza.lonestar.models.ReceiptApiResponse;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.callback.CurrentUserHolder;
import com.telbeza.lonestar.callback.StatusCallback;
import com.telbeza.lonestar.callback.TitleManagerClient;
import com.telbeza.lonestar.callback.TitleManagerConnection;
import com.telbeza.lonestar.receivers.AvailabilityReceiver;
import com.telbeza.lonestar.receivers.CatalogUpdateReceiver;
import com.telbeza.lonestar.receivers.UserInfoReceiver;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.SslCertificateHolder;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.ogaclejapan.arclayout.ArcLayout;

import kotlin.Unit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements RepositoryProvider, View.OnClickListener, DrawerOpener {
	
	/**
	 * Log tag for the Log.i calls in this class.
	 */
	private static final String TAG = HomeActivity.class.getSimpleName();

	/**
	 * View binding built first in onCreate. Every view field below is read from it, so it must
	 * exist before setUpNavigation and initViews run.
	 */
	private HomeBinding binding;

	/**
	 * Each button's selected state means its arc menu is expanded; toggleMenu flips it after
	 * starting the animation.
	 */
	private ImageView galaxyFab, settingsFab;

	/**
	 * Containers made visible before an expand and hidden only when a collapse animation ends.
	 */
	private RelativeLayout galaxyMenuLayout, settingsMenuLayout;

	/**
	 * Arc layouts whose children are the menu items that animate out of and back into their
	 * button.
	 */
	private ArcLayout galaxyMenu, settingsMenu;
	
	/**
	 * Assigned in onCreate and again in setUpNavigation from the same binding, so both hold the
	 * same drawer.
	 */
	private DrawerLayout drawerLayout;
	
	/**
	 * Built in initViews. onConfigurationChanged forwards to it, so it must be set before any
	 * configuration change arrives.
	 */
	private ActionBarDrawerToggle drawerToggle;
	
	/**
	 * Set to null in onDisconnected, after which getRepository returns null for the rest of this
	 * activity's life; disconnected in onDestroy if still set.
	 */
	private TitleManagerConnection serviceClient;

	/**
	 * Registered with registerReceiver in onResume; receiverRegistered records that so each
	 * registration is undone exactly once.
	 */
	private DownloadStateAdapter downloadReceiver;

	/**
	 * These three receivers register and unregister themselves through register/unregister with
	 * the application context.
	 */
	private UserInfoReceiver userInfoReceiver;
	
	private CatalogUpdateReceiver syncTimeListener;

	private AvailabilityReceiver purchaseListener;

	/**
	 * Kept so a successful voucher broadcast can dismiss the code-entry dialog if it is still
	 * showing.
	 */
	private AlertDialog groupNameDialog;
	
	/**
	 * Header text in the navigation drawer, showing either the stored username or the anonymous
	 * label.
	 */
	private TextView userNameView;
	
	/**
	 * First item of the navigation menu; its title switches between sign-in and sign-out with the
	 * link state.
	 */
	private MenuItem signInMenuItem;

	/**
	 * receiverRegistered prevents a double register or unregister of downloadReceiver;
	 * updateDialogShown limits the update prompt to once per activity instance.
	 */
	protected boolean receiverRegistered = false, updateDialogShown = false;

	/**
	 * Set only when the useFirebase resource is "true", and every use below sits behind that same
	 * check.
	 */
	private FirebaseAnalyticsManager analytics;
	
	/**
	 * Read from a boolean resource in onCreate before setUpNavigation, which picks the backup item
	 * or the group-code item from it.
	 */
	private boolean interactiveForm = false;
	
	/**
	 * Needs setUpNavigation to have found the navigation view first; otherwise signInMenuItem and
	 * userNameView are still null.
	 */
	public void showSignedOutMenu() {
		signInMenuItem.setTitle("Sign In");
		userNameView.setText(getResources().getString(R.string.label_anonymous_user_settings));
	}
	
	public void showSignedInMenu() {
		signInMenuItem.setTitle("Sign Out");
		userNameView.setText(AppPreferences.getSkyscapeUsername());
	}
	
	/**
	 * Closes both the left and right drawers; closing a drawer that is already closed has no
	 * effect.
	 */
	public void closeDrawers() {
		drawerLayout.closeDrawer(GravityCompat.START);
		drawerLayout.closeDrawer(GravityCompat.END);
	}
	
	/**
	 * Reads purchaseInformation.json from the files root. On a success ErrorCode it copies the
	 * request type, and for voucher-based licenses the voucher and branding fields, into inherited
	 * fields. Optional keys that are missing leave earlier values as they were, and a missing file
	 * changes nothing. Any parse error is printed and swallowed, so fields set before the failing
	 * key keep their new values.
	 */
	private void loadPurchaseInformation() {
		String 
		rootFolder = StoragePaths.getFilesRoot(getApplicationContext()) + File.separator,
		filePath = rootFolder + "purchaseInformation.json";
		
		if (new File(filePath).exists()) {	
			try {
				// ErrorCode must be an integer; otherwise getInt throws and the catch below ends
				// the method.
				JSONObject response = new JSONObject(FileHelper.readFile(getApplicationContext(), filePath));
				int responseCode = response.getInt("ErrorCode");
				
				// licenseType is set for every successful response, not only voucher-based ones,
				// before the voucher check below.
				if (responseCode == VoucherResultCode.SUCCESS.code) {
					String requestType = response.getString("RequestType");
									
					// consume Request Type
					licenseType = requestType;
					
					if (licenseType.equals(LicenseType.VOUCHER_BASED.value)) {
						JSONObject object = response.getJSONObject("Data");
			
						// consume Data
						contentFolder = object.getString("VoucherCode");						
						
						// branding info
						if (object.has("VoucherManifestFilePath"))
							voucherManifestPath = object.getString("VoucherManifestFilePath");					
						
						if (object.has("VoucherZipFilePath"))
							voucherZipPath = object.getString("VoucherZipFilePath");
						
						if (object.has("Issuer"))
							sponsorName = object.getString("Issuer");					
						
						// coupon info
						if (object.has("CouponCode"))
							couponCode = object.getString("CouponCode");
						
						if (object.has("DiscountPercentage"))
							discountPercent = object.getString("DiscountPercentage");
						
						// Falls back to the product link resource when the response has no
						// ProductSlug.
						purchaseUrl = object.has("ProductSlug") ? object.getString("ProductSlug") : getResources().getString(R.string.skyscapeProductLink);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Steps below run in a set order: views, then license data, then navigation, then the
		// service connection, then the first fragment.
		super.onCreate(savedInstanceState);
		
		this.binding = HomeBinding.inflate(getLayoutInflater());
		View v = binding.getRoot();
		setContentView(v);
		
		// Inherited flag, set because this screen is reached once the splash stage is done.
		splashShown = true;
		
		// Must be read before setUpNavigation, whose menu visibility depends on it.
		interactiveForm = getResources().getBoolean(R.bool.InteractiveForm);
		
		// Loaded before any request here, because fetchVoucherDays builds its socket factory from
		// this holder.
		SslCertificateHolder.getInstance(this).loadCertificates();
		
		updateCatalogContents();
		updateCatalogImages();
		
		// Purchase data is loaded first so updateVoucherSplashImages gets the voucher folder and
		// paths just read from the file.
		loadPurchaseInformation();
		updateVoucherSplashImages(contentFolder, voucherManifestPath, voucherZipPath);
		
		drawerLayout = binding.drawerLayout;
		
		// Locked closed so drawers open only through openDrawer calls, not by swiping from the
		// edge.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		drawerLayout.setFocusableInTouchMode(false);
		
		// setUpNavigation runs before initViews; the toggle built in initViews uses drawerLayout
		// as it stands then.
		setUpNavigation();
		
		initViews();

		SkyscapeHelper.updateSkyscapeAccount(getApplicationContext());

		// The receivers are only created here; onResume registers them.
		downloadReceiver = new DownloadStateAdapter();
		userInfoReceiver = new AnalyticsSyncTask();
		syncTimeListener = new TimestampSyncTask();
		purchaseListener = new PurchaseResponseHandler();

		serviceClient = new TitleManagerConnection(getApplicationContext());
		serviceClient.connect(new StatusCallback() {

			@Override
			public void onDisconnected() {
				// Tells the top fragment first, then clears serviceClient so later repository
				// lookups return null.
				Log.i(TAG, "onDisconnected");
				BaseFragment fragment = getCurrentFragment();

				if (fragment != null)
					fragment.onServiceDisconnected();

				serviceClient = null;
			}
			
			@Override
			public void onConnected() {

				// A repository exists now, so refreshAccountState can load the title and sync
				// purchase state, which it could not do while disconnected.
				Log.i(TAG, "onConnected");

				refreshAccountState();

				// With any access, the value stored under the current customer id is sent as a
				// product receipt; nothing is sent if no value is stored.
				if (com.telbeza.lonestar.util.AppUtils.getInstance(getApplicationContext()).hasAnyAccess()) {
					String cardId = getStoredValue(AppPreferences.getSkyscapeCustomerId());
					if (cardId != null)
						subscribeToProduct(cardId);
				}

				BaseFragment fragment = getCurrentFragment();

				if (fragment != null)
					fragment.onServiceConnected();

				// Retried after the fragment is told, so it runs against a connected service.
				onPermissionRetry();
			}
		});

		// Adds the home fragment only on a fresh start; on restore the fragment manager already
		// holds it.
		addInitialFragment(savedInstanceState);
		
		AppEventsLogger.activateApp(getApplication());
		
		// Firebase use is switched by a string resource compared with "true", not by a boolean.
		if (getResources().getString(R.string.useFirebase).equals("true")) {
			analytics = FirebaseAnalyticsManager.getInstance();
			fetchUserInfo();
			
			Map<String, String> parameters = new HashMap<String, String>();
			// The date parameter is Date.toString of the current time in the device's zone.
			parameters.put("date", String.valueOf(Calendar.getInstance().getTime()));				
			analytics.logEvent("Launched_Application", parameters);
			
			FirebaseInAppMessaging.getInstance().setAutomaticDataCollectionEnabled(true);
			FirebaseInAppMessaging.getInstance().triggerEvent("Launched_Application");
		}
	}
	
	/**
	 * Collects the floating buttons and arc menus from the binding and makes this activity the
	 * click listener for them, for the side menu layout and for every arc child, so onClick
	 * dispatches all of them by view id.
	 */
	private void initViews() {
		RelativeLayout layout = binding.sideMenuLayout;
		
		galaxyFab = binding.galaxyFabImage;
		settingsFab = binding.userSettingFabImage;
		
		galaxyMenuLayout = binding.galaxyMenuLayout;
		settingsMenuLayout = binding.userSettingMenuLayout;
		
		galaxyMenu = binding.galaxyArcLayout;
		settingsMenu = binding.userSettingArcLayout;
		
		galaxyFab.setOnClickListener(this);
		settingsFab.setOnClickListener(this);
		
		// Opening a drawer expands the galaxy arc menu; closing one collapses both menus. The
		// animations are posted to the main looper so they run after the drawer callback returns.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.drawer_open, R.string.drawer_close) {
			@Override
			public void onDrawerOpened(View view) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						expandMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
						galaxyFab.setSelected(galaxyFab.isSelected());
					}
				});
				
				super.onDrawerOpened(view);
			}

			@Override
			public void onDrawerClosed(View view) {
				Handler handler = new Handler();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
						galaxyFab.setSelected(galaxyFab.isSelected());
						collapseMenu(settingsFab, settingsMenuLayout, settingsMenu);
						settingsFab.setSelected(settingsFab.isSelected());
					}
				});

				super.onDrawerClosed(view);
			}
		};
		
		drawerLayout.addDrawerListener(drawerToggle);
		
		layout.setOnClickListener(this);
		
		// Every child is wired, so an item added to either arc layout gets this listener, but it
		// does nothing unless onClick handles its id.
		for (int i = 0, itemCount = galaxyMenu.getChildCount(); i < itemCount; i++)
			galaxyMenu.getChildAt(i).setOnClickListener(this);
		
		for (int i = 0, itemCount = settingsMenu.getChildCount(); i < itemCount; i++)
			settingsMenu.getChildAt(i).setOnClickListener(this);
	}

	/**
	 * Finds navigation menu items by position: index 0 is sign in/out, 1 is backup, 2 is group
	 * code. Reordering the menu resource changes which items these lines hide or retitle.
	 */
	private void setUpNavigation() {
		drawerLayout = binding.drawerLayout;
		
		NavigationView navigationView = binding.settingsDrawerLayout;
		
		if (navigationView != null) {
			View view = navigationView.getHeaderView(0);
			userNameView = (TextView) view.findViewById(R.id.txt_user);
			
			MenuItem backupItem = navigationView.getMenu().getItem(1);
			MenuItem groupCodeItem = navigationView.getMenu().getItem(2);

			// Interactive builds show backup and hide group code; other builds do the opposite.
			if (interactiveForm) {
				groupCodeItem.setVisible(false);
				backupItem.setVisible(true);				
			} else {
				groupCodeItem.setVisible(true);
				backupItem.setVisible(false);
			}
			
			signInMenuItem = navigationView.getMenu().getItem(0);
			
			// Sets the starting label from the stored account-link flag.
			if (AppPreferences.getSkyscapeAccountLink())
				showSignedInMenu();
			else
				showSignedOutMenu();

			// This toggle is added as a listener and synced once; drawerToggle from initViews is
			// the one that gets configuration changes.
			ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
					this,
					drawerLayout,
					R.string.drawer_open,
					R.string.drawer_close
			);
			
			drawerLayout.addDrawerListener(toggle);
			
			toggle.syncState();
			
			// Each handled id closes the drawers and returns false, so the item is not shown as
			// selected; an unknown id returns false without closing.
			navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {

				@Override
				public boolean onNavigationItemSelected(MenuItem item) {
			        int id = item.getItemId();
			        
			        if (id == R.id.action_signinout) {
			        	// getCurrentFragment returns null on an empty back stack, so these
			        	// branches need a fragment on the stack.
			        	getCurrentFragment().handleAccountAction(false);
			        } else if (id == R.id.action_backup) {
			        	backupData();
			        } else if (id == R.id.action_group_name) {
						// In interactive builds this item also starts backup, although
						// setUpNavigation hides it there.
						if (interactiveForm)
							backupData();
			        	else 
			        		redeemVoucherOrSignIn();
			        } else if (id == R.id.action_faq) {
			        	openWebView(getResources().getString(R.string.faq_url), true, false);
			        } else if (id == R.id.action_about) {
			        	getCurrentFragment().openAboutScreen();
			        } else if (id == R.id.action_purchase) {
			        	getCurrentFragment().onPurchaseRequested();
			        } else if (id == R.id.action_report_issue) {
			        	openReportIssue();
			        } else if (id == R.id.action_send_feedback) {
			        	sendFeedback();
			        } else if (id == R.id.action_share_app) {
			        	shareApp();
			        } else if (id == R.id.action_rate_app) {
						// Opens the store only when StoreChecker reports it ready; otherwise it
						// shows the no-connection alert.
						if (StoreChecker.isStoreReady(HomeActivity.this))
							openPlayStore();
						else
							showNoConnectionAlert();			        	
			        } else {
			        	return false;
			        }
			        
			        drawerLayout.closeDrawers();
			        return false;
				}
			});
		}
	}
		
	/**
	 * Shares a plain-text message through a chooser. On Lollipop and later the full message goes
	 * in EXTRA_TEXT, and EXTRA_REPLACEMENT_EXTRAS gives one named target package only the bare
	 * link; older versions send just the link. If no app can take the chooser, a toast is shown.
	 */
	public void shareApp() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		Intent chooserIntent = Intent.createChooser(intent, getString(R.string.share_via));
		
		String 
		appName = this.getResources().getString(R.string.longName),
		link = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName(),
		message = String.format(getResources().getString(R.string.app_link_description), appName, link);

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.putExtra(Intent.EXTRA_TEXT, message);
				Bundle replacing = new Bundle();
				replacing.putString(Intent.EXTRA_TEXT, link);
				Bundle targets = new Bundle();
				targets.putBundle("com.facebook.katana", replacing);
				chooserIntent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, targets);
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, link);
			}

			// NEW_TASK lets the chooser start outside the current task stack.
			chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(chooserIntent);

		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.install_app_to_share), Toast.LENGTH_SHORT).show();
		}		
	}
	
	/**
	 * Matches a Kotlin callback signature that returns Unit; it hands off to handleReceipt and
	 * returns null in place of Unit.
	 */
	public Unit onReceiptResponse(String productKey, ReceiptApiResponse receipt) {
		handleReceipt(productKey, receipt);
		return null;
	}

	/**
	 * Builds a two-button dialog from app_not_installed with the app's display name. The positive
	 * button opens that app's store page; the negative listener is null, so that button only
	 * dismisses. The three prompts below follow the same pattern.
	 */
	private void promptInstallBuzz() {
		String 
		title = getResources().getString(R.string.not_installed),
		prefix = getResources().getString(R.string.app_not_installed),
		message = String.format(prefix, "Buzz"),
		positiveBtnLabel = getResources().getString(R.string.install_now),
		negativeBtnLabel = getResources().getString(R.string.not_now);
		
		AlertDialog dialog = DialogUtils.createTwoButtonDialog(
				this, title, message,
				positiveBtnLabel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLauncher.openBuzzStore(HomeActivity.this);							
					}
				},
				negativeBtnLabel, null);
		
		dialog.show();
	}

	private void promptInstallFlashDrive() {
		String 
		title = getResources().getString(R.string.not_installed),
		prefix = getResources().getString(R.string.app_not_installed),
		message = String.format(prefix, "Flash Drive"),
		positiveBtnLabel = getResources().getString(R.string.install_now),
		negativeBtnLabel = getResources().getString(R.string.not_now);
		
		AlertDialog dialog = DialogUtils.createTwoButtonDialog(
				this, title, message,
				positiveBtnLabel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLauncher.openFlashDriveStore(HomeActivity.this);
					}
				},
				negativeBtnLabel, null);
		
		dialog.show();
	}

	private void promptInstallStrack() {
		String 
		title = getResources().getString(R.string.not_installed),
		prefix = getResources().getString(R.string.app_not_installed),
		message = String.format(prefix, "Strack"),
		positiveBtnLabel = getResources().getString(R.string.install_now),
		negativeBtnLabel = getResources().getString(R.string.not_now);
		
		AlertDialog dialog = DialogUtils.createTwoButtonDialog(
				this, title, message,
				positiveBtnLabel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLauncher.openStrackStore(HomeActivity.this);
					}
				},
				negativeBtnLabel, null);
		
		dialog.show();
	}

	/**
	 * The positive action here calls launchUiApp rather than a store method.
	 */
	private void promptInstallLibrary() {
		String 
		title = getResources().getString(R.string.not_installed),
		prefix = getResources().getString(R.string.app_not_installed),
		message = String.format(prefix, "SML Library"),
		positiveBtnLabel = getResources().getString(R.string.install_now),
		negativeBtnLabel = getResources().getString(R.string.not_now);
		
		AlertDialog dialog = DialogUtils.createTwoButtonDialog(
				this, title, message,
				positiveBtnLabel,
				new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AppLauncher.launchUiApp(HomeActivity.this);							
					}
				},
				negativeBtnLabel, null);
		
		dialog.show();
	}

	/**
	 * An anonymous customer id first gets a sign-in prompt that continues to
	 * startAccountLink(false); any other id starts BackupLauncher for the current user id. The
	 * equals call needs a non-null customer id.
	 */
	private void backupData() {
		if (AppPreferences.getSkyscapeCustomerId().equals("anonymous")) {						
			String
			title = getResources().getString(R.string.shortName),
			message = getResources().getString(R.string.msg_sign_in_to_backup),
			positiveBtnLabel = getResources().getString(R.string.label_continue),
			negativeBtnLabel = getResources().getString(R.string.label_cancel);
			
			AlertDialog dialog = DialogUtils.createTwoButtonDialog(this, title, message,
					positiveBtnLabel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startAccountLink(false);
						}
					},
					negativeBtnLabel, null);
			
			dialog.show();
		} else {
			new BackupLauncher(this, com.telbeza.lonestar.util.AppUtils.getInstance(getApplicationContext()).getUserId()).start();
		}		
	}
	
	/**
	 * Anonymous users are sent to sign in through the fragment with the redeem flag set; signed-in
	 * users get the code-entry dialog directly.
	 */
	private void redeemVoucherOrSignIn() {
		if (AppPreferences.getSkyscapeCustomerId().equals("anonymous")) {
			String
			title = getResources().getString(R.string.shortName),
			message = getResources().getString(R.string.msg_sign_in_to_redeem),
			positiveBtnLabel = getResources().getString(R.string.label_continue),
			negativeBtnLabel = getResources().getString(R.string.label_cancel);
			
			AlertDialog dialog = DialogUtils.createTwoButtonDialog(this, title, message,
					positiveBtnLabel,
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getCurrentFragment().handleAccountAction(true);
						}
					},
					negativeBtnLabel, null);
			
			dialog.show();
		} else {
			showGroupNameDialog();
		}
	}
	
	/**
	 * Refuses while a title download is running, since linking can move title storage. A real
	 * customer id opens the account-link screen with request code 1; otherwise login opens with
	 * code 7. onActivityResult handles both codes the same way.
	 */
	public void startAccountLink(boolean isVoucherRedeemAttempted) {
		if (AppUtils.isTitleDownloadRunning()) {
			Toast.makeText(this, getResources().getString(R.string.msg_download_progress), Toast.LENGTH_LONG).show();
		} else {
			String cardId = AppPreferences.getSkyscapeCustomerId();
			
			if (cardId != null && !cardId.equals("anonymous")) {
				startActivityForResult(new Intent(this, SkyscapeAccountLinkActivity.class), 1);
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				// Passed along so the login result can report that a voucher redemption was
				// attempted.
				intent.putExtra("isVoucherRedeemAttempted", isVoucherRedeemAttempted);
				startActivityForResult(intent, 7);
			}
		}
	}
	
	/**
	 * Clears both license flags and the purchased product and edition, so syncPurchaseState treats
	 * the user as having no voucher or serial license.
	 */
	private void clearVoucherPrefs() {
		AppPreferences.setSerialNumberAvailable(false);
		AppPreferences.setVoucherBasedPurchase(false);
		AppPreferences.setPurchasedProductId(null);
		AppPreferences.setPurchasedEdition(null);
	}

	/**
	 * Handles purchase or voucher responses delivered as JSON strings. Only a successful response
	 * that handleVoucherStatus does not report as expired goes on to store a license, and each
	 * license kind is stored only if its flag is not already set, so a repeat redemption is
	 * ignored.
	 */
	private class PurchaseResponseHandler extends AvailabilityReceiver {

		@Override
		public void onResponse(String message) {
			try {
				JSONObject response = new JSONObject(message);
				int responseCode = response.getInt("ErrorCode");
				
				// handleVoucherStatus runs first and may already have cleared prefs and shown an
				// expiry dialog.
				if (responseCode == VoucherResultCode.SUCCESS.code && !handleVoucherStatus(response)) {
					String requestType = response.getString("RequestType");
					
					boolean 
					voucherBasedPurchase = AppPreferences.getVoucherBasedPurchase(), 
					serialNumberAvailable = AppPreferences.getSerialNumberAvailable();
					
					if (requestType.equals(LicenseType.VOUCHER_BASED.value) && !voucherBasedPurchase) {
						JSONObject object = response.getJSONObject("Data");
						String productKey = object.getString("AppProductId");
						String voucherCode = object.getString("VoucherCode");
												
						// consume Data
						String edition = productKey.substring(productKey.lastIndexOf(".") + 1);
						AppPreferences.setVoucherBasedPurchase(true);
						AppPreferences.setPurchasedProductId(productKey);
						AppPreferences.setPurchasedEdition(edition);
						// Reloads the purchase file so the voucher fields are fresh before the
						// splash images are updated from them.
						loadPurchaseInformation();
						
						Toast.makeText(getApplicationContext(), "Voucher " + voucherCode + " redeemed", Toast.LENGTH_SHORT).show();
						
						// Dismisses the code-entry dialog once its code is accepted.
						if (groupNameDialog != null && groupNameDialog.isShowing())
							groupNameDialog.dismiss();
						
    					onPermissionRetry();
    					updateVoucherSplashImages(contentFolder, voucherManifestPath, voucherZipPath);
					} else if ((requestType.equals(LicenseType.SERIAL_NUMBER_BASED.value) || requestType.equals(LicenseType.SERIALNUMBER_VOUCHER_BASED.value)) && !serialNumberAvailable) {
						JSONArray data = response.getJSONArray("Data");
						// Only the first element of the Data array is used.
						JSONObject object = data.getJSONObject(0);
						String productKey = object.getString("InAppPurchaseId");
						
						// consume Data
						String edition = productKey.substring(productKey.lastIndexOf(".") + 1);
						AppPreferences.setSerialNumberAvailable(true);
						AppPreferences.setPurchasedProductId(productKey);
						AppPreferences.setPurchasedEdition(edition);
						onPermissionRetry();
					}
				} else {
					// An expired success response also lands in this branch, but its success code
					// skips this message; failure codes other than PRODUCT_NOT_ASSIGNED show the
					// server's non-empty message.
					if (responseCode != VoucherResultCode.SUCCESS.code && responseCode != VoucherResultCode.PRODUCT_NOT_ASSIGNED.code) {
						String resultMsg = response.getString("Message");
						
						if (!resultMsg.equals("")) {
							String 
							title = getResources().getString(R.string.shortName),
							okLabel = getResources().getString(R.string.label_ok);
							
							AlertDialog dialog = DialogUtils.createConfirmDialog(HomeActivity.this, title, resultMsg, okLabel, null);
							dialog.show();
						}
					}										
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
	
	/**
	 * Reruns the expiry check on the saved purchase file. A missing or unreadable file throws, and
	 * the error is only logged.
	 */
	private void checkContentExpiration() {
		String 
		rootFolder = StoragePaths.getFilesRoot(getApplicationContext()) + File.separator,
		filePath = rootFolder + "purchaseInformation.json";
		
		try {
			JSONObject response = new JSONObject(FileHelper.readFile(getApplicationContext(), filePath));
			handleVoucherStatus(response);
		} catch (Exception e) {
			Log.i(TAG, "ContentExpirationError :: " + e);
		}
	}
	
	/**
	 * Returns true when a successful response describes an expired license, or an inactive
	 * voucher. If a voucher or serial license is already stored, it also clears the license prefs
	 * and shows an expiry dialog; if not, it only reports. Any exception, such as a missing key,
	 * returns false, which callers take to mean not expired.
	 */
	private boolean handleVoucherStatus(JSONObject response) {
		try {
			int responseCode = response.getInt("ErrorCode");
			boolean 
			isExpired = false,
			voucherBasedPurchase = AppPreferences.getVoucherBasedPurchase(), 
			serialNumberAvailable = AppPreferences.getSerialNumberAvailable();
		
			String requestType = response.getString("RequestType");
			
			if (serialNumberAvailable || voucherBasedPurchase) {
				if (responseCode == VoucherResultCode.SUCCESS.code) {
					if (requestType.equals(LicenseType.VOUCHER_BASED.value)) {					
						JSONObject object = response.getJSONObject("Data");
						String voucherStatus = object.getString("VoucherStatus");
						isExpired = isFullContentExpired(object);
						
						// The status is compared without case, so "inactive" and "INACTIVE" both
						// end the voucher.
						if (isExpired || voucherStatus.equalsIgnoreCase("INACTIVE")) {
							clearVoucherPrefs();
							
							String 
							title = getResources().getString(R.string.shortName),
							message = getResources().getString(R.string.msg_voucher_expired),
							okLabel = getResources().getString(R.string.label_ok);
							
							AlertDialog dialog = DialogUtils.createConfirmDialog(HomeActivity.this, title, message, okLabel, null);
							dialog.show();
							return true;
						}
					} else if (requestType.equals(LicenseType.SERIAL_NUMBER_BASED.value) || requestType.equals(LicenseType.SERIALNUMBER_VOUCHER_BASED.value)) {
						JSONArray data = response.getJSONArray("Data");
						// As with redemption, only the first element of Data is checked.
						JSONObject object = data.getJSONObject(0);
					
						isExpired = isSnExpired(object);
						
						if (isExpired) {
							clearVoucherPrefs();

							String 
							title = getResources().getString(R.string.shortName),
							message = getResources().getString(R.string.msg_SN_expired),
							okLabel = getResources().getString(R.string.label_ok);
							
							AlertDialog dialog = DialogUtils.createConfirmDialog(HomeActivity.this, title, message, okLabel, null);
							dialog.show();
							return true;
						}
					}
				}
			} else {
				if (responseCode == VoucherResultCode.SUCCESS.code) {
					if (requestType.equals(LicenseType.VOUCHER_BASED.value)) {
						JSONObject object = response.getJSONObject("Data");
												
						// No dialog and no pref changes on this path, since no license is stored
						// yet.
						isExpired = isFullContentExpired(object);
						
						if (isExpired)
							return true;
					} else if (requestType.equals(LicenseType.SERIAL_NUMBER_BASED.value) || requestType.equals(LicenseType.SERIALNUMBER_VOUCHER_BASED.value)) {
						JSONArray data = response.getJSONArray("Data");
						JSONObject object = data.getJSONObject(0);
						isExpired = isSnExpired(object);
						
						if (isExpired)
							return true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	/**
	 * Records when the catalog was last updated, as a 14-digit yyyyMMddHHmmss string in a fixed
	 * zone, whatever the device's zone.
	 */
	private class TimestampSyncTask extends CatalogUpdateReceiver {

		@Override
		public void onCatalogUpdated() {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
			formatter.setTimeZone(TimeZone.getTimeZone("America/Chicago"));
			String updatedAt = formatter.format(new Date());
			AppPreferences.setCatalogUpdateDatetime(updatedAt);
		}
	}
	
	/**
	 * Once user info is fetched, pushes the built attributes to Firebase as user properties,
	 * behind the same resource switch that decides whether analytics is set.
	 */
	private class AnalyticsSyncTask extends UserInfoReceiver {

		@Override
		public void onUserInfoFetched() {
			if (getResources().getString(R.string.useFirebase).equals("true")) {
				Map<String, String> attributes = buildUserAttributes();
				analytics.setUserProperties(attributes);
			}
		}
	}

	/**
	 * Passes download broadcasts on to the top fragment only while it is a HomeFragment; when
	 * another fragment is on top, events are dropped.
	 */
	class DownloadStateAdapter extends DownloadEventReceiver {
		
		@Override
		public void onCancelled() {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
			
			getCurrentFragment().onDownloadFailed();
		}

		@Override
		public void onDownloaded() {
			
		}

		@Override
		public void onPaused() {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
				
			getCurrentFragment().onDownloadPaused();			
		}

		@Override
		public void onProgress(int progress) {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
									
			getCurrentFragment().onDownloadProgress(progress);
		}
		
		@Override
		public void onResumed() {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
									
			getCurrentFragment().onDownloadResumed();
		}
		
		@Override
		public void onExtractComplete() {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
						
			// Purchase state is synced before the fragment reloads, so it sees the prefs for the
			// newly installed title.
			syncPurchaseState();
			
			getCurrentFragment().onDataLoaded();
			getCurrentFragment().onDownloadFinished();
			
			// The receiver unregisters itself after extraction; onResume registers it again.
			if (receiverRegistered) {
				unregisterReceiver(downloadReceiver);
				receiverRegistered = false;
			}
		}

		@Override
		public void onExtractProgress() {
			if (getCurrentFragment() == null || !(getCurrentFragment() instanceof HomeFragment))
				return;
			
			getCurrentFragment().onExtractProgress();			
		}

		@Override
		public void onManifestDownload(boolean force) {
			// Reloads currentTitle and stamps it onto the saved download entity so the stored
			// record carries the title.
			loadProductTitle();
			DownloadEntity entity = AppPreferences.getCurrentDownloadEntity();
			
			if (entity != null) {
				entity.setTitle(BaseActivity.currentTitle);
				AppPreferences.setCurrentDownloadEntity(entity);
			}
			
			if (!AppLauncher.isUpdateRequired(HomeActivity.this))
				return;
			
			// The update dialog is shown at most once per activity instance, even if manifests
			// download again.
			if (updateDialogShown)
				return;
			
			updateDialogShown = true;
			AppLauncher.showUpdateDialog(HomeActivity.this);
		}
	}

	/**
	 * Called from onResume, onConnected and after linking. It reloads the title and the purchase
	 * file. While no title download runs, it syncs purchase state and reports user info when there
	 * is no receipt and the user is not anonymous. It then checks expiry.
	 */
	public void refreshAccountState() {
		loadProductTitle();
		loadPurchaseInformation();
		
		if (!AppUtils.isTitleDownloadRunning()) {
			syncPurchaseState();
			if (!AppPreferences.getReceiptAvailable() && !AppPreferences.getSkyscapeCustomerId().equals("anonymous"))
				reportUserInfo(null);
		}
		
		checkContentExpiration();
	}

	/**
	 * Does nothing without a connected repository and a loaded title. An installed title supplies
	 * product id and edition from getTopicIds, and transaction id and date from listTitleFiles,
	 * each read from index 0 and 1. With no installed title and no voucher or serial license, it
	 * clears the license prefs and deletes the customer's title.
	 */
	protected void syncPurchaseState() {
		TitleManagerClient manager = getRepository();
		String cardId = AppPreferences.getSkyscapeCustomerId();
		
		if (manager == null || currentTitle == null)
			return;
		
		// The Boolean is unboxed in the if below, so isTitleInstalled must not return null.
		Boolean isTitleInstalled = manager.isTitleInstalled(cardId);
		
		AppPreferences.setReceiptAvailable(isTitleInstalled);
		
		if (isTitleInstalled) {
			String[] ids = manager.getTopicIds(cardId);
			AppPreferences.setPurchasedProductId(ids[0]);
			AppPreferences.setPurchasedEdition(ids[1]);

			String[] topicIds = manager.listTitleFiles(AppPreferences.getSkyscapeCustomerId());
			AppPreferences.setPurchasedTransactionId(topicIds[0]);
	    	AppPreferences.setPurchasedTransactionDate(topicIds[1]);
		} else {
			if (!AppPreferences.getVoucherBasedPurchase() && !AppPreferences.getSerialNumberAvailable()) {
				clearVoucherPrefs();
				updateUserInfo();
			}			
		}
	}	

	/**
	 * Sets the inherited currentTitle from the product key resource. When the store is ready and a
	 * title was found, voucher days are fetched on a new thread, since fetchVoucherDays does
	 * blocking network I/O.
	 */
	protected void loadProductTitle() {
		TitleManagerClient manager = getRepository();
		
		if (manager != null) {
			currentTitle = manager.getTitle(getResources().getString(R.string.product_key_name));		

			if (StoreChecker.isStoreReady(this) && currentTitle != null) {
				final String productId = currentTitle.getCurrentEditionInAppProductID();
				final String productKey = getResources().getString(R.string.product_key_name);
				
				new Thread(new Runnable() {					
					@Override
					public void run() {
						fetchVoucherDays("Register", productKey, productId);
					}					
				}).start();
			}			
		}
	}

    /**
     * Tries the market: scheme first and falls back to the web store page when no app handles it.
     */
    private void openPlayStore() {
    	final String appPackageName = getApplicationContext().getPackageName();
    	Uri uri = Uri.parse("market://details?id=" + appPackageName);
    	Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, uri);
    	
        try {
        	startActivity(playStoreIntent);
        } catch (ActivityNotFoundException e) {
        	uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
        	startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }    	    	
    }

	/**
	 * Both support entries open ContactSupportActivity; the extra's key tells it which mode to
	 * use, and the value carries the header text.
	 */
	private void sendFeedback() {
		Intent intent = new Intent(this, ContactSupportActivity.class);
		intent.putExtra("send_feedback", getResources().getString(R.string.header_send_feedback));
		startActivity(intent);
	}

	private void openReportIssue() {
		Intent intent = new Intent(this, ContactSupportActivity.class);
		intent.putExtra("report_issue", getResources().getString(R.string.header_report_issue));
		startActivity(intent);
	}

    /**
     * Single-button alert; OK cancels the dialog.
     */
    private void showNoConnectionAlert() {
    	String titleName = getResources().getString(R.string.shortName);
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(titleName);
		alertDialog.setMessage(
				"Please check your internet connection!");
		alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();				
			}
		});
		
		alertDialog.show();
    }

	/**
	 * Shows the rating dialog only when it is enabled, DateUtils.isDue says enough time has passed
	 * since the last ask, and the user has not opted out. Each choice that goes ahead stores now
	 * as the last-asked time, which restarts the interval.
	 */
	private void showReviewDialog() {
		if (!AppPreferences.getToShowRateTheApp())
			return;

		if (!DateUtils.isDue(AppPreferences.getLastAskedRateAppDate(), new Date()))
			return;

		if (AppPreferences.getRateAppDoNotAsk())
			return;

		RateAppDialog rateAppDialog = new RateAppDialog(HomeActivity.this) {

			@Override
			protected void onShareFeedback() {
				if (StoreChecker.isStoreReady(HomeActivity.this)) {
					sendFeedback();

                    AppPreferences.setLastAskedRateAppDate(new Date().getTime());
				} else {
					showNoConnectionAlert();
				}
			}

			@Override
			protected void onRateNow() {
				if (StoreChecker.isStoreReady(HomeActivity.this)) {
					openPlayStore();

                    AppPreferences.setLastAskedRateAppDate(new Date().getTime());
				} else {
					showNoConnectionAlert();
				}
			}

			@Override
			protected void onAlreadyRated() {
				// Show already rated app dialog
				new AlreadyRatedDialog(HomeActivity.this) {

					@Override
					protected void onSkip() {
                        // Skipping also stamps the time, so the next prompt waits a full interval.
                        dismiss();

                        AppPreferences.setLastAskedRateAppDate(new Date().getTime());
					}

					@Override
					protected void onDontAskAgain() {
						// Sets the opt-out only; it neither dismisses nor stamps the date.
						AppPreferences.setRateAppDoNotAsk(true);
					}

					@Override
					protected void onRateNow() {
						if (StoreChecker.isStoreReady(HomeActivity.this)) {
							openPlayStore();

                            AppPreferences.setLastAskedRateAppDate(new Date().getTime());
						} else {
							showNoConnectionAlert();
						}
					}

				}.show();

			}

			@Override
			protected void onSkip() {
                dismiss();

                AppPreferences.setLastAskedRateAppDate(new Date().getTime());
			}

		};

		// Turned off right after showing, so onResume will not show it again until the flag is set
		// elsewhere.
		rateAppDialog.show();

		// Disable to show rate the app dialog again.
		AppPreferences.setToShowRateTheApp(false);
	}

	/**
	 * Inflates popup_group for a code entry. On submit, the text is reported through
	 * reportUserInfo only when no receipt is available, and empty input is passed as is. The
	 * dialog is kept in groupNameDialog so a later voucher success can dismiss it.
	 */
	private void showGroupNameDialog() {		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(getResources().getString(R.string.shortName));
		alertDialog.setMessage("");
				
		LayoutInflater inflater = getLayoutInflater();
		View convertView = inflater.inflate(R.layout.popup_group, null);
		final EditText userInput = (EditText) convertView.findViewById(R.id.group_name);
		alertDialog.setView(convertView);
		
		alertDialog.setPositiveButton(getResources().getString(R.string.label_submit),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					String groupName = userInput.getText().toString();

					if (!AppPreferences.getReceiptAvailable())
						reportUserInfo(groupName);
				}
			});
		
		alertDialog.setNegativeButton(getResources().getString(R.string.label_cancel), null);
		groupNameDialog = alertDialog.create();
		
		groupNameDialog.show();
	}
	
	/**
	 * Uses the top back-stack entry's name as a fragment tag. This works because
	 * addInitialFragment uses the same string for both. It returns null on an empty stack; a
	 * fragment that is not a BaseFragment would fail the cast.
	 */
	private BaseFragment getCurrentFragment() {
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
			return null;
		
		String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
	}
	
	/**
	 * Null unless the service client exists and reports connected, so every caller must handle
	 * null.
	 */
	@Override
	public TitleManagerClient getRepository() {
		if (serviceClient != null && serviceClient.isConnected())
			return serviceClient.getTitleManager();
		
		return null;
	}
	
	/**
	 * Starts the user-info fetch only when the network is available; its result arrives through
	 * userInfoReceiver.
	 */
	private void fetchUserInfo() {
		String
		cardId = AppPreferences.getSkyscapeCustomerId(),
		username = AppPreferences.getSkyscapeUsername(),
		packageName = getApplicationContext().getPackageName();
				
		if (NetworkUtils.isNetworkAvailable()) {
			TitleManagerConnection.startUserInfoFetch(getApplicationContext(), cardId, username, "anonymous");
		}
	}
	
	/**
	 * Stores a title property through the repository; the write is dropped while disconnected.
	 */
	private void saveValue(String key, String data) {
		TitleManagerClient manager = getRepository();
		
		if (manager != null)
			manager.setTitleProperty(key, data);
	}
	
	/**
	 * Moves title storage from one card id to another, passing whether the user has any access.
	 */
	public void moveTitleFolder(String oldCardId, String newCardId) {
		TitleManagerClient manager = getRepository();
		
		if (manager != null)
			manager.updateTitle(oldCardId, newCardId, 
					com.telbeza.lonestar.util.AppUtils.getInstance(getApplicationContext()).hasAnyAccess());		
	}
		
	/**
	 * Builds Firebase user properties. Values may be null; name is set only when both first and
	 * last name are non-null. CurrentUserHolder must return a user, or the getters throw.
	 */
	private Map<String, String> buildUserAttributes() {
		User user = CurrentUserHolder.getCurrentUser(getApplicationContext());		
		Map<String, String> parameters = new HashMap<String, String>();
		
		String 
		deviceId = AppUtils.getAndroidId(getApplicationContext()),
		userId = AppPreferences.getSkyscapeCustomerId(),
		accCreatedDate = user.getAccCreationDate(),
		username = AppPreferences.getSkyscapeUsername(),
		firstName = user.getFirstName(),
		lastName = user.getLastName(),
		profession = user.getProfession(),
		specialty = user.getSpecialty(),
		deviceToken = AppPreferences.getDeviceId(),
		fullname = null;
		
		if (deviceId != null && !deviceId.isEmpty()) {
		}
		
		if (firstName != null && lastName != null)
			fullname = firstName + " " + lastName;	
		
		parameters.put("userId", userId);
		parameters.put("email", username);
		parameters.put("accCreated", accCreatedDate);
		parameters.put("profession", profession);
		parameters.put("specialty", specialty);
		
		parameters.put("first_name", firstName);
		parameters.put("last_name", lastName);
		parameters.put("name", fullname);
		
		return parameters;
	}

	/**
	 * Reads the value stored under key through getTargetUrl; returns null while disconnected or
	 * when nothing is stored.
	 */
	private String getStoredValue(String key) {
		TitleManagerClient manager = getRepository();
		
		if (manager != null)
			return manager.getTargetUrl(key);
		
		return null;
	}

	/**
	 * Sends a receipt for productKey along with the current customer id through the API client.
	 */
	private void subscribeToProduct(String productKey) {
		String userId = AppPreferences.getSkyscapeCustomerId();
		LonestarApiClient api = LonestarApiClient.getInstance();
		api.sendProductReceipt(HomeActivity.this, productKey, new HomeReceiptHandler(this, userId));    	
	}

	/**
	 * Deletes the title stored under the current customer id; does nothing while disconnected.
	 */
	private void updateUserInfo() {
		TitleManagerClient manager = getRepository();
		
		if (manager == null)
			return;
		
		manager.deleteTitle(AppPreferences.getSkyscapeCustomerId());
	}

	/**
	 * Dispatches by view id. Opening one arc menu first collapses the other, and item clicks
	 * collapse their menu before acting. Ids not listed here are ignored.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		// A tap on the backdrop collapses both menus.
		if (id == R.id.side_menu_layout) {
			collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
			galaxyFab.setSelected(galaxyFab.isSelected());
			
			collapseMenu(settingsFab, settingsMenuLayout, settingsMenu);
			settingsFab.setSelected(settingsFab.isSelected());
		} else if (id == R.id.user_setting_fab) {
			collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
			
			galaxyFab.setSelected(!galaxyFab.isSelected());
			
			toggleMenu(view, settingsMenuLayout, settingsMenu);
		} else if (id == R.id.galaxy_fab) {
			collapseMenu(settingsFab, settingsMenuLayout, settingsMenu);
	        
	        settingsFab.setSelected(!settingsFab.isSelected());
	        
			toggleMenu(view, galaxyMenuLayout, galaxyMenu);
		} else if (id == R.id.user_profile) {
	        collapseMenu(settingsFab, settingsMenuLayout, settingsMenu);
	        settingsFab.setSelected(!settingsFab.isSelected());
			closeDrawers();
	        getCurrentFragment().handleAccountAction(false);		
		} else if (id == R.id.settings_galaxy) {
	        collapseMenu(settingsFab, settingsMenuLayout, settingsMenu);
	        settingsFab.setSelected(!settingsFab.isSelected());
			closeDrawers();
	        // Passes the clicked view, so openDrawer picks the end drawer from this view's id.
	        openDrawer(view);
		} else if (id == R.id.about_galaxy) {
			getCurrentFragment().openAboutScreen();
			closeDrawers();
		} else if (id == R.id.flash_drive) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(!galaxyFab.isSelected());
			openFlashDrive();
		} else if (id == R.id.usmle) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(!galaxyFab.isSelected());
	        
			// Web links open in the app's web view rather than an external browser.
			openWebView("https://usmle.vendor.example/#androidapps", false, true);
		} else if (id == R.id.nclex) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(!galaxyFab.isSelected());
	        
			openWebView("https://nclex.vendor.example/#iosAndAndroidApps", false, true);
		} else if (id == R.id.strack) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(!galaxyFab.isSelected());
			openStrack();
		} else if (id == R.id.buzz) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(!galaxyFab.isSelected());
			openBuzz();
		} else if (id == R.id.sml_library) {
	        collapseMenu(galaxyFab, galaxyMenuLayout, galaxyMenu);
	        galaxyFab.setSelected(galaxyFab.isSelected());
			openSmlLibrary();
		}
	}

	/**
	 * Selected means expanded, so a selected button collapses; the flag is flipped after the
	 * animation starts.
	 */
	private void toggleMenu(View menuFab, RelativeLayout layout, ArcLayout menu) {
		if (menuFab.isSelected())
			collapseMenu(menuFab, layout, menu);
		else
			expandMenu(menuFab, layout, menu);
		
		menuFab.setSelected(!menuFab.isSelected());		
	}
	
	/**
	 * Plays all item animations together over 400 ms with an anticipate curve, built in reverse
	 * child order. The container is hidden only when the whole set ends.
	 */
	private void collapseMenu(View menu, RelativeLayout layoutContainer, ArcLayout arcLayout) {
		List<Animator> animators = new ArrayList<Animator>();
		
		for (int index = arcLayout.getChildCount() - 1; index >= 0; index--) {
			Animator animator = createCollapseAnimator(arcLayout.getChildAt(index), (ImageView) menu);
			animators.add(animator);
		}
		
		AnimatorSet set = new AnimatorSet();
		set.setDuration(400L);
		set.setInterpolator(new AnticipateInterpolator());
		set.playTogether(animators);
		
		set.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				layoutContainer.setVisibility(View.INVISIBLE);
			}			
		});
		
		set.start();
	}

	/**
	 * The container is shown first so the items are drawn while they fly out; an overshoot curve
	 * makes them pass their spot and settle.
	 */
	private void expandMenu(View menu, RelativeLayout layoutContainer, ArcLayout arcLayout) {
		layoutContainer.setVisibility(View.VISIBLE);
		
		List<Animator> animators = new ArrayList<Animator>();
		
		for (int i = 0, itemCount = arcLayout.getChildCount(); i < itemCount; i++) {
			Animator animator = createExpandAnimator(arcLayout.getChildAt(i), (ImageView) menu);
		    animators.add(animator);
		}
		
		AnimatorSet set = new AnimatorSet();
	    set.setDuration(400);
	    set.setInterpolator(new OvershootInterpolator());
	    set.playTogether(animators);
	    set.start();
	}

	/**
	 * The offset is button position minus item position. For a button at (500, 900) and an item at
	 * (300, 600), the item moves from translation (0, 0) to (200, 300) while spinning from 720 to
	 * 0 degrees.
	 */
	private Animator createCollapseAnimator(View view, ImageView menu) {
		float 
		x1 = menu.getX(),
		y1 = menu.getY(),
		x2 = view.getX(),
		y2 = view.getY(),
		x = x1 - x2,
		y = y1 - y2;
		
		Animator animator = 
				ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { 
						AnimationValues.createRotationValues(720.0F, 0.0F), 
						AnimationValues.createTranslationXValues(0, x), 
						AnimationValues.createTranslationYValues(0, y)});
		
		animator.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// Resetting translation after the collapse puts the item back at its layout spot,
				// hidden inside the now-invisible container, ready for the next expand.
				view.setTranslationX(0F);
				view.setTranslationY(0F);				
			}			
		});
		
		return animator;
	}
	
	/**
	 * Uses the same offset as the collapse, but in reverse.
	 */
	private Animator createExpandAnimator(View view, ImageView menu) {
		float  
		x1 = menu.getX(),
		y1 = menu.getY(),
		x2 = view.getX(),
		y2 = view.getY(),
		x = x1 - x2,
		y = y1 - y2;
		
		// The item is placed on the button before the animator starts, so no frame shows it at its
		// final spot early.
		view.setRotation(0.0F);
		view.setTranslationX(x);
		view.setTranslationY(y);
		
	    return 
	    		ObjectAnimator.ofPropertyValuesHolder(view, new PropertyValuesHolder[] { 
	    				AnimationValues.createRotationValues(0.0F, 720.0F), 
	    				AnimationValues.createTranslationXValues(x, 0),
	    				AnimationValues.createTranslationYValues(y, 0)});
	  }

	/**
	 * Reads the body from the input stream on HTTP 200 and from the error stream otherwise. Lines
	 * are joined with spaces, and the text is parsed as a JSON object; any failure returns null.
	 */
	private JSONObject readHttpsResponse(HttpsURLConnection connection) {
		JSONObject result = null;
		
		try {
			int responseCode = connection.getResponseCode();
		    System.out.println("PUT Response Code :: " + responseCode);
		    
		    BufferedReader in = new BufferedReader(new InputStreamReader(
	                responseCode == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()));
		    
			StringBuilder response = new StringBuilder();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine + " ");
			}

			result = new JSONObject(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads only the input stream; for an error status getInputStream throws, and the method
	 * returns null.
	 */
	private JSONObject readHttpResponse(HttpURLConnection connection) {
		JSONObject result = null;
		
		try {
		    BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
		    
			StringBuilder response = new StringBuilder();
			String inputLine;
			while ((inputLine = in.readLine()) != null) {
				response.append(inputLine + " ");
			}

			result = new JSONObject(response.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Sends a GET with the three values as query parameters and a 30-second read timeout. HTTPS
	 * connections use the socket factory from the loaded certificates. On HTTP 200 with status
	 * "success" it stores voucherDays; a null body or any other failure is printed and ignored. It
	 * blocks, so it runs on the thread started in loadProductTitle.
	 */
	private void fetchVoucherDays(final String launchCase, final String appProductKey, final String productId) {
		try {
			HttpURLConnection connection = null;
			URL url = null;
			int responseCode = 0;
			String urlString = "https://api.vendor.example/api/voucher?voucherCode=" + launchCase + "&appProductKey=" + appProductKey + "&appProductId=" + productId;
			url = new URL(urlString);
			JSONObject response = null;			
			
			if (URLUtil.isHttpsUrl(urlString)) {
			    connection = (HttpsURLConnection) url.openConnection();
			    ((HttpsURLConnection) connection).setSSLSocketFactory(SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory());
				connection.setRequestMethod("GET");
				connection.setReadTimeout(30000);
				responseCode = connection.getResponseCode();
				response = readHttpsResponse((HttpsURLConnection) connection);
			} else {
				connection = (HttpURLConnection) url.openConnection();
				connection.setRequestMethod("GET");
				connection.setReadTimeout(30000);
				responseCode = connection.getResponseCode();
				response = readHttpResponse((HttpURLConnection) connection);
			}

			if (responseCode == 200) {
				String responseStatus = response.getString("status");
				
				if (responseStatus.equals("success"))
					AppPreferences.setDefaultVoucherDays(response.getInt("voucherDays"));					
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}	
	}
	    
	/**
	 * Parses the receipt code as an int. Code 0 stores the receipt text under the key. Codes 1 and
	 * 3 also store it, re-sync purchase state and show any server message. Other codes are
	 * ignored, and a non-numeric code is caught. It returns null in place of Unit.
	 */
	private Unit handleReceipt(String cardId, ReceiptApiResponse response) {
		if (response == null || response.getCode() == null) return null;
		
		try {
			int code = Integer.parseInt(response.getCode());
			
			switch (code) {
			case 0:
				saveValue(cardId, response.toString());
				break;
			case 1:
			case 3:
				String message = response.getMessage();
				saveValue(cardId, response.toString());
				
				syncPurchaseState();
								
				if (message != null)
					showMessage(message);
				
				break;
			default:
				break;
			}
		} catch (Exception e) {

		}
		
		return null;
	}
	
	/**
	 * Posts to the UI thread so it can be called from any thread. An empty message shows nothing.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!message.isEmpty()) {
					String appName = HomeActivity.this.getResources().getString(R.string.shortName),
							okLabel = HomeActivity.this.getResources().getString(R.string.label_ok);
					
					AlertDialog dialog = DialogUtils.createConfirmDialog(HomeActivity.this, appName, message, okLabel, null);
					dialog.show();
				}
			}
		});
	}
	
	/**
	 * Back closes the start drawer first, then the end drawer, and only then goes to the top
	 * fragment. Home and list fragments close an open popup before leaving, and topic fragments
	 * handle back themselves until they are exiting.
	 */
	@Override
	public void onBackPressed() {
		if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
			drawerLayout.closeDrawer(GravityCompat.START);
		} else if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
			drawerLayout.closeDrawer(GravityCompat.END);
		} else {
			BaseFragment fragment = getCurrentFragment();
			
			if (fragment instanceof HomeFragment) {
				HomeFragment homeFragment = (HomeFragment) fragment;

				if (homeFragment.isTopPopupShowing()) {
					homeFragment.dismissTopPopup();
				} else {
					// The home entry is popped from the back stack before the default back
					// handling runs.
					getSupportFragmentManager().popBackStackImmediate();
					super.onBackPressed();
				}
			} else if (fragment instanceof HierarchicalListFragment) {
				HierarchicalListFragment listFragment = (HierarchicalListFragment) fragment;

				if (listFragment.isPopupShowing())
					listFragment.dismissPopup();
				else
					super.onBackPressed();
			} else if (fragment instanceof TopicFragment) {
				TopicFragment topicFragment = (TopicFragment) fragment;

				if (topicFragment.isNotExiting())
					topicFragment.handleBack();
				else
					super.onBackPressed();
			} else {
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * The galaxy id opens the start drawer, and the settings and forward ids open the end drawer.
	 * Any other id opens nothing but still refreshes the header name from the link flag.
	 */
	@Override
	public void openDrawer(View view) {
		int id = view.getId();
		
		if (id == R.id.galaxy)
			drawerLayout.openDrawer(GravityCompat.START);
		else if (id == R.id.settings_galaxy || id == R.id.navigation_forward)
			drawerLayout.openDrawer(GravityCompat.END);

		if (AppPreferences.getSkyscapeAccountLink()) {
			userNameView.setText(AppPreferences.getSkyscapeUsername());
		} else {
			userNameView.setText(getResources().getString(R.string.label_anonymous_user_settings));
		}		
	}
	
	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		drawerToggle.onConfigurationChanged(config);
	}
	
	/**
	 * Undoes every registration made in onResume, so no receiver outlives the visible state.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		
		if (receiverRegistered) {
			unregisterReceiver(downloadReceiver);
			receiverRegistered = false;
		}
		
		userInfoReceiver.unregister(getApplicationContext());
		syncTimeListener.unregister(getApplicationContext());
		purchaseListener.unregister(getApplicationContext());
	}
	
	/**
	 * Request codes 1 and 7 come from startAccountLink and carry a "link" or "unlink" action.
	 * Linking with access sends the receipt stored under the anonymous id and moves title storage
	 * to the new customer id. Unlinking moves it back using the user_id extra. Results are always
	 * passed on to the current fragment.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		
		if ((requestCode == 1 || requestCode == 7) && intent != null) {
			String action = intent.getStringExtra("account_link_action");
			boolean reedemVoucherDialog = intent.getBooleanExtra("askForRedeemDialog", false);
			Log.i(TAG, "reedemVoucherDialog :: " + reedemVoucherDialog);
			
			if (action != null) {
				SkyscapeHelper.updateSkyscapeAccount(getApplicationContext());
				
				if (com.telbeza.lonestar.util.AppUtils.getInstance(getApplicationContext()).hasAnyAccess() && action.equals("link")) {
					String cardId = getStoredValue("anonymous");
					
					if (cardId != null)
						subscribeToProduct(cardId);
					
					String
					customerId = AppPreferences.getSkyscapeCustomerId();
					moveTitleFolder("anonymous", customerId);
					
					if (getResources().getString(R.string.useFirebase).equals("true")) {
						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("userId", customerId);						
						analytics.logEvent("Logged_IN_as", parameters);
					}
				}

				if (action.equals("link")) {
					refreshAccountState();
					
					// Interactive builds check for a backup once the user is linked.
					if (interactiveForm)
						startBackupCheck(AppPreferences.getSkyscapeCustomerId());
					
					showSignedInMenu();
					fetchUserInfo();
					
					boolean isVoucherRedeemAttempted = intent.getBooleanExtra("isVoucherRedeemAttempted", false);
					Log.i(TAG, "isVoucherRedeemAttempted :: " + isVoucherRedeemAttempted);
					
					// Reports the voucher code carried back from login when the user had tried to
					// redeem before signing in.
					if (isVoucherRedeemAttempted)
						reportUserInfo(intent.getStringExtra("voucherCode"));					
					
					if (getResources().getString(R.string.useFirebase).equals("true")) {
						String
						userId = AppPreferences.getSkyscapeCustomerId();

						Map<String, String> parameters = new HashMap<String, String>();
						parameters.put("userId", userId);						
						analytics.logEvent("Logged_IN_as", parameters);
					}
				}
				
				if (com.telbeza.lonestar.util.AppUtils.getInstance(getApplicationContext()).hasAnyAccess() && action.equals("unlink")) {
					String userId = intent.getStringExtra("user_id");
					moveTitleFolder(userId, "anonymous");
					
					if (getResources().getString(R.string.useFirebase).equals("true")) {
						Map<String, String> parameters = new HashMap<String, String>();
						analytics.logEvent("User_Signed_Out", parameters);
					}
				}
				
				if (action.equals("unlink")) {
					showSignedOutMenu();
					
					if (getResources().getString(R.string.useFirebase).equals("true")) {
						Map<String, String> parameters = new HashMap<String, String>();
						analytics.logEvent("User_Signed_Out", parameters);
					}
				}
				
				// Opens the code-entry dialog when the result asks for it, whatever the action
				// was.
				if (reedemVoucherDialog) {
					showGroupNameDialog();
				}
			} else {
				Log.i(TAG, "accountLinkAction is null.");
			}
		}		
		
		// Code 2 without view_sample_topics pops the stack down to one entry: with 4 entries the
		// loop pops 3, leaving the bottom fragment.
		if (requestCode == 2 && intent != null) {
			boolean viewSampleTopics = intent.getBooleanExtra("view_sample_topics", false);
			
			if (!viewSampleTopics) {
				int count = getSupportFragmentManager().getBackStackEntryCount();
				
				while (count > 1) {
					getSupportFragmentManager().popBackStackImmediate();
					count--;
				}
			}			
		}
		
		// The catch also covers a null fragment on an empty stack.
		try {
			BaseFragment fragment = getCurrentFragment();
			fragment.onActivityResult(requestCode, resultCode, intent);
		} catch (Exception exception) {
			
		}
	}
	
	/**
	 * Refreshes account state and registers the download receiver for seven download and
	 * extraction actions, plus the three helper receivers. A saved download entity with status
	 * code 5 and no indices available restarts the download through the inherited
	 * downloadController. Then the rating dialog is offered.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		refreshAccountState();
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telbeza.lonestar.action.DOWNLOADED");
		intentFilter.addAction("com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD");
		intentFilter.addAction("com.telbeza.lonestar.action.PAUSED");
		intentFilter.addAction("com.telbeza.lonestar.action.RESUMED");
		intentFilter.addAction("com.telbeza.lonestar.action.CANCELLED");
		intentFilter.addAction("com.telbeza.lonestar.action.DOWNLOAD_PROGRESS");
		intentFilter.addAction("com.telbeza.lonestar.action.ZIP_PROGRESS");

		// The flag stops a second registration if the receiver is still registered.
		if (!receiverRegistered) {
			registerReceiver(downloadReceiver, intentFilter);
			receiverRegistered = true;
		}
		
		userInfoReceiver.register(getApplicationContext());
		syncTimeListener.register(getApplicationContext());
		purchaseListener.register(getApplicationContext());
		
		DownloadEntity entity = AppPreferences.getCurrentDownloadEntity();		
		
		if (entity != null && entity.getStatus() == 5 && !AppPreferences.getIndicesAvailable()) {
			downloadController.startDownload();			
		}
		
		showReviewDialog();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// serviceClient is already null if the service disconnected, so there is nothing to
		// release then.
		if (serviceClient != null)
			serviceClient.disconnect();
	}

	/**
	 * Uses the fragment name as both the tag and the back-stack entry name; getCurrentFragment
	 * relies on that match to find the fragment.
	 */
	private void addInitialFragment(Bundle savedInstanceState) {
		if (savedInstanceState == null) {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			HomeFragment fragment = new HomeFragment();
			transaction.add(R.id.fragment_container, fragment, fragment.getFragmentName());
			transaction.addToBackStack(fragment.getFragmentName());
			transaction.commit();
		}
	}

	/**
	 * Launches the companion app if installed; otherwise it offers the install prompt. The three
	 * methods below follow the same pattern.
	 */
	private void openBuzz() {
		boolean isInstalled = SkyscapeHelper.isPackageInstalled(getApplicationContext(), "com.telbeza.buzz");
		
		if (!isInstalled) {
			promptInstallBuzz();
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.buzz");
			startActivity(intent);
		}
	}
	
	private void openStrack() {
		boolean isInstalled = SkyscapeHelper.isPackageInstalled(getApplicationContext(), "com.telbeza.strack");
		
		if (!isInstalled) {
			promptInstallStrack();
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.strack");
			startActivity(intent);
		}
	}
	
	private void openFlashDrive() {
		boolean isInstalled = SkyscapeHelper.isPackageInstalled(getApplicationContext(), "com.telbeza.flashdrive");
		
		if (!isInstalled) {
			promptInstallFlashDrive();
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.flashdrive");
			startActivity(intent);		
		}
	}
	
	private void openSmlLibrary() {
		boolean isInstalled = SkyscapeHelper.isPackageInstalled(getApplicationContext(), "com.telbeza.android.ui");
		
		if (!isInstalled) {
			promptInstallLibrary();
		} else {
			Intent intent = getPackageManager().getLaunchIntentForPackage("com.telbeza.android.ui");
			startActivity(intent);		
		}
	}	
	
	/**
	 * The ISO-style SNExpireDate has T replaced by a space and Z removed, then is parsed in the
	 * device's zone, first without and then with milliseconds. Now is formatted and reparsed with
	 * the same pattern to match its precision. It returns true only when now is strictly after the
	 * end; any parse failure returns false.
	 */
	private boolean isSnExpired(JSONObject object) {
		try {
			String expireDate = object.getString("SNExpireDate");
			expireDate = expireDate.replace("T", " ").replace("Z", "");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date contentEndDate = null;

			try {
				contentEndDate = simpleDateFormat.parse(expireDate);
			} catch (Exception e) {
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
				contentEndDate = simpleDateFormat.parse(expireDate);
			}

			Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
			
			if (currentDate.compareTo(contentEndDate) > 0) {
				return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return false;
	}	

	/**
	 * Same idea for FullContentExpirationDate, but the millisecond pattern is tried first and the
	 * seconds-only pattern is the fallback. Both compare in the device's zone, and a parse failure
	 * returns false.
	 */
	private boolean isFullContentExpired(JSONObject object) {
		try {
			String expireDate = object.getString("FullContentExpirationDate");
			expireDate = expireDate.replace("T", " ").replace("Z", "");
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
			
			try {
				Date contentEndDate = simpleDateFormat.parse(expireDate);
				Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
				
				if (currentDate.compareTo(contentEndDate) > 0) {
					return true;
				}
			} catch (Exception e) {
				simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				Date contentEndDate = simpleDateFormat.parse(expireDate);
				Date currentDate = simpleDateFormat.parse(simpleDateFormat.format(new Date()));
				
				if (currentDate.compareTo(contentEndDate) > 0) {
					return true;
				}		
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		return false;
	}
}
