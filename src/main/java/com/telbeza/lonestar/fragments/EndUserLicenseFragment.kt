/*
 * Shows a license agreement in a non-cancelable dialog whose WebView loads a saved local copy of
 * the page or downloads a fresh copy first. The download runs on an IO coroutine, and the result
 * goes back to the main thread, where the spinner is hidden and the page is loaded. Accepting
 * stores the flag as true and dismisses the dialog. Declining stores it as false and asks again,
 * with an exit option. onDismiss reads that flag to decide whether to show the sample-content
 * notice that opens HomeActivity. mContext is set in onAttach and the binding exists only between
 * onCreateView and onDestroyView, so the view setup depends on both.
 */
package com.telbeza.lonestar.fragments

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.telbeza.Lonestar.hlthassm.R
import com.telbeza.lonestar.activities.HomeActivity
import com.telbeza.lonestar.analytics.FirebaseAnalyticsManager
import com.telbeza.lonestar.binding.EndUserLicenseBinding
import com.telbeza.lonestar.helpers.AppPreferences
import com.telbeza.lonestar.helpers.DialogUtils
import com.telbeza.lonestar.helpers.StoreChecker
import com.telbeza.lonestar.service.security.FileHelper
import com.telbeza.lonestar.service.security.StoragePaths
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EndUserLicenseFragment : DialogFragment() {
    private val TAG = "EndUserLicenseFragment"

    lateinit var wvLicenseBody: WebView
    private lateinit var btnAccept: Button
    private lateinit var btnDecline: Button
    lateinit var mContext: Context
    lateinit var loadingLicense: ProgressBar



    override fun onResume() {
        super.onResume()
        resizeDialog()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        wvLicenseBody = requireBinding().licenseBody
        wvLicenseBody.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webSettings = wvLicenseBody.settings
        webSettings.allowFileAccess = true

        btnAccept = requireBinding().btnAccept
        btnDecline = requireBinding().btnDecline
        loadingLicense = requireBinding().loadingLicense

        var firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance()
        firebaseAnalyticsManager.logEvent(
            "Viewed_License",
            hashMapOf("viewedLicenseTermsDate" to Calendar.getInstance().time.toString())
        )

        val licensePath = "file://" + StoragePaths.getFilesRoot(mContext) + File.separator + "lonestar_licenseagreement.htm"

        // The saved page is shown only when it exists and StoreChecker.isStoreReady returns false.
        // In every other case a new copy is downloaded, which overwrites the saved one.
        if (FileHelper.fileExists(licensePath) && !StoreChecker.isStoreReady(mContext)) {
            wvLicenseBody.loadUrl(licensePath)
        } else {
            downloadLicense()
        }

        btnAccept.setOnClickListener(View.OnClickListener {
            // The flag is stored before dismiss() so that onDismiss, which it triggers, sees true
            // and shows the follow-up notice.
            AppPreferences.setEulaShown(true)
            dismiss()
            var firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance()
            firebaseAnalyticsManager.logEvent(
                "Accepted_License_Terms",
                hashMapOf("acceptedLicenseTermsDate" to Calendar.getInstance().time.toString())
            )
        })

        btnDecline.setOnClickListener(View.OnClickListener {
            AppPreferences.setEulaShown(false)
            // "Yes" only closes this prompt and leaves the license dialog open. "No" runs
            // ExitAppListener and ends the process.
            var dialog = DialogUtils.createTwoButtonDialog(
                activity,
                "",
                "Please accept License Agreement.",
                "Yes", DialogDismissListener,
                "No", ExitAppListener
            )
            dialog.show()
        })
    }

    private fun showLoading() {
        loadingLicense.visibility = View.VISIBLE
    }

    private fun downloadLicense(){
        // The coroutine starts on Main so that showLoading and showLicense touch views on the UI
        // thread, and only the download itself moves to IO.
        GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            val downloadedResult = doInBackgroundDownloadLicense()
            showLicense(downloadedResult)
        }
    }

    private suspend fun doInBackgroundDownloadLicense(): String? {
        return withContext(Dispatchers.IO) {

            val licenseFile = StoragePaths.getFilesRoot(appContext()) + File.separator + "lonestar_licenseagreement.htm";

            try {

                val url = URL("https://cdn.example/license_agreement/lonestar_licenseagreement.htm")
                val connection = url.openConnection()
                connection.connect()
                val inputStream = connection.getInputStream()
                val totalLength = connection.contentLength
                val file = File(licenseFile)
                // The old file is deleted and recreated, so the append-mode stream below starts
                // writing into an empty file.
                if (file.exists())
                    file.delete()
                file.createNewFile()
                val fileOutputStream = FileOutputStream(licenseFile, true)
                val buffer = ByteArray(1024)
                //Read File and write Content into the file
                var len = 0
                var total = 0
                var progress: Int
                var downloadPercentage = 0
                // Reads until the stream ends, or until contentLength bytes have been read when
                // the length is known; a negative length means the length is unknown. For a
                // 2500-byte body the reads return 1024, 1024 and 452, total reaches 2500, and the
                // loop stops.
                while ((totalLength < 0 || total < totalLength) && len != -1) {
                    len = inputStream.read(buffer)
                    if (len > -1) {
                        fileOutputStream.write(buffer, 0, len)
                        total += len //Count Total data read
                        // This is the integer percentage read so far: 1024 of 2048 bytes gives 50.
                        // downloadPercentage keeps the highest value seen.
                        progress = total * 100 / totalLength
                        if (progress > downloadPercentage) {
                            downloadPercentage = progress
                        }
                    }
                }
                fileOutputStream.flush()
                //Close all connection after doing task
                fileOutputStream.close()
                inputStream.close()
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure, such as no network, opening the connection, or writing the file,
                // ends the block with null.
                return@withContext null
            }
            return@withContext "file://" + StoragePaths.getFilesRoot(appContext()) + File.separator + "lonestar_licenseagreement.htm";
        }
    }

    private fun resizeDialog() {
        val displayMetrics = DisplayMetrics()

        // From API 30 the real metrics of the activity's display are used. Older versions read the
        // default display through the deprecated WindowManager call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            activity?.display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        }

        val deviceWidth = displayMetrics.widthPixels
        val deviceHeight = displayMetrics.heightPixels

        dialog?.window?.let { window ->
            val desiredWidth = deviceWidth - 64 // Adjust for padding or margin
            val desiredHeight = deviceHeight - 164 // Adjust for padding or margin
            window.setLayout(desiredWidth, desiredHeight)
        }
        dialog?.window?.setGravity(Gravity.CENTER)

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The title bar is removed here because a window feature has to be requested before the
        // dialog's content is set.
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    /**
     * Also runs when the notice's own button calls dismiss(), so the flag check decides whether
     * the notice appears. A declined license leaves the flag false, and nothing is shown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        var isEulaShown = AppPreferences.getEulaShown()

        if (isEulaShown) {
            DialogUtils.createConfirmDialog(
                mContext,
                "Try-Before-you-Buy",
                "The App includes sample content: \n\n\u2714\ufe0e Open Table of Contents \n\u2714\ufe0e View Free Topics \n\nIn-app purchase is required to unlock all Topics.",
                "Got It!"
            ) { dialog: DialogInterface, which: Int ->
                val intent = Intent(
                    appContext(),
                    HomeActivity::class.java
                )
                // The activity is started from the stored host context, not from this dialog,
                // which is being dismissed.
                appContext().startActivity(intent)
                dismiss()
            }.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancel turned off, the back key and outside taps cannot close the dialog, so the
        // buttons are the only way out.
        setCancelable(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EndUserLicenseBinding.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding is cleared so the destroyed views are not held. After this, requireBinding
        // throws until the view is created again.
        _binding = null
    }

    private var _binding: EndUserLicenseBinding? = null

    /**
     * Throws NullPointerException when called outside the onCreateView to onDestroyView window.
     */
    private fun requireBinding(): EndUserLicenseBinding = _binding!!

    private fun showLicense(path: String?) {
        if (path != null) {
            loadingLicense.visibility = View.GONE
            wvLicenseBody.loadUrl(path)
        } else {
            showConnectionError()
        }
    }

    /**
     * OK cancels the alert and finishes the host activity. Any exception while building or showing
     * the alert is caught and dropped, so no alert appears then.
     */
    private fun showConnectionError() {
        try {
            val resources = activity?.resources
            val applicationName = resources?.getString(R.string.shortName)
                val alertDialog = AlertDialog.Builder(mContext)
                alertDialog.setTitle(applicationName)
                alertDialog.setMessage("Please check your internet connection and launch app again!")
                alertDialog.setPositiveButton("OK") { dialog, _ ->
                    dialog.cancel()
                    activity?.finish()
                }
                alertDialog.show()
        } catch (e: Exception) {
        }
    }

    fun appContext(): Context {
        return mContext
    }

    /**
     * Both onAttach overloads store the host as mContext, which onViewCreated, the download path
     * and onDismiss all need.
     */
    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        mContext = activity
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

}
