/*
 * An abstract base activity that gets device locations for its subclasses. It binds to
 * BoundLocationService between onStart and onStop, and listens for local "location_broadcast"
 * intents between onResume and onPause, passing each Location to onLocationReceived. Subclasses
 * call startLocationChecks, which first checks or requests both location permissions, then asks
 * the Play services settings client whether the device settings meet a high-accuracy request. If
 * they do, it tells the bound service to start updates. The bound flag and boundLocationService
 * are set by the connection callbacks, and every use of the service is gated on bound, so updates
 * start only if the connection exists by then.
 */
package com.telvotia.library.alpr.ui.location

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
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.telvotia.app.yms.mvi.services.BoundLocationService
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.material.snackbar.Snackbar

abstract class LocationProviderActivity : AppCompatActivity() {
    companion object {
        /**
         * The request code passed to requestPermissions and matched in onRequestPermissionsResult,
         * so results of other permission requests are ignored here.
         */
        private const val RC_LOCATION = 34
    }

    /**
     * This is a property initializer, so it registers during construction, before the activity
     * reaches STARTED, as the Activity Result API requires.
     */
    private val settingsLauncher: ActivityResultLauncher<IntentSenderRequest> =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult()
        ) { result:ActivityResult ->
            onSettingsResult(this,result)
        }

    private lateinit var locationRequest: LocationRequest
    /**
     * True from onServiceConnected until onServiceDisconnected or onStop. It guards every access
     * to the lateinit boundLocationService, which is unset before the first connection.
     */
    private var bound: Boolean = false
    private lateinit var boundLocationService: BoundLocationService
    fun createLocationRequest() {
        // The interval is 60 * 1000 = 60000 ms, the fastest interval is 30000 ms, and the priority
        // is high accuracy. Here the request is only used to ask whether the current device
        // settings can satisfy it.
        locationRequest = LocationRequest.create().apply {
            interval = 60 * 1000L
            fastestInterval = 30 * 1000L
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }
    }

    fun checkLocationSettings() {
        createLocationRequest()

        val builder = LocationSettingsRequest.Builder().addLocationRequest(locationRequest)
        val client = LocationServices.getSettingsClient(this)

        // The task completes asynchronously, so bound is read when a listener fires, not when the
        // check is started.
        client.checkLocationSettings(builder.build()).apply {
            addOnSuccessListener {
                onLocationSettingsSuccess(this@LocationProviderActivity,it)
            }
            addOnFailureListener {
                onLocationSettingsFailure(this@LocationProviderActivity,it)
            }
        }
    }

    private val serviceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            // The cast requires the service to return a BoundLocationService.LocalBinder; any
            // other binder throws ClassCastException.
            val serviceBinder = binder as BoundLocationService.LocalBinder
            setBoundService(serviceBinder.service)
            setBound(true)
            Log.e("debug","Location service bounded.")
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            setBound(false)
            Log.e("debug","Location service not bounded.")
        }
    }

    override fun onStart() {
        super.onStart()
        // BIND_AUTO_CREATE creates the service if it is not running. Each bind here is paired with
        // the unbind in onStop.
        Intent(this,BoundLocationService::class.java).also { intent ->
            bindService(intent,serviceConnection,BIND_AUTO_CREATE)
        }
    }

    override fun onStop() {
        super.onStop()
        // A normal unbind does not trigger onServiceDisconnected, so bound is cleared by hand on
        // the next line.
        unbindService(serviceConnection)
        bound = false
    }

    private val locationReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without a "location" extra yields null and is silently skipped.
            val location = intent.getParcelableExtra<Location>("location")
            location?.let { this@LocationProviderActivity.onLocationReceived(it) }
        }
    }

    /**
     * Called on the main thread, because LocalBroadcastManager delivers there, and only while the
     * activity is resumed.
     */
    abstract fun onLocationReceived(location: Location)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Only intents whose action is exactly "location_broadcast" reach locationReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, IntentFilter(
            "location_broadcast"))
    }

    override fun onPause() {
        // Skipping this when not bound avoids touching an uninitialized lateinit service.
        if (bound){
            boundLocationService.stopLocationUpdates()
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver)
        super.onPause()
    }

    private fun hasLocationPermission(): Boolean {
        // Both coarse and fine must be granted; if either is missing, startLocationChecks requests
        // both.
        return ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(
            this, Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Nothing in this class calls this; subclasses must trigger it to begin the permission,
     * settings and update chain.
     */
    open fun startLocationChecks(){
        if(hasLocationPermission()){
            checkLocationSettings()
        }else{
            requestLocationPermission()
        }
    }

    private fun requestLocationPermission() {
        // If the system says a rationale should be shown for either permission, an indefinite
        // snackbar defers the request until OK is tapped. Otherwise the permissions are requested
        // at once.
        if (ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_COARSE_LOCATION
            ) || ActivityCompat.shouldShowRequestPermissionRationale(
                this, Manifest.permission.ACCESS_FINE_LOCATION
            )
        ) {
            Snackbar.make(
                findViewById<View>(android.R.id.content)!!,
                "Location permission is needed for app core functionality",
                Snackbar.LENGTH_INDEFINITE
            )
                .setAction(android.R.string.ok,{ onPermissionRationaleAccepted(this) })
                .show()
        } else {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ), RC_LOCATION
            )
        }
    }

    private fun onPermissionRationaleAccepted(activity: LocationProviderActivity) {
        ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            ), RC_LOCATION
        )
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // An empty grantResults array, as when the request is interrupted, is ignored. Only the
        // first entry decides, which is ACCESS_COARSE_LOCATION in the requested order.
        if (requestCode == RC_LOCATION && grantResults.size > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkLocationSettings()
            } else {
                // The Settings action opens this app's details screen, where the user can grant
                // the permission by hand.
                Snackbar.make(
                    findViewById<View>(android.R.id.content)!!,
                    "Location Permission was denied, but is needed for app core functionality.",
                    Snackbar.LENGTH_INDEFINITE
                ).setAction("Settings",{ view -> openAppSettings(view)}).show()
            }
        }
    }

    private fun setBoundService(service: BoundLocationService) {
        this.boundLocationService  = service
    }

    private fun setBound(bound: Boolean) {
        this.bound = bound
    }

    /**
     * If the check succeeds before onServiceConnected has run, updates are not started on this
     * path; only a log line is written.
     */
    private fun onLocationSettingsSuccess(activity: LocationProviderActivity, response: LocationSettingsResponse) {
        if(activity.bound){
            activity.boundLocationService.startLocationUpdates()
        }else{
            Log.e("debug","Location service bound failed.")
        }
    }

    private fun onLocationSettingsFailure(activity: LocationProviderActivity, e: Exception) {
        // Only resolvable failures show the system settings dialog; any other exception ends the
        // chain with nothing logged.
        if (e is ResolvableApiException) {
            try {
                // The exception's resolution PendingIntent is wrapped for settingsLauncher, whose
                // result comes back through onSettingsResult.
                val intentSenderRequest = IntentSenderRequest.Builder(e.resolution).build()
                activity.settingsLauncher.launch(intentSenderRequest)
            } catch (sendEx: IntentSender.SendIntentException) {
                // The settings dialog could not be shown; ignored.
            }
        }
    }

    private fun onSettingsResult(activity: LocationProviderActivity, result: ActivityResult) {
        // RESULT_OK means the user accepted the settings change, so the same bound-gated start is
        // attempted as on a direct success.
        if (result.resultCode == Activity.RESULT_OK) {
            Log.e("debug", "Location Settings Accepted")
            if(activity.bound){
                activity.boundLocationService.startLocationUpdates()
            }else{
                Log.e("debug","Location service bound failed.")
            }
        } else {
            Log.e("debug", "Location Settings Not Accepted")
        }
    }

    private fun openAppSettings(view: View) {
        val myIntent =  Intent()
        myIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // A package: URI naming this app makes the details screen open for this app.
        val uri: Uri = Uri.fromParts("package", applicationContext.packageName, null)
        myIntent.data = uri
        myIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(myIntent)
    }
}
