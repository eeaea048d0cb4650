/*
 * Lets a user re-upload collection proof for one record: choose a collected type from three
 * buttons, enter an amount, and attach a photo from the camera or gallery, with the device
 * location captured alongside. Taps on the proof image go through location permission, a
 * camera/gallery picker or a preview activity, and each image comes back through onActivityResult
 * into proofImagePath. Submit checks the amount, proof and type, then UploadProofTask sends the
 * file to S3 in the background and passes the returned URL with the other fields to the
 * activity-scoped view model. The view model's LiveData drives the progress HUD and toasts, and a
 * success dialog ends by calling the host activity's callback.
 */
package app.rendanor

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.audit.model.CodeLabel
import app.audit.model.SearchOptions
import app.drarerex.DrareRexAction
import app.databinding.DrareRexReuploadBinding
import app.dialogs.CommonDialog
import app.dialogs.PickerDialog
import app.dialogs.ProgressHud
import app.location.service.LocationService
import app.network.NetworkUtils
import app.upload.S3ImageUploader
import callback.CreditConfirmationReuploadSuccessCallback
import com.telvotia.app.yms.R
import com.telvotia.app.yms.screen.AppConfig
import com.telvotia.app.yms.screen.CameraActivityNew
import com.telvotia.app.yms.screen.GalleryDialogActivity
import org.json.JSONArray
import org.json.JSONException
import util.AppUtils
import util.ImageStamper
import util.PrefHelper
import viewmodel.CreditConfirmationViewModel
import java.io.File

class DrareRexDetailsFragment2 : Fragment() {
    private var binding: DrareRexReuploadBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; any access outside that window throws a
     * NullPointerException from the !!.
     */
    private val requireBinding get() = binding!!

    lateinit var loginId: String
    /**
     * Record id taken from the fragment arguments under "id"; it becomes part of the upload path
     * and the submitted action.
     */
    lateinit var id: String
    private var collectedType: String? = null
    /**
     * Set by a type button tap to that button's index plus one, as a string; submit refuses to go
     * on while it is null.
     */
    private var collectedTypeId: String? = null
    private var imageSourceDialog: PickerDialog? = null

    /**
     * Assigned in onAttach from the host context and invoked when the user acknowledges the
     * success dialog.
     */
    lateinit var drareRexReuploadSuccessCallback: CreditConfirmationReuploadSuccessCallback
    private var infoDialog: CommonDialog? = null

    /**
     * Coordinates stay 0.0 until updateLocation gets a fix, and are stamped onto gallery images as
     * "lat,long".
     */
    private var latitude = 0.0
    private var longitude = 0.0

    /**
     * Local path of the chosen proof; once non-null, a tap on the image previews it instead of
     * picking a new one, and submit is unlocked.
     */
    private var proofImagePath: String? = null
    /**
     * One SearchOptions per collected type; its index is the button id and the base of
     * collectedTypeId.
     */
    private lateinit var sourceButtonItemList: java.util.ArrayList<SearchOptions>
    lateinit var viewModel: CreditConfirmationViewModel
    private var progressDialog: ProgressHud? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DrareRexReuploadBinding.inflate(layoutInflater)
        return requireBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginId = PrefHelper.getStringPref(AppConfig.getInstance(), "login_id")

        val bundle = arguments
        if (bundle != null && bundle.containsKey("id")) {
            id = bundle.getString("id").toString()
        }

        // The buttons need the binding inflated in onCreateView, and the listeners read the same
        // binding.
        setupSourceButtons()
        setClickListeners()

        val activity = activity ?: throw Exception("Invalid Activity")
        // Scoped to the activity, so this view model instance is shared with the activity and any
        // other fragment it hosts; observeViewModel has to run after this assignment.
        viewModel = ViewModelProvider(activity).get(CreditConfirmationViewModel::class.java) ?: throw Exception("Invalid Activity")

        observeViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped so no view is held after teardown; a later requireBinding access would throw.
        binding = null
    }

    private fun setClickListeners() {
        requireBinding.proofImage.setOnClickListener {
            // With a proof already chosen, the tap opens a one-item preview in edit mode 3, whose
            // result returns as request 1122; otherwise a location fix is attempted first and the
            // picker opens only when location services are on.
            proofImagePath?.let { openGalleryDialog(0, it, 3) } ?: run {
                if (AppUtils.isLocationEnabled(context)) {
                    checkLocationPermission()
                    showImageSourceDialog()
                } else {
                    // With location off, this shows the enable-GPS dialog through updateLocation
                    // if permission is already granted, or asks for the permission first.
                    checkLocationPermission()
                }
            }
        }

        requireBinding.submitButton.setOnClickListener {
            // Checks run in the order amount, proof, type, so only the first missing field is
            // reported.
            if (requireBinding.collectedAmountText.text.toString().trim().isEmpty()) {
                AppUtils.showToastMessage(context, "Please enter 'Collected amount'")
            } else if (proofImagePath == null) {
                AppUtils.showToastMessage(context, "Please select 'Proof'")
            } else if (collectedTypeId == null) {
                AppUtils.showToastMessage(context, "Please select 'Collected Type'")
            } else {
                try {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        // The trimmed amount is handed over so the task still has a value if the
                        // view is destroyed before the upload finishes.
                        UploadProofTask(proofImagePath!!, requireBinding.collectedAmountText.text.toString().trim()).execute()
                    } else {
                        AppUtils.showNetworkErrorSnackbar(activity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun setupSourceButtons() {
        // Each option uses SearchOptions flags as they stand: includeExpired marks the selected,
        // coloured state, includeClosed sets isEnabled, showArchived attaches a click listener.
        // All three start unselected, enabled and clickable.
        sourceButtonItemList = java.util.ArrayList()

        var data = SearchOptions()
        data.name = "Cash Collection"
        data.includeExpired = false
        data.includeClosed = true
        data.showArchived = true
        sourceButtonItemList.add(data)

        data = SearchOptions()
        data.name = "Static QR"
        data.includeExpired = false
        data.includeClosed = true
        data.showArchived = true
        sourceButtonItemList.add(data)

        data = SearchOptions()
        data.name = "Bank Deposit"
        data.includeExpired = false
        data.includeClosed = true
        data.showArchived = true
        sourceButtonItemList.add(data)

        val colorCodeList = JSONArray()

        // Colours are matched to buttons by index, so this array needs as many entries as
        // sourceButtonItemList.
        colorCodeList.put("#02A859")
        colorCodeList.put("#02A859")
        colorCodeList.put("#02A859")

        // Style 3 is passed through to AppUtils.setButtonStyle for every button, on first render
        // and on each selection.
        populateSourceButtons(0, requireBinding.collectionTypeScrollView, sourceButtonItemList, colorCodeList, 3)
    }

    private fun launchCamera() {
        val intent = Intent(context, CameraActivityNew::class.java)
        intent.putExtra("displayName", "Proof")
        intent.putExtra("compressionStatus", false)
        // Request 111; the camera activity returns the saved file path in the "result" extra.
        startActivityForResult(intent, 111)
    }

    private fun launchGallery() {
        val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        try {
            // Request 112; the picked content URI is turned into a file path in onActivityResult.
            startActivityForResult(galleryIntent, 112)
        } catch (exception: ActivityNotFoundException) {
            Toast.makeText(context, "There are no gallery applications installed.", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openGalleryDialog(index: Int, filepath: String, editStatus: Int) {
        val list = java.util.ArrayList<CodeLabel?>()
        list.add(CodeLabel(index, filepath))

        val intent = Intent(context, GalleryDialogActivity::class.java)
        intent.putParcelableArrayListExtra("files", list)

        // A non-zero editStatus makes the preview return a result on request 1122; 0 opens it for
        // viewing only.
        if (editStatus != 0) {
            intent.putExtra("editStatus", editStatus)
            startActivityForResult(intent, 1122)
        } else {
            startActivity(intent)
        }
    }

    private fun toggleProgressDialog(status: Boolean) {
        if (status) {
            // Each call with true creates a new HUD and keeps only the latest one in
            // progressDialog.
            progressDialog = ProgressHud.show(context, "", true, false)
        } else if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
    }

    private fun observeViewModel() {
        // Bound to viewLifecycleOwner, so the observers stop when the view is destroyed and are
        // not stacked when it is re-created.
        viewModel.getUploadStatus().observe(viewLifecycleOwner, Observer { dataState ->
            if (dataState != null) {
                toggleProgressDialog(dataState.isLoading)

                // Only non-null content from getContentIfNotHandled is acted on; a null return
                // skips the toast or the forwarding.
                dataState.getMessage()?.getContentIfNotHandled()?.let { event ->
                    AppUtils.showToastText(context, event)
                }

                dataState.getData()?.getContentIfNotHandled()?.let { viewState ->
                    val updateStatus = viewState.drareRexReuploadFields
                    viewModel.updateReuploadFields(updateStatus)
                }
            }
        })

        viewModel.getCreditUpdateState().observe(viewLifecycleOwner, Observer { viewState ->
            val updateStatus = viewState.drareRexReuploadFields

            // A false uploadStatus shows nothing here; the dialog appears only on success, with a
            // default text when no message was supplied.
            if (updateStatus.uploadStatus) {
                var message = updateStatus.uploadMessage
                if (message == null) {
                    message = "Updated successfully"
                }

                infoDialog = CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), message, "Ok") {
                    drareRexReuploadSuccessCallback.onUploadSuccess()
                    infoDialog?.dismiss()
                }.apply {
                    // Not cancelable, so the only way out is Ok, which always fires the success
                    // callback before dismissing.
                    setCancelable(false)
                }

                infoDialog?.show()
            }
        })
    }

    private fun checkLocationPermission() {
        activity?.let { activity ->
            if (AppUtils.isMarshmallowOrAbove() && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 1)
                return
            }

            updateLocation()
        }
    }

    // true when one of the permissions is still missing
    private fun hasStoragePermissions() = (ContextCompat.checkSelfPermission(context!!, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)

    // true when one of the permissions (write storage only below Android 11) is still missing
    private fun hasCameraPermissions() = (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
            || (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && ContextCompat.checkSelfPermission(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))

    /**
     * The camera needs CAMERA and, below Android 11, WRITE_EXTERNAL_STORAGE; both are requested
     * together under code 101, and the camera then opens from onRequestPermissionsResult.
     */
    fun launchCameraWithPermission() {
        if (AppUtils.isMarshmallowOrAbove() && hasCameraPermissions()) {
            val permissionList = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            requestPermissions(permissionList, 101)
        } else {
            launchCamera()
        }
    }

    fun launchGalleryWithPermission() {
        // Code 102 asks for read access alone, and its result is handled as a single grant.
        if (AppUtils.isMarshmallowOrAbove() && hasStoragePermissions()) {
            val permissionList = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            requestPermissions(permissionList, 102)
        } else {
            launchGallery()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            1 -> {
                // 0 is PackageManager.PERMISSION_GRANTED; a toast reports the outcome either way,
                // and only a grant triggers a location fix.
                val status = grantResults.size == 1 && grantResults[0] == 0
                var message = "Please allow location permission"
                if (status) {
                    updateLocation()
                    message = "Location permission enabled"
                }

                AppUtils.showToastText(context, message)
            }
            // Both results must be granted, in the order CAMERA then WRITE_EXTERNAL_STORAGE (from
            // Android R on, CAMERA alone). A denial on 101 or 102 does nothing further.
            101 -> if (grantResults.size == 2 && grantResults[0] == 0 && (grantResults[1] == 0 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)) {
                launchCamera()
            }
            102 -> if (grantResults.size == 1 && grantResults[0] == 0) {
                launchGallery()
            }
        }
    }

    /**
     * GPS is tried first and the network provider only when GPS returns no location; if both
     * return null, the previous coordinates, initially 0.0, stay in place.
     */
    private fun updateLocation() {
        if (AppUtils.isLocationEnabled(context)) {
            val locationService = LocationService(context)
            val location = locationService.fetchLocation(LocationManager.GPS_PROVIDER, context)

            if (location != null) {
                latitude = location.latitude
                longitude = location.longitude
            } else {
                val locationNet = locationService.fetchLocation(LocationManager.NETWORK_PROVIDER, context)

                if (locationNet != null) {
                    latitude = locationNet.latitude
                    longitude = locationNet.longitude
                }
            }
        } else {
            // With location services off, a non-cancelable dialog sends the user to the system
            // location settings; nothing is retried when they come back.
            infoDialog = CommonDialog(context, CommonDialog.DialogType.INFO_TYPE, getString(R.string.app_name), "Kindly enable your GPS Location", "Settings") {
                infoDialog?.dismiss()
                context?.let {
                    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                    it.startActivity(intent)
                }
            }.apply {
                setCancelable(false)
            }

            infoDialog?.show()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        try {
            // The host activity must implement the success callback; a failed cast is only logged,
            // and the lateinit field then stays unset.
            drareRexReuploadSuccessCallback = context as CreditConfirmationReuploadSuccessCallback
        } catch (e: ClassCastException) {
            Log.e("DrareRexDetailsFragment", "$context must implement UICommunicationListener")
        }
    }

    private fun populateSourceButtons(itemid: Int, scrollView: LinearLayout, myTabList: List<SearchOptions>, colorCodeList: JSONArray, styleid: Int) {
        // Clears earlier buttons so repeated calls do not add duplicates.
        scrollView.removeAllViews()
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        try {
            val mButton = java.util.ArrayList<Button>()

            for (i in myTabList.indices) {
                // showArchived decides whether a click listener is attached, while includeClosed
                // below decides isEnabled.
                val isEnabled = myTabList[i].showArchived

                val rowView = inflater.inflate(R.layout.layout_hoz_button, null)
                val mBtn = rowView.findViewById<View>(R.id.btn_hoz_value) as Button

                // The button id is set to its list index, which the click listener compares
                // against to find the tapped entry.
                mBtn.id = i
                mBtn.textSize = 14f
                mBtn.text = myTabList[i].name

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                )

                params.setMargins(5, 5, 5, 5)
                params.gravity = Gravity.CENTER
                mBtn.gravity = Gravity.CENTER
                mBtn.setPadding(10, 3, 10, 3)

                val selectedColor: String
                val colorCode = "#D2D2D2"
                // Selected options take their colour from colorCodeList at the same index; the
                // rest are drawn grey, #D2D2D2.
                selectedColor = if (myTabList[i].includeExpired) {
                    colorCodeList.getString(i)
                } else {
                    colorCode
                }

                AppUtils.setButtonStyle(context, styleid, mBtn, selectedColor)
                mBtn.isEnabled = myTabList[i].includeClosed

                mButton.add(mBtn)

                scrollView.addView(rowView, params)

                if (isEnabled) {
                    mBtn.setOnClickListener(createSourceClickListener(mBtn, itemid, myTabList, styleid, colorCodeList, mButton))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A tap restyles every button: the tapped one, e.g. index 2 "Bank Deposit", gets its colour,
     * includeExpired true, collectedType "Bank Deposit" and collectedTypeId "3"; all others turn
     * grey and lose the flag. The loop runs over sourceButtonItemList while indexing mButton and
     * colorCodeList, so all three must line up.
     */
    private fun createSourceClickListener(mBtn: Button, itemid: Int, myTabList: List<SearchOptions>, styleid: Int, colorCodeList: JSONArray, mButton: List<Button>): View.OnClickListener {
        return View.OnClickListener {
            try {
                for (j in sourceButtonItemList.indices) {
                    if (mBtn.id == j) {
                        AppUtils.setButtonStyle(context, styleid, mButton[j], colorCodeList.getString(j))
                        myTabList[j].includeExpired = true

                        collectedType = myTabList[j].name
                        collectedTypeId = (j + 1).toString()
                    } else {
                        val colorCode = "#D2D2D2"
                        AppUtils.setButtonStyle(context, styleid, mButton[j], colorCode)
                        myTabList[j].includeExpired = false
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    inner class UploadProofTask(private val imagePath: String, private val amountAtSubmit: String) :
        AsyncTask<Void, Void, String?>() {
        /**
         * Holds the URL from S3ImageUploader; it stays null when the file does not exist.
         */
        private var uploadedImageUrl: String? = null

        override fun onPreExecute() {
            super.onPreExecute()
            // Shares progressDialog with toggleProgressDialog, so whichever HUD was created last
            // is the one dismissed.
            progressDialog = ProgressHud.show(activity, "Image upload...", true, false)
        }

        override fun doInBackground(vararg voids: Void): String? {
            try {
                // Objects go under a key built from the login and record ids, e.g.
                // YMS/YARD/CREDIT_CONFIRMATION/<login>/<id>/.
                val destPath = "YMS/YARD/CREDIT_CONFIRMATION/$loginId/$id/"

                val file = File(imagePath)

                if (file.exists()) {
                    val fileName = file.name
                    // The extension keeps its dot, e.g. "IMG_01.jpg" gives ".jpg"; a name without
                    // a dot makes substring throw, which is caught below and ends in a null
                    // result.
                    val fileExtension = fileName.substring(fileName.lastIndexOf("."))
                    // The upload name is proof_image-<timestamp> plus that extension, so the local
                    // file name does not carry over.
                    val renamedFileName = "proof_image" + "-" + AppUtils.getFileTimestamp() + fileExtension

                    uploadedImageUrl = S3ImageUploader.uploadToPublicBucket(activity, file, destPath, renamedFileName)
                }

                return uploadedImageUrl
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(uploadedImageUrl: String?) {
            super.onPostExecute(uploadedImageUrl)

            if (progressDialog != null && progressDialog!!.isShowing) {
                progressDialog!!.dismiss()
            }

            // "NA" from the uploader is treated the same as a null result, and nothing is
            // submitted.
            if (uploadedImageUrl == null || uploadedImageUrl == "NA") {
                AppUtils.showToastMessage(activity, "Failed to upload. Try again")
            } else {
                // collectedTypeId was checked before the task started and is never cleared. The
                // amount is read again at this point, so it reflects the field when the upload
                // finishes; once the view is gone, the amount given at Submit is sent.
                viewModel.submit(
                    DrareRexAction.CollectAction(
                        loginId,
                        id,
                        collectedTypeId!!,
                        binding?.collectedAmountText?.text?.toString()?.trim() ?: amountAtSubmit,
                        uploadedImageUrl
                    )
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)

            if (requestCode == 111) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A missing "result" extra ends handling with no change, while an empty one
                    // resets the thumbnail to the placeholder.
                    val imagePaths = data.getStringExtra("result") ?: return

                    if (imagePaths.isNotEmpty()) {
                        proofImagePath = imagePaths

                        // The thumbnail is decoded at about 100×100 for the image view; a failed
                        // decode falls back to the placeholder, but proofImagePath has already
                        // been set.
                        val scaledBitmap = AppUtils.decodeSampledBitmap(100, 100, imagePaths)
                        if (scaledBitmap != null) {
                            requireBinding.proofImage.setImageBitmap(scaledBitmap)
                        } else {
                            requireBinding.proofImage.setImageResource(R.drawable.image_icon)
                        }
                    } else {
                        requireBinding.proofImage.setImageResource(R.drawable.image_icon)
                    }
                }
            } else if (requestCode == 112) {
                if (resultCode == Activity.RESULT_OK) {
                    var picturePath = AppUtils.getFilePathFromUri(context, data)

                    // The gallery image is stamped with the current coordinates, e.g.
                    // "12.97,77.59", before its path is stored; camera images skip this step here.
                    ImageStamper.compressStampedImage(context, picturePath, "$latitude,$longitude")

                    if (picturePath.isNotEmpty()) {
                        proofImagePath = picturePath

                        val scaledBitmap = AppUtils.decodeSampledBitmap(100, 100, picturePath)
                        if (scaledBitmap != null) {
                            requireBinding.proofImage.setImageBitmap(scaledBitmap)
                        } else {
                            requireBinding.proofImage.setImageResource(R.drawable.image_icon)
                        }
                    } else {
                        requireBinding.proofImage.setImageResource(R.drawable.image_icon)
                    }
                }
            } else if (requestCode == 1122 && resultCode == Activity.RESULT_OK && data != null) {
                // The preview's returned editStatus picks the next source: 1 camera, 2 gallery, 3
                // picker, and any other value does nothing. With location off, the permission and
                // location path runs instead and no source opens.
                val editStatus = data.getIntExtra("editStatus", 0)

                if (AppUtils.isLocationEnabled(context)) {
                    when (editStatus) {
                        1 -> launchCameraWithPermission()
                        2 -> launchGalleryWithPermission()
                        3 -> showImageSourceDialog()
                    }
                } else {
                    checkLocationPermission()
                }
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun showImageSourceDialog() {
        // A new PickerDialog is built on each call, and each choice dismisses it before asking for
        // the matching permission.
        imageSourceDialog = PickerDialog(context, object : PickerDialog.PickerListener {
            override fun onGallery() {
                imageSourceDialog?.dismiss()
                launchGalleryWithPermission()
            }

            override fun onCamera() {
                imageSourceDialog?.dismiss()
                launchCameraWithPermission()
            }
        })

        imageSourceDialog!!.show()
    }

}
