/*
 * Base activity that gets locations from a bound service. Subclasses call checkLocationAndStart,
 * which requests the coarse and fine location permissions if either is missing, checks device
 * location settings with the Play services settings client, and then asks the service to start
 * updates. The service connection sets the service reference and isServiceBound between onStart
 * and onStop. The local broadcast receiver, registered between onResume and onPause, passes each
 * non-null location to onLocationReceived and then stops updates. A settings failure that can be
 * resolved shows the system dialog through resultLauncher, and an OK result starts updates the
 * same way.
 */
package com.telvotia.app.yms.mvi.ui

import android.Manifest
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.IntentSender
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.SettingsClient
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.telvotia.app.yms.mvi.services.BoundLocationService
import util.AppUtils

abstract class BaseLocationProviderActivity : AppCompatActivity() {

  /**
   * Set only in onServiceConnected; reading it earlier throws
   * UninitializedPropertyAccessException, which is why each use here checks isServiceBound first.
   */
  private lateinit var boundLocationService : BoundLocationService
  /**
   * True from onServiceConnected until onServiceDisconnected or onStop.
   */
  private var isServiceBound = false
  /**
   * Rebuilt by createLocationRequest on each checkLocationSettings call before it is used.
   */
  private lateinit var locationRequest : LocationRequest
  /**
   * Registered in a field initializer because the activity result API requires registration before
   * the activity is started; it is launched only from handleResolvableException.
   */
  private val resultLauncher =
    registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult(), ActivityResultCallback { result ->
      if (result.resultCode == Activity.RESULT_OK) {
        Log.e("debug", "Location Settings Accepted")
        // start location updates from the bound service
        if (isServiceBound) {
          boundLocationService.startLocationUpdates()
        } else {
          // Settings were accepted but binding has not finished, so no updates start and nothing
          // here retries.
          AppUtils.showToastText(this, "Location service bound failed.")
        }
      } else {
        Log.e("debug", "Location Settings Not Accepted")
      }
    })

  private val serviceConnection : ServiceConnection = object : ServiceConnection {
    override fun onServiceConnected(name : ComponentName, service : IBinder) {
      // The cast requires the binder to be BoundLocationService's LocalBinder; any other binder
      // throws ClassCastException.
      val binder : BoundLocationService.LocalBinder = service as BoundLocationService.LocalBinder
      boundLocationService = binder.getService()
      isServiceBound = true
    }

    override fun onServiceDisconnected(name : ComponentName) {
      // Only the flag is cleared; the old service reference stays but is not used while the flag
      // is false.
      isServiceBound = false
    }
  }

  private val locationReceiver : BroadcastReceiver = object : BroadcastReceiver() {
    override fun onReceive(context : Context, intent : Intent) {
      // Broadcasts without a "location" extra, or with a null one, are ignored.
      val intentLocation : Location? = intent.getParcelableExtra<Location?>("location")
      if (intentLocation != null) {
        onLocationReceived(intentLocation)
        if (isServiceBound) {
          boundLocationService.stopLocationUpdates()
        }
      }
    }
  }

  /**
   * Runs on the main thread for each location broadcast received while the activity is resumed.
   */
  abstract fun onLocationReceived(location : Location)

  override fun onCreate(savedInstanceState : Bundle?) {
    super.onCreate(savedInstanceState)
  }


  override fun onPause() {
    if (isServiceBound) {
      boundLocationService.stopLocationUpdates()
    }
    // Unregisters the receiver that onResume registered, so no locations are delivered while
    // paused.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
    super.onPause()
  }

  override fun onRequestPermissionsResult(requestCode : Int, permissions : Array<String>, grantResults : IntArray) {
    // 34 is the request code used by both permission requests in this class.
    if (requestCode == 34) {
      // An empty result array means the request was cancelled, and nothing happens.
      if (grantResults.size > 0) {
        // Only the first entry, coarse location, is checked, because both requests list coarse
        // before fine.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          // Permission Granted
          checkLocationSettings()
        } else {
          // Permission Denied
          Snackbar.make(
            findViewById<View>(android.R.id.content)!!,
            "Location Permission was denied, but is needed for app core functionality.",
            Snackbar.LENGTH_INDEFINITE
          ).setAction("Settings") { view -> openAppSettings(this@BaseLocationProviderActivity,view) }
            .show()
        }
      }
    }
  }

  override fun onResume() {
    super.onResume()
    // Only local broadcasts with the action "location_broadcast" reach locationReceiver.
    LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, IntentFilter("location_broadcast"))
  }

  override fun onStart() {
    super.onStart()
    val intent = Intent(this, BoundLocationService::class.java)
    // Binding is asynchronous, so a settings check that succeeds before onServiceConnected shows
    // the toast instead of starting updates.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
  }

  override fun onStop() {
    super.onStop()
    unbindService(serviceConnection)
    // Cleared here because onServiceDisconnected is not called for a normal unbind.
    isServiceBound = false
  }

  open fun checkLocationAndStart() {
    if (hasLocationPermissions()) {
      checkLocationSettings()
    } else {
      requestLocationPermissions()
    }
  }

  private fun requestLocationPermissions() {
    // Each value is true only when the system advises showing a rationale for that permission, not
    // when the permission is held.
    val hasCoarseLocationPermission : Boolean = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)
    val hasFineLocationPermission : Boolean = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)
    // With a rationale, the snackbar's OK action sends the request; otherwise it goes out at once.
    // Both paths end in onRequestPermissionsResult with code 34.
    if (hasCoarseLocationPermission || hasFineLocationPermission) {
      Snackbar.make(
        findViewById<View>(android.R.id.content)!!,
        "Location permission is needed for app core functionality",
        Snackbar.LENGTH_INDEFINITE
      ).setAction(android.R.string.ok) { view -> requestPermissionsFromSnackbar(this@BaseLocationProviderActivity, view) }
        .show()
    } else {
      ActivityCompat.requestPermissions(
        this, arrayOf<String>(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
        ), 34
      )
    }
  }

  private fun hasLocationPermissions() : Boolean {
    // Both permissions must be granted, so holding only coarse location still leads to a request.
    return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
  }

  fun createLocationRequest() {
    // Asks for updates every 2000 ms, accepts them as often as every 1000 ms, at high accuracy.
    locationRequest = LocationRequest.create()
    locationRequest.interval = 2000L
    locationRequest.fastestInterval = 1000L
    locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
  }

  fun checkLocationSettings() {
    createLocationRequest()
    val builder : LocationSettingsRequest.Builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
    val client : SettingsClient = LocationServices.getSettingsClient(this)
    val task : Task<LocationSettingsResponse> = client.checkLocationSettings(builder.build())
    // Settings already satisfy the request, so updates start directly, with no dialog.
    task.addOnSuccessListener { response ->
      // start location updates from the bound service
      if (isServiceBound) {
        boundLocationService.startLocationUpdates()
      } else {
        AppUtils.showToastText(this, "Location service bound failed.")
      }
    }
    // Every failure reaches this listener, but only a ResolvableApiException leads to a dialog.
    task.addOnFailureListener { e -> handleResolvableException(this@BaseLocationProviderActivity,e) }
  }

  companion object {
    // Opens this app's details page in the device settings
    private fun openAppSettings(activity: BaseLocationProviderActivity, view: View) {
      val intent : Intent = Intent()
      intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
      // Opens the details page for the package name written here.
      val uri = Uri.fromParts("package", "com.telvotia.app.yms", null)
      intent.data = uri
      // Opens the settings screen in its own task.
      intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
      activity.startActivity(intent)
    }

    private fun requestPermissionsFromSnackbar(activity : BaseLocationProviderActivity,view : View) {
      // Same request with code 34 as requestLocationPermissions, sent after the user taps OK.
      ActivityCompat.requestPermissions(
        activity, arrayOf<String>(
          Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION
        ), 34
      )
    }

    private fun handleResolvableException(activity : BaseLocationProviderActivity, e : Exception) {
      // Failures that cannot be resolved end here, with no message to the user.
      if (e is ResolvableApiException) {
        try {
          val resolvable : ResolvableApiException = e as ResolvableApiException
          // Wraps the resolution PendingIntent so the StartIntentSenderForResult contract can
          // launch it; the result arrives in resultLauncher's callback.
          val intentSenderRequest : IntentSenderRequest = IntentSenderRequest.Builder(resolvable.getResolution()).build()
          activity.resultLauncher.launch(intentSenderRequest)
        } catch (sendEx : IntentSender.SendIntentException) {
          // Ignore the error.
        }
      }
    }
  }


}
