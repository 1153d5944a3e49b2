/*
 * Drives a title's download from manifest check to extracted files, using the platform
 * DownloadManager and app-wide broadcasts. startTitleDownload fetches the product manifest and
 * compares the stored edition manifest's version number with the server's. Only then does it
 * enqueue the zip and poll DownloadManager in a loop that feeds updateDownloadProgress. When
 * progress reaches 100, onExtractionCompleted checks the zip size and extractTitle unzips it into
 * the book path, then saves the edition manifest there, which becomes the local version for the
 * next comparison. State is shared through AppPreferences: the stored download entity carries the
 * DownloadManager id and a numeric status, and each file name and URL is rebuilt from
 * buildFileBaseName, so a change of edition in preferences between enqueue and extraction points
 * them at a different file.
 */
package com.telbeza.lonestar.download

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import com.telbeza.Lonestar.hlthassm.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.helpers.AppPreferences
import com.telbeza.lonestar.models.DownloadEntity
import com.telbeza.lonestar.service.security.FileHelper
import com.telbeza.lonestar.service.security.StoragePaths
import com.telbeza.lonestar.service.security.ZipExtractor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.json.JSONObject

/**
 * Lifecycle callbacks broadcast intents with actions under com.telbeza.lonestar.action; onTimeout
 * and onReset override AutoDismissTimer and send PAUSED and RESUMED.
 */
class SkyscapeDownloadManager : AutoDismissTimer() {
  private val tag = "SkyscapeDownloadManager"
  /**
   * Used both to enqueue the zip and to query its status, size and byte counts by the id kept on
   * the download entity.
   */
  private val downloadManager =
      StandaloneApplication.instance().getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

  /**
   * The product id is a URL path segment, and the key name prefixes each zip and manifest name
   * built by buildFileBaseName and downloadTitleManifest.
   */
  private val productUuid = StandaloneApplication.instance().getString(R.string.productUUID)
  private val productKeyName = StandaloneApplication.instance().getString(R.string.product_key_name)

  /**
   * Read from preferences on every access, so receipt and book paths follow the current customer.
   */
  private val customerId: String
    get() = AppPreferences.getSkyscapeCustomerId()
  

  /**
   * True when the customer has receipt files or a serial number or voucher purchase; selects a
   * full edition over the sample in buildFileBaseName and is passed to StoragePaths.getBookPath.
   */
  private val hasDownloadedTitle: Boolean
    get() = hasReceipts(customerId) || isPurchased

  /**
   * Checks for at least one entry in <files root>/<customerId>/Receipts; a missing directory, a
   * null listing or any exception gives false.
   */
  private fun hasReceipts(customerId: String): Boolean {
    val rcptPath =
        StoragePaths.getFilesRoot(StandaloneApplication.instance()) +
            File.separator +
            customerId +
            File.separator +
            "Receipts"
    try {
      val rcptDir = File(rcptPath)
      if (rcptDir.exists() && rcptDir.isDirectory) {
        val rcptFiles = rcptDir.listFiles()
        if (rcptFiles != null && rcptFiles.isNotEmpty()) {
          return true
        }
      }
    } catch (e: Exception) {
      Log.e("TAG", "Error in reading: " + e.localizedMessage)
    }
    return false
  }

  /**
   * Returns the receipt product id reduced to the text after its last dot, with ed16a and ed20a
   * mapped to ed16 and ed20. Example: store.item.ed20a becomes ed20a, then ed20; with no dot the
   * whole string is kept because lastIndexOf gives -1 and the substring starts at 0.
   */
  private fun readReceiptProductId(customerId: String): String? {
    var productId: String? = null
    val rcptPath =
        StoragePaths.getFilesRoot(StandaloneApplication.instance()) +
            File.separator +
            customerId +
            File.separator +
            "Receipts"
    try {
      val rcptDir = File(rcptPath)
      if (rcptDir.exists() && rcptDir.isDirectory) {
        val rcptFiles = rcptDir.listFiles()
        if (rcptFiles != null && rcptFiles.isNotEmpty()) {
          // Every file is parsed and each overwrites productId, so with several receipts the last
          // in listing order wins; one unreadable or non-JSON file, or one without productId,
          // makes the whole call return null.
          for (file in rcptFiles) {
            var content =
                FileHelper.readFile(StandaloneApplication.instance(), file.absolutePath)
            val jsonReader = JSONObject(content)
            productId = jsonReader.getString("productId")
            productId = productId.substring(productId.lastIndexOf(".") + 1)
            productId =
                when (productId) {
                  "ed16a" -> "ed16"
                  "ed20a" -> "ed20"
                  else -> productId
                }
          }
        }
        // An existing but empty receipts directory returns null here.
        return productId
      }
    } catch (e: Exception) {
      Log.e("TAG", "Error in reading: " + e.localizedMessage)
    }
    return null
  }

  /**
   * Edition by priority: receipt product id, then the edition stored at purchase, then the current
   * edition on the download entity's title.
   */
  private fun resolveEdition(): String? {
    return when {
      hasReceipts(customerId) -> readReceiptProductId(customerId)
      isPurchased -> AppPreferences.getPurchasedEdition()
      else -> AppPreferences.getCurrentDownloadEntity().title?.currentEdition
    }
  }

  /**
   * Gives productKeyName.edition, the base of the zip and manifest names on the server and on
   * disk. Without receipts or purchase it uses the title's sample; a null edition is written into
   * the template as the text null.
   */
  private fun buildFileBaseName(): String {
    val edition =
        if (hasDownloadedTitle) resolveEdition()
        else AppPreferences.getCurrentDownloadEntity()?.title?.sample
    return "$productKeyName.$edition"
  }

    /**
     * Purchase is signalled by either a serial number or a voucher-based purchase flag in
     * preferences.
     */
    private val isPurchased: Boolean
        get() = (AppPreferences.getSerialNumberAvailable() || AppPreferences.getVoucherBasedPurchase())


  /**
   * Runs on GlobalScope, so the flow is not tied to any screen's lifecycle.
   */
  fun startTitleDownload() {
    GlobalScope.launch {
      // A failed product manifest download ends the whole flow; the manifest step broadcasts its
      // own status either way.
      val isManifestDownloaded = downloadTitleManifest()
      if (isManifestDownloaded) {
        // The manifest's listener (HomeActivity) puts the title it describes on the download entity.
        withTimeoutOrNull(5000) { while (AppPreferences.getCurrentDownloadEntity()?.title == null) delay(100) }
        // A download already running or pending under the stored id is left alone, so no second
        // copy is enqueued and this call starts no polling.
        if (getDownloadStatus() == DownloadManager.STATUS_RUNNING ||
            getDownloadStatus() == DownloadManager.STATUS_PENDING) {
          return@launch
        }
        // Only a newer server manifest, or no local manifest at all, starts the zip download.
        val update = isEditionUpdate()
        if (update) {
          startDownload()
          // Suspends here polling DownloadManager until the download finishes, fails or the query
          // throws.
          downloadTitleProgress()
        }
      }
    }
  }

  // The stored download entity is read anew each time: a change to it is kept by storing it again.
  private fun saveDownloadEntity(change: (DownloadEntity) -> Unit) {
    // When no entity is stored the change is dropped.
    AppPreferences.getCurrentDownloadEntity()?.let {
      change(it)
      AppPreferences.setCurrentDownloadEntity(it)
    }
  }

  /**
   * Enqueues the edition zip and stores the returned id on the download entity, which every status
   * and progress query filters by.
   */
  fun startDownload() {
      // Indices are flagged unavailable before the new content arrives.
      AppPreferences.setIndicesAvailable(false)
    val url =
        "http://download.example/download/ota/lonestar/" +
            productUuid +
            File.separator +
            buildFileBaseName() +
            ".zip"

    // Same name as in the URL, so the file lands at <external files dir>/<base>.zip, the path
    // checkZipAndPrepare, isZipComplete and extractTitleZip read.
    val zipFileName = buildFileBaseName() + ".zip"

    val uri = Uri.parse(url)
    val request = DownloadManager.Request(uri)
    // Wi-Fi, mobile, metered and roaming are all allowed, so the network type does not hold the
    // download back.
    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
    request.setAllowedOverMetered(true)
    request.setAllowedOverRoaming(true)

    // Charging and idle requirements exist only from API 24 (N), hence the version check.
    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
      request.setRequiresCharging(false)
      request.setRequiresDeviceIdle(false)
    }
    request.setTitle(StandaloneApplication.instance().getString(R.string.longName))
    request.setDestinationInExternalFilesDir(StandaloneApplication.instance(), null, zipFileName)
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)

    val id = downloadManager.enqueue(request)
      saveDownloadEntity { it.downloadId = id }
  }

  /**
   * Returns a DownloadManager STATUS_ value for the stored id, or -1 when the cursor is null or
   * has no row; with no entity the filter id is 0. Paused and failed reasons are only logged, so
   * callers see just the status.
   */
  fun getDownloadStatus(): Int {
    val downloadEntity: DownloadEntity? = AppPreferences.getCurrentDownloadEntity()
    val query = DownloadManager.Query()
    query.setFilterById(downloadEntity?.downloadId ?: 0L)
    val c = downloadManager.query(query)
    var downloadStatus = -1
    if (c != null) {
      if (c.moveToFirst()) {
        downloadStatus = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
        when (downloadStatus) {
          DownloadManager.STATUS_PAUSED -> {
            val pausedReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
            var statusText = ""
            statusText = when (pausedReason) {
              DownloadManager.PAUSED_QUEUED_FOR_WIFI -> "PAUSED_QUEUED_FOR_WIFI"
              DownloadManager.PAUSED_WAITING_FOR_NETWORK -> "PAUSED_WAITING_FOR_NETWORK"
              DownloadManager.PAUSED_WAITING_TO_RETRY -> "PAUSED_WAITING_TO_RETRY"
              DownloadManager.PAUSED_UNKNOWN -> "PAUSED_UNKNOWN"
              else -> ""
            }
            Log.d(tag, "pausedReason : $statusText")
          }
          DownloadManager.STATUS_FAILED -> {
            val failedReason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON))
            var failedText = ""
            failedText = when (failedReason) {
              DownloadManager.ERROR_HTTP_DATA_ERROR -> "ERROR_HTTP_DATA_ERROR"
              DownloadManager.ERROR_CANNOT_RESUME -> "ERROR_CANNOT_RESUME"
              DownloadManager.ERROR_DEVICE_NOT_FOUND -> "ERROR_DEVICE_NOT_FOUND"
              DownloadManager.ERROR_TOO_MANY_REDIRECTS -> "ERROR_TOO_MANY_REDIRECTS"
              DownloadManager.ERROR_UNHANDLED_HTTP_CODE -> "ERROR_UNHANDLED_HTTP_CODE"
              DownloadManager.ERROR_FILE_ALREADY_EXISTS -> "ERROR_FILE_ALREADY_EXISTS"
              DownloadManager.ERROR_INSUFFICIENT_SPACE -> "ERROR_INSUFFICIENT_SPACE"
              DownloadManager.ERROR_UNKNOWN -> "ERROR_UNKNOWN"
              DownloadManager.ERROR_FILE_ERROR -> "ERROR_FILE_ERROR"
              else -> ""
            }
            Log.d(tag, "failedReason : $failedText")
          }
        }
      }
      c.close()
    }
    return downloadStatus
  }

  /**
   * Both reads run on the IO dispatcher since the remote one does network I/O. Example: local 5
   * and remote 7 gives true, local 7 and remote 7 false; no local manifest gives true even if the
   * server is unreachable, while a failed remote read with a local version gives false.
   */
  private suspend fun isEditionUpdate(): Boolean {
    return withContext(Dispatchers.IO) {
      val localManifestVersion: Long? = readLocalManifestVersion()
      val remoteManifestVersion: Long? = fetchRemoteManifestVersion()
      localManifestVersion == null ||
          remoteManifestVersion != null && remoteManifestVersion > localManifestVersion
    }
  }

  /**
   * The server manifest body is read as a single number; a URL or network error, or text that is
   * not a Long after trimming, yields null.
   */
  private fun fetchRemoteManifestVersion(): Long? {
    val manifest = try {
      val url = URL("http://download.example/download/ota/lonestar/$productUuid${File.separator}${buildFileBaseName()}.manifest")
      url.readText(Charsets.UTF_8)
    } catch (e: MalformedURLException) {
      e.printStackTrace()
      ""
    } catch (e: IOException) {
      e.printStackTrace()
      ""
    }
    return if (manifest == "") null else manifest.trim().toLongOrNull()
  }

  /**
   * Reads the version from the edition manifest in the book path; no matching file, an IO error, a
   * blank file or a non-numeric body all give null.
   */
  private fun readLocalManifestVersion(): Long? {
    val bookPath = StoragePaths.getBookPath(StandaloneApplication.instance(), customerId, hasDownloadedTitle)
    var manifestFileName: String
    try {
      val edition = resolveEdition()
      // A null edition becomes an empty string, which every file name contains, so the first
      // .manifest file found is used.
      manifestFileName = findManifestFile(bookPath, edition ?: "") ?: return null
      val rawContent = FileHelper.readFile(StandaloneApplication.instance(), bookPath + File.separator + manifestFileName)
      // Newlines are removed so a body split over lines is joined into one number before parsing.
      val manifestContent = rawContent.replace("\n", "")
      Log.i(tag, "manifestContent :: $manifestContent")
      return if ("" != manifestContent.trim { it <= ' ' }) manifestContent.trim().toLong() else null
    } catch (e: IOException) {
      return null
    } catch (nfe: NumberFormatException) {
      Log.e(tag, "Exception :: $nfe")
    }
    return null
  }

  /**
   * Returns the name of the first plain file whose name contains both the edition and .manifest,
   * in listFiles order, which the platform does not sort.
   */
  private fun findManifestFile(bookPath: String, edition: String): String? {
    val bookDir = File(bookPath)
    if (!bookDir.exists() || !bookDir.isDirectory) return null
    val files = bookDir.listFiles() ?: return null
    for (file in files) {
      if (file.isFile && file.name.contains(edition) && file.name.contains(".manifest")) {
        return file.name
      }
    }
    return null
  }

  /**
   * Each override only broadcasts, so receivers can show paused or resumed state.
   */
  override fun onTimeout() {
    Log.d(tag, "downloadPaused()")
    val i = Intent()
    i.action = "com.telbeza.lonestar.action.PAUSED"
    StandaloneApplication.instance().sendBroadcast(i)
  }

  override fun onReset() {
    Log.d(tag, "downloadResumed()")
    val i = Intent()
    i.action = "com.telbeza.lonestar.action.RESUMED"
    StandaloneApplication.instance().sendBroadcast(i)
  }

  /**
   * Reached on a -1 progress and on a missing or incomplete zip; calls setExpired(false) before
   * broadcasting CANCELLED.
   */
  fun onDownloadCancelled() {
    Log.d(tag, "downloadCancelled")
    setExpired(false)
    val i = Intent()
    i.action = "com.telbeza.lonestar.action.CANCELLED"
    StandaloneApplication.instance().sendBroadcast(i)
  }

  /**
   * Runs when download progress reaches 100: it broadcasts DOWNLOADED, stores status 1 and, unless
   * DownloadManager still reports the download running, checks the zip and extracts or cancels.
   * While still running it only logs, and this call starts no extraction.
   */
  fun onExtractionCompleted() {
    Log.d(tag, "extractionCompleted()")

    val i = Intent()
    i.action = "com.telbeza.lonestar.action.DOWNLOADED"
    StandaloneApplication.instance().sendBroadcast(i)
    saveDownloadEntity { it.status = 1 }
    if (getDownloadStatus() != DownloadManager.STATUS_RUNNING) {
      if (checkZipAndPrepare()) extractTitle() else onDownloadCancelled()
    } else {
      Log.i(tag, "DownloadManager.STATUS_RUNNING")
    }
  }

  /**
   * Receives values from downloadTitleProgress: -1 cancels, other values are broadcast only when
   * they differ from the inherited progress field, updated after the broadcast. Example: 37, 37,
   * 38 sends two broadcasts; a repeated 100 is filtered, so onExtractionCompleted runs once per
   * change to 100.
   */
  fun updateDownloadProgress(progress: Int) {
    if (progress == -1) {
      onDownloadCancelled()
      return
    }

    if (this.progress != progress) {
      val i = Intent()
      i.putExtra("DOWNLOAD_PROGRESS", progress)
      i.action = "com.telbeza.lonestar.action.DOWNLOAD_PROGRESS"
      StandaloneApplication.instance().sendBroadcast(i)
        // Status 4 is stored on every changed value, including 100 just before
        // onExtractionCompleted stores status 1.
        saveDownloadEntity { it.status = 4 }
      Log.d(tag, "updateDownloadProgress() : $progress")
      this.progress = progress

      if (progress == 100) {
        onExtractionCompleted()
      }
    }
  }

  /**
   * Extraction and the edition manifest download run in sequence on GlobalScope; the manifest is
   * fetched only after a successful unzip.
   */
  fun extractTitle() {
    Log.d(tag, "extractTitle()")
    GlobalScope.launch {
      if (extractTitleZip()) downloadTitleEditionManifest()
    }
  }

  /**
   * Broadcasts ZIP_PROGRESS and stores status 3 first, then unzips into the book path and reports
   * through sendExtractStatus; returns the unzip result.
   */
  private suspend fun extractTitleZip(): Boolean {
    return withContext(Dispatchers.IO) {
      var extractStatus = true
      Log.d(tag, "extractTitleZip()")
      val i = Intent()
      i.putExtra(
        "EXTRACT_STATUS", "EXTRACT_STATUS_PROGRESS")
      i.action = "com.telbeza.lonestar.action.ZIP_PROGRESS"
      StandaloneApplication.instance().sendBroadcast(i)
      saveDownloadEntity { it.status = 3 }

      val zipFilePath =
        StandaloneApplication.instance().getExternalFilesDir(null)?.path +
          File.separator +
          buildFileBaseName() +
          ".zip"

        val extractDir: String = StoragePaths.getBookPath(StandaloneApplication.instance(), customerId, hasDownloadedTitle)
      // The folder for the current base name under the book path is cleared before unzipping, so
      // earlier files there do not mix with the new ones.
      FileHelper.clearDirectory(extractDir + File.separator + buildFileBaseName())

      try {
        extractStatus = ZipExtractor.unzip(StandaloneApplication.instance(), zipFilePath, extractDir)
        // The zip is deleted whenever unzip returns, whatever it returned; an exception leaves it
        // in place.
        FileHelper.deleteFile(zipFilePath)
      } catch (e: Exception) {
        extractStatus = false
        Log.e(tag, "extractTitle()" + e.message)
      }
      sendExtractStatus(extractStatus)
      extractStatus
    }
  }

  /**
   * Success stores status 5 and failure status 2, each with a matching EXTRACT_STATUS extra on the
   * same ZIP_PROGRESS action used for the progress broadcast.
   */
  fun sendExtractStatus(extractStatus: Boolean) {
    Log.d(tag, "extractComplete() : $extractStatus")

    val i = Intent()
    if (extractStatus) {
      i.putExtra(
          "EXTRACT_STATUS", "EXTRACT_STATUS_COMPLETE")
        saveDownloadEntity { it.status = 5 }
    } else {
      i.putExtra(
          "EXTRACT_STATUS", "EXTRACT_STATUS_FAILED")
      saveDownloadEntity { it.status = 2 }
    }
    i.action = "com.telbeza.lonestar.action.ZIP_PROGRESS"
    StandaloneApplication.instance().sendBroadcast(i)
  }

  /**
   * Saves the edition manifest to <book path>/<base>.manifest, the file readLocalManifestVersion
   * later finds, so its number becomes the local version compared with the server.
   */
  private suspend fun downloadTitleEditionManifest(): Boolean {
    return withContext(Dispatchers.IO) {
      var manifestStatus: Boolean
      val webURL =
          "http://download.example/download/ota/lonestar/" +
              productUuid +
              File.separator +
              buildFileBaseName() +
              ".manifest"

      val filePath: String =
          StoragePaths.getBookPath(StandaloneApplication.instance(), customerId, hasDownloadedTitle) +
              File.separator +
              buildFileBaseName() +
              ".manifest"
      manifestStatus = true
      try {
        val url = URL(webURL)
        val connection = url.openConnection()
        connection.connect()
        val inputStream = connection.getInputStream()
        val fileSize = connection.contentLength
        val file = File(filePath)
        // The old file is deleted and recreated, so append mode writes into an empty file.
        if (file.exists()) {
          file.delete()
        }

        file.createNewFile()

        val fos = FileOutputStream(filePath, true)
        val data = ByteArray(1024)

        var total = 0
        var count = 0
        var downloadP = 0
        // Reads until the Content-Length is reached or the stream ends; with no length header (-1)
        // only the end of stream stops it.
        while ((fileSize < 0 || total < fileSize) && count != -1) {
          count = inputStream.read(data)
          if (count > -1) {
            fos.write(data, 0, count)
            total += count
            val progressPercent = total * 100 / fileSize
            if (progressPercent > downloadP) {
              downloadP = progressPercent
            }
          }
        }

        fos.flush()
        fos.close()
        inputStream.close()
      } catch (e: Exception) {
        manifestStatus = false
        e.printStackTrace()
      }
      manifestStatus
    }
  }

  /**
   * Fetches the product-level <productKeyName>.manifest into the files root with the same read
   * loop, then broadcasts TITLEMANIFEST_DOWNLOAD with the result before returning it.
   */
  private suspend fun downloadTitleManifest(): Boolean {
    return withContext(Dispatchers.IO) {
      var manifestStatus = true
      val webURL =
          "http://download.example/download/ota/lonestar/" +
              productUuid +
              File.separator +
              productKeyName +
              ".manifest"

      val filePath: String =
        StoragePaths.getFilesRoot(StandaloneApplication.instance()) +
            File.separator +
            productKeyName +
            ".manifest"

      try {
        val url = URL(webURL)
        val connection = url.openConnection()
        connection.connect()
        val inputStream = connection.getInputStream()
        val fileSize = connection.contentLength
        val file = File(filePath)
        if (file.exists()) {
          file.delete()
        }
        file.createNewFile()
        val fos = FileOutputStream(filePath, true)

        val data = ByteArray(1024)

        var total = 0
        var count = 0
        var downloadP = 0
        while ((fileSize < 0 || total < fileSize) && count != -1) {
          count = inputStream.read(data)
          if (count > -1) {
            fos.write(data, 0, count)
            total += count
            val progressPercent = total * 100 / fileSize
            if (progressPercent > downloadP) {
              downloadP = progressPercent
            }
          }
        }

        fos.flush()
        fos.close()
        inputStream.close()
      } catch (e: Exception) {
        manifestStatus = false
        e.printStackTrace()
      } // Broadcast status of the manifest downloaded
      if (manifestStatus) {
        broadcastManifestStatus(true)
      } else {
        broadcastManifestStatus(false)
      }
      manifestStatus
    }
  }

  /**
   * Receivers get the result as a boolean MANIFEST_DOWNLOAD_STATUS extra.
   */
  fun broadcastManifestStatus(manifestDownloadStatus: Boolean) {
    Log.d(tag, "manifestDownloadStatus() : $manifestDownloadStatus")

    val i = Intent()
    i.putExtra("MANIFEST_DOWNLOAD_STATUS", manifestDownloadStatus)
    i.action = "com.telbeza.lonestar.action.TITLEMANIFEST_DOWNLOAD"
    StandaloneApplication.instance().sendBroadcast(i)
  }

  /**
   * Starts polling an already enqueued download on GlobalScope, without the manifest and version
   * checks of startTitleDownload.
   */
  fun setupProgress() {
    GlobalScope.launch {
      downloadTitleProgress()
    }
  }

  /**
   * Returns true, storing status 1, only when the zip exists at the DownloadManager destination
   * and isZipComplete agrees; otherwise stores status 2 and returns false.
   */
  fun checkZipAndPrepare(): Boolean {
    val downloadEntity: DownloadEntity? = AppPreferences.getCurrentDownloadEntity()
    val zippath =
      StandaloneApplication.instance().getExternalFilesDir(null)?.path +
        File.separator +
        buildFileBaseName() +
        ".zip"
    val fileExists = FileHelper.fileExists(zippath)
    if (fileExists) {
      if (isZipComplete()) {
        downloadEntity?.status = 1
          AppPreferences.setCurrentDownloadEntity(downloadEntity)
        return true
      }
        downloadEntity?.status = 2
        AppPreferences.setCurrentDownloadEntity(downloadEntity)
    } else {
        downloadEntity?.status = 2
    }
      AppPreferences.setCurrentDownloadEntity(downloadEntity)
    return false
  }

  /**
   * Compares sizes in whole kilobytes: the file's length against DownloadManager's total for the
   * stored id. Example: a 2,048,000-byte total is 2000 KB, so a 2,047,000-byte file (1999 KB)
   * fails and a full one passes. Any exception, such as an empty cursor, sets the file size to -1
   * so the check fails.
   */
  private fun isZipComplete(): Boolean {
    var extractStatus: Boolean
    val downloadEntity: DownloadEntity? = AppPreferences.getCurrentDownloadEntity()

    var zipFileSize: Int
    var zipActualSize = 0
    try {
      val zipFilePath =
          StandaloneApplication.instance().getExternalFilesDir(null)?.path +
              File.separator +
              buildFileBaseName() +
              ".zip"
      val file = File(zipFilePath)
      val query = DownloadManager.Query()
        query.setFilterById(downloadEntity?.downloadId ?: 0L)
      val cursor = downloadManager.query(query)
      cursor.moveToFirst()
      zipActualSize = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
      zipActualSize /= 1024
      zipFileSize = (file.length() / 1024).toString().toInt()
    } catch (e: Exception) {
      zipFileSize = -1
      e.printStackTrace()
    }
    extractStatus = zipFileSize >= zipActualSize
    return extractStatus
  }

  /**
   * Polls DownloadManager for the stored id and passes each result to updateDownloadProgress. The
   * loop ends on STATUS_FAILED or an exception (progress -1), or when downloaded bytes equal a
   * positive total (100).
   */
  private suspend fun downloadTitleProgress() {
    withContext(Dispatchers.IO) {
      val downloadEntity: DownloadEntity = AppPreferences.getCurrentDownloadEntity()
      val query = DownloadManager.Query()
        query.setFilterById(downloadEntity.downloadId)
      var progress = 0
      var isFinished = true
      var totalBytes = 0
      while (isFinished) {
        try {
          val cursor = downloadManager.query(query)
          if (cursor.moveToFirst()) {

            // The total is re-read until DownloadManager reports a positive size, then kept.
            if (totalBytes <= 0) {
              totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
            }

            val downloadedBytes =
                cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_FAILED) {
              progress = -1
              isFinished = false
            } else if (downloadedBytes == totalBytes && totalBytes > 0) {
              progress = 100
              isFinished = false
            } else {
              // Computed in Double before truncating; for example 512 of 2048 bytes gives 25.
              progress = (downloadedBytes * 100.0 / totalBytes).toInt()
            }
          }
          cursor.close()
        } catch (e: Exception) {
          progress = -1
          isFinished = false
          e.printStackTrace()
        }
        // Runs after every poll, including the final -1 or 100, which is what triggers
        // cancellation or extraction.
        updateDownloadProgress(progress)
      }
    }
  }

  companion object {}
}
