/*
 * Runs the launch screen: it spins a stepped loader, saves the device id, screen size and tablet
 * flag to preferences, and makes sure external storage can be written. After a 3-second pause it
 * opens the next screen, chosen from the stored login preferences. A separate asynchronous chain
 * starts at fetchNonce: signNonce signs a server nonce through SafetyNet attestation, signCallback
 * stores the JWS, and verifySafetyNet posts both back, going on to checkPermissions only on a
 * "TRUE" status. The fields nonce, jwsResult and dialog carry state between these callbacks, and
 * every failure dialog either closes the screen or restarts the chain from fetchNonce.
 */
package com.telvotia.app.yms.screen;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.dialogs.CommonDialog;

import app.network.JsonRequestTask;
import app.network.NetworkUtils;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import com.telvotia.app.yms.R;

import java.util.HashMap;

import org.json.JSONObject;

import util.AppUtils;
import util.PrefHelper;
import util.YmsDatabaseHelper;

public class SplashScreen extends Activity {

	protected ImageView loaderImage;
	protected Animation loaderAnimation;
	private YmsDatabaseHelper helper;

	private Intent nextIntent;
	private Context context;
	private CommonDialog dialog;
	private NetworkUtils receiver;
	private String deviceId;
	private String nonce;
	private int clientRole;
	private boolean simplifiedYms;
	private String jwsResult;
	
	private final int splashDelay = 3000;

	/**
	 * Created during construction on the main thread, so posted overlay actions run on the main
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * onActivityResult reacts to this same code, and there it checks overlay permission rather
	 * than storage access.
	 */
	private final int permissionRequestCode = 101;

	private OnSuccessListener<SafetyNetApi.AttestationResponse> signCallback = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
		@Override
		public void onSuccess(SafetyNetApi.AttestationResponse signatureResult) {
			//Get JWS result from the response
			jwsResult = signatureResult.getJwsResult();
			// Use this JWS result to perform SafetyNet attestation on our backend server
			verifySafetyNet();
		}
	};

	private OnFailureListener errorCallback = new OnFailureListener() {
		@Override
		public void onFailure(Exception e) {
			// Stops the spinner and drops any earlier JWS before telling the user; an ApiException
			// shows its status code name and message, while other errors show only their message.
			loaderImage.clearAnimation();
			jwsResult = null;
			if (e instanceof ApiException) {
				ApiException apiException = (ApiException) e;
				AppUtils.showToastText(context, "Error: " +
						CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()) + ": " + apiException.getStatusMessage());
			} else {
				// A different, unknown type of error occurred.
				AppUtils.showToastText(context, "ERROR! " + e.getMessage());
			}

			// Kept in a field so its own listener can dismiss it; onPositive ends the splash, and
			// onNegative dismisses it and starts over with a fresh nonce.
			dialog = new CommonDialog(SplashScreen.this, CommonDialog.DialogType.CUSTOM_TYPE,
					getString(R.string.app_name), "Device compatibility check failed.", "Retry", "Ok", new CommonDialog.OnYesNoListener() {
				@Override
				public void onPositive() {
					dialog.dismiss();
					finish();
				}

				@Override
				public void onNegative() {
					dialog.dismiss();
					fetchNonce();
				}
			});
			dialog.show();
		}
	};

	private void routeAfterSplash() {
		// Waits on a background thread so the loader keeps spinning; routing sits in finally, so
		// an interrupted sleep still routes at once.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// An RMS user without a valid authorisation for today has to log in again
					if (!PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_RMS") || (PrefHelper.getBooleanPref(AppConfig.getInstance(), "rms_auth_status") && PrefHelper.getStringPref(AppConfig.getInstance(), "rms_auth_expiry").equalsIgnoreCase(AppUtils.getCurrentMonthDate()))) {
						// Worked example: a logged-in consultant with role 3 and simplified YMS
						// goes to HomeScreen. Other consultants need both the download flag and
						// stored vehicle details to reach HomeScreen, otherwise they go to
						// MasterDownLoad. A logged-in non-consultant goes to ConsultantScreen, and
						// anyone not logged in goes to LoginScreen.
						if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_login")) {
							if (PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_consultant")) {
								clientRole = PrefHelper.getIntPref(AppConfig.getInstance(), "client_role");
								simplifiedYms = PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_simplified_yms");
								if(clientRole == 3 && simplifiedYms) {
									nextIntent = new Intent(SplashScreen.this, HomeScreen.class);
								} else {
									if(PrefHelper.getBooleanPref(AppConfig.getInstance(), "is_mmv_download") && helper.hasVehicleDetails()) {
										nextIntent = new Intent(SplashScreen.this, HomeScreen.class);
									} else {
										nextIntent = new Intent(SplashScreen.this, MasterDownLoad.class);
									}
								}
							} else {
								nextIntent = new Intent(SplashScreen.this, ConsultantScreen.class);
							}
						} else {
							nextIntent = new Intent(SplashScreen.this, LoginScreen.class);
						}
					} else {
						nextIntent = new Intent(SplashScreen.this, LoginScreen.class);
					}
					// Finishing right after the start keeps the splash out of the back stack.
					startActivity(nextIntent);
					SplashScreen.this.finish();
				}
			}
		}.start();
	}

	private void startLoader() {
		loaderAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		loaderAnimation.setDuration(1000);                        // Setup Animation with desired properties
		// Steps the rotation instead of easing it: an input of 0.5 gives floor(8.5) / 17 = 8 / 17,
		// about 0.47, so each 1000 ms turn advances in 17 jumps of roughly 59 ms.
		loaderAnimation.setInterpolator(new Interpolator() {    // Add interpolation for a jerky animation effect
			private final int frameCount = 17;

			@Override
			public float getInterpolation(float input) {
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});
		loaderImage.startAnimation(loaderAnimation);
		// Called last, so the spinner is already running while permission checking and routing
		// begin.
		checkPermissions();
	}

	private void checkPermissions() {
		// Below Marshmallow, or with write access already granted, directories are set up and
		// routing starts straight away; otherwise the overlay service is told to show before the
		// system permission prompt.
		if (AppUtils.isMarshmallowOrAbove() &&
				ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			startOverlayService("SHOW");
			ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE},
					permissionRequestCode);
		} else {
			AppUtils.initFileDirectory(getApplicationContext());
			routeAfterSplash();
		}
	}

	private void verifySafetyNet() {
		// Sends the nonce from fetchNonce together with the JWS from signCallback, so both fields
		// must be set before this runs.
		HashMap<String, String> params = new HashMap<>();
		params.put("nonce", nonce);
		params.put("jwsResult", jwsResult);
		new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				// "TRUE" is compared ignoring case; any other status, or a missing one, stops the
				// spinner and offers the same close-or-retry dialog.
				if(jsonObject.optString("response_status").equalsIgnoreCase("TRUE")) {
					checkPermissions();
				} else {
					loaderImage.clearAnimation();
					AppUtils.showToastText(context, jsonObject.optString("message"));
					dialog = new CommonDialog(SplashScreen.this, CommonDialog.DialogType.CUSTOM_TYPE,
							getString(R.string.app_name), "Device compatibility check failed.", "Retry", "Ok", new CommonDialog.OnYesNoListener() {
						@Override
						public void onPositive() {
							dialog.dismiss();
							finish();
						}

						@Override
						public void onNegative() {
							dialog.dismiss();
							fetchNonce();
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onError(String errMsg) {
				// A transport error only shows the message; no dialog or further step follows.
				AppUtils.showToastText(context, errMsg);
			}
		}, params, NativeLib.getAppBaseUrl(1), "master/v2/safetyNetResult", "POST", true, true).execute();
	}

	private void fetchNonce() {
		// The animation is rebuilt and restarted here because the failure dialogs that lead back
		// to this method are shown only after it has been cleared.
		loaderAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate);
		loaderAnimation.setDuration(1000);                        // Setup Animation with desired properties
		loaderAnimation.setInterpolator(new Interpolator() {    // Add interpolation for a jerky animation effect
			private final int frameCount = 17;

			@Override
			public float getInterpolation(float input) {
				return (float) Math.floor(input * frameCount) / frameCount;
			}
		});
		loaderImage.startAnimation(loaderAnimation);

		HashMap<String, String> params = new HashMap<>();
		// Uses the ANDROID_ID that onCreate saved under "device_id".
		params.put("deviceId", PrefHelper.getStringPref(AppConfig.getInstance(), "device_id"));
		new JsonRequestTask(context, false, new JsonRequestTask.JsonResponseListener() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				if(jsonObject.optString("response_status").equalsIgnoreCase("TRUE")) {
					// The nonce stays in a field because verifySafetyNet sends it again after
					// attestation.
					nonce = jsonObject.optString("nonce");
					signNonce();
				} else {
					loaderImage.clearAnimation();
					AppUtils.showToastText(context, jsonObject.optString("message"));
					dialog = new CommonDialog(SplashScreen.this, CommonDialog.DialogType.CUSTOM_TYPE,
							getString(R.string.app_name), "Device compatibility check failed.", "Retry", "Ok", new CommonDialog.OnYesNoListener() {
						@Override
						public void onPositive() {
							dialog.dismiss();
							finish();
						}

						@Override
						public void onNegative() {
							dialog.dismiss();
							fetchNonce();
						}
					});
					dialog.show();
				}
			}

			@Override
			public void onError(String errMsg) {
				AppUtils.showToastText(context, errMsg);
			}
		}, params, NativeLib.getAppBaseUrl(1), "master/v2/getNonce", "POST", true, true).execute();
	}

	private void signNonce() {
		// getBytes uses the platform default charset, which is UTF-8 on Android.
		byte[] nonceBytes = nonce.getBytes();
		String apiKey = getString(R.string.google_maps_api);
		// The listeners are tied to this activity, so the Tasks API drops them when the activity
		// stops.
		SafetyNet.getClient(this).attest(nonceBytes, apiKey)
				.addOnSuccessListener(this, signCallback)
				.addOnFailureListener(this, errorCallback);
	}

	/**
	 * The action string becomes the intent action, and the target class is named explicitly within
	 * this package.
	 */
	private void startOverlayService(String action) {
		Intent intent = new Intent(action);
		intent.setClassName(getPackageName(), "com.telvotia.app.yms.services.OverlayService");
		startService(intent);
	}

	private void postOverlayAction(String action) {
		// Runs 100 ms later on the main-thread handler.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startOverlayService(action);
			}
		}, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == permissionRequestCode && AppUtils.isMarshmallowOrAbove()) {
			// With the permission request code, checkPermissions reruns only once overlay drawing
			// is allowed; otherwise the user is asked to allow it and nothing else happens.
			if (Settings.canDrawOverlays(this)) {
				checkPermissions();
			} else {
				AppUtils.showToastText(getApplicationContext(), "Please allow the app overlay permission");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so these calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splashscreen);

		context = this;
		helper = new YmsDatabaseHelper(this);
		
		// An exception before startLoader is only printed, which leaves the splash on screen with
		// no loader and no routing.
		try {
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			PrefHelper.putStringPref(AppConfig.getInstance(), "device_id", deviceId);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			PrefHelper.putIntPref(AppConfig.getInstance(), "screen_width", metrics.widthPixels);
			PrefHelper.putIntPref(AppConfig.getInstance(), "screen_height", metrics.heightPixels);
			PrefHelper.putBooleanPref(AppConfig.getInstance(), "is_tablet", isTablet(getApplicationContext()));

			loaderImage = (ImageView) findViewById(R.id.loader);
			startLoader();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The overlay is told to hide 100 ms later, whatever the answer was.
		postOverlayAction("HIDE");
		switch (requestCode) {
			case permissionRequestCode:
				// Only one permission was requested, so exactly one grant is expected. A denial
				// asks again through checkPermissions while the system still allows asking;
				// otherwise the splash routes on, without write access.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
						|| !ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
					AppUtils.initFileDirectory(getApplicationContext());
					routeAfterSplash();
				} else {
					checkPermissions();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public boolean isTablet(Context context) {
		// Masks out the size bits of screenLayout; only large or xlarge count, so a normal-size
		// phone returns false.
		boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_XLARGE);
		boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE);

		return (xlarge || large);
	}
	
}
