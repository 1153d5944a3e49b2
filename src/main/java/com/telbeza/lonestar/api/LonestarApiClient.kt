/*
 * Builds JSON request bodies for login, password reset and receipt upload, sends them through
 * Retrofit and reports results to lambdas the caller passes in. Each public method builds a new
 * Retrofit instance with a Gson converter, creates the LonestarApi service and fills the body with
 * one of the private builders. It then enqueues the call with one of the nested Callback classes,
 * which turns the response into a success or failure call. The class keeps no fields of its own,
 * so the only shared state is the lazily created singleton.
 */
package com.telbeza.lonestar.api

import android.content.Context
import android.util.Base64
import com.android.billingclient.api.Purchase
import com.google.gson.Gson
import com.telbeza.Lonestar.hlthassm.R
import com.telbeza.lonestar.StandaloneApplication
import com.telbeza.lonestar.billing.BillingModel
import com.telbeza.lonestar.helpers.AppPreferences
import com.telbeza.lonestar.helpers.AppUtils
import com.telbeza.lonestar.models.LoginApiResponse
import com.telbeza.lonestar.models.ReceiptApiResponse
import com.telbeza.lonestar.models.ResetPasswordApiResponse
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets

/*
* API methods that has no dependency over Activity
* */

class LonestarApiClient {

    /**
     * Holds the single shared instance; `lazy` with its default mode is synchronized, so
     * concurrent first calls to getInstance still create only one client.
     */
    companion object {
        private val instanceLazy: Lazy<LonestarApiClient> = lazy { LonestarApiClient() }
        @JvmStatic
        fun getInstance() = instanceLazy.value
    }

    /**
     * The key case differs ("Email" but "password"), and both keys are sent exactly as written.
     */
    private fun createLoginBody(email: String, password: String): RequestBody {
        val jsonObject = JSONObject()
        jsonObject.put("Email", email)
        jsonObject.put("password", password)
        return jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Returns null when a JSONException or UnsupportedEncodingException is thrown. In that case
     * submitReceipt enqueues nothing and neither of its callbacks fires.
     */
    private fun createReceiptBody(purchase: Purchase, billingModel: BillingModel): RequestBody? {
        val receiptData: String
        var requestBody: RequestBody? = null
        try {
            val receiptRawData = purchase.originalJson
            // Base64.DEFAULT breaks lines every 76 characters and adds a trailing newline. For
            // example, a 100-byte purchase JSON becomes 136 characters, split into lines of 76 and
            // 60, so ReceiptData contains newline characters.
            val encodedStringBytes = Base64.encodeToString(receiptRawData.toByteArray(charset("utf-8")), Base64.DEFAULT)
            receiptData = encodedStringBytes
            val jsonObject = JSONObject()
            jsonObject.put("DeviceCode", billingModel.accountId)
            jsonObject.put("ReceiptData", receiptData)
            jsonObject.put("OS", "and")
            jsonObject.put("IsProduction", "true")
            jsonObject.put("CustomerID", billingModel.profileId)
            // Custom properties are added after the fixed keys, and JSONObject.put replaces
            // existing values. A property named "OS" or "DeviceCode" therefore overwrites the
            // value set above.
            if (billingModel.customProperties.isNotEmpty()) {
                for ((key, value) in billingModel.customProperties) {
                    jsonObject.put(key, value)
                }
            }

            requestBody = jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())

        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
        return requestBody
    }


    /**
     * Takes the device code from the Android ID, the customer ID from preferences and the product
     * key from resources. Unlike createReceiptBody it has no try/catch, so any exception reaches
     * the caller of sendProductReceipt.
     */
    private fun createProductReceiptBody(context: Context, receiptData: String): RequestBody {

        val productKey = context.resources.getString(R.string.product_key_name)
        val deviceCode = AppUtils.getAndroidId(context)
        val customerId = AppPreferences.getSkyscapeCustomerId()

        val encodedStringBytes = Base64.encodeToString(
            receiptData.toByteArray(StandardCharsets.UTF_8),
            Base64.DEFAULT
        )

        val jsonObject = JSONObject()
        jsonObject.put("DeviceCode", deviceCode)
        jsonObject.put("ProductKey", productKey)
        jsonObject.put("ReceiptData", encodedStringBytes)
        jsonObject.put("OS", "and")
        jsonObject.put("IsProduction", "true")
        jsonObject.put("CustomerID", customerId)

        return  jsonObject.toString().toRequestBody(
            "application/json; charset=utf-8".toMediaTypeOrNull()
        )
    }

    /**
     * Sends the email with a fixed appcode of "LS".
     */
    private fun createResetPasswordBody(email: String):RequestBody{
        val jsonObject = JSONObject()
        jsonObject.put("Email", email)
        jsonObject.put("appcode", "LS")
        return jsonObject.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    /**
     * Builds a new Retrofit instance on every call. The failure text is read from resources at
     * call time and passed to LoginCallback.
     */
    fun login(
        email: String, password: String, onSuccessCallBack: (LoginApiResponse) -> Unit,
        onFailureCallBack: (String) -> Unit
    ) {

        // The main executor makes Retrofit run both callbacks on the main thread, so callers can
        // update UI directly.
        Retrofit.Builder()
            .baseUrl("https://login.vendor.example/api/login/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(StandaloneApplication.getAppContext()))
            .build().create(LonestarApi::class.java).login(createLoginBody(email, password))
            .enqueue(
                LoginCallback(
                    onSuccessCallBack, onFailureCallBack,
                    StandaloneApplication.getAppContext().resources.getString(R.string.default_login_failure_msg)
                )
            )
    }

    /**
     * The resources message is the fallback that ReceiptVerifyCallback uses when the server gives
     * no readable error message.
     */
    fun submitReceipt(
        purchase: Purchase, billingModel: BillingModel,
        onSuccessCallBack: (ReceiptApiResponse) -> Unit, onFailureCallBack: (String) -> Unit
    ) {
        val api =
            Retrofit.Builder()
                .baseUrl("https://receipts.vendor.example/api/receipt/")
                .callbackExecutor { android.os.Handler(android.os.Looper.getMainLooper()).post(it) }
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(LonestarApi::class.java)
        createReceiptBody(purchase, billingModel)?.let {
            api.postReceipt(it).enqueue(
                ReceiptVerifyCallback(
                    StandaloneApplication.getAppContext().resources.getString(R.string.msg_receipt_verify_err),
                    api, it, onSuccessCallBack, onFailureCallBack
                )
            )
        }

    }

    /**
     * Follows the same pattern as login: a fresh client, the main-thread executor and one fixed
     * failure message.
     */
    fun resetPassword(
        email: String, onSuccessCallBack: (ResetPasswordApiResponse) -> Unit,
        onFailureCallBack: (String) -> Unit
    ) {

        Retrofit.Builder()
            .baseUrl("https://api.vendor.example/api/resetpasswordlink/")
            .addConverterFactory(GsonConverterFactory.create())
            .callbackExecutor(androidx.core.content.ContextCompat.getMainExecutor(StandaloneApplication.getAppContext()))
            .build().create(LonestarApi::class.java).resetPassword(createResetPasswordBody(email))
            .enqueue(
                ResetPasswordCallback(
                    onSuccessCallBack, onFailureCallBack,
                    StandaloneApplication.getAppContext().resources.getString(R.string.reset_password_message)
                )
            )
    }

    /**
     * Sets no callback executor, so Retrofit's platform default applies. There is only one
     * callback, and it never fires when the request fails at transport level.
     */
    fun sendProductReceipt(context: Context, receiptData: String, onCallBack: (ReceiptApiResponse) -> Unit) {
        val api =
            Retrofit.Builder()
                .baseUrl("https://receipts.vendor.example/api/receipt/")
                .addConverterFactory(GsonConverterFactory.create()).build()
                .create(LonestarApi::class.java)

        api.putReceipt(createProductReceiptBody(context, receiptData))
            .enqueue(ProductReceiptCallback(onCallBack))
    }

    /**
     * Reports success only for a 2xx status with a non-null body. HTTP errors, empty bodies and
     * transport failures all produce the same failureMessage, and the Throwable and error body are
     * dropped.
     */
    class LoginCallback(
        private val onSuccessCallBack: (LoginApiResponse) -> Unit,
        private val onFailureCallBack: (String) -> Unit,
        private val failureMessage: String
    ) : Callback<LoginApiResponse> {
        override fun onResponse(call: Call<LoginApiResponse>, apiResponse: Response<LoginApiResponse>) {
            val response = apiResponse.body()
            if (apiResponse.isSuccessful && response != null) {
                onSuccessCallBack(response)
            } else {
                onFailureCallBack(failureMessage)
            }
        }

        override fun onFailure(call: Call<LoginApiResponse>, t: Throwable) {
            onFailureCallBack(failureMessage)
        }
    }

    /**
     * Maps results exactly as LoginCallback does: success needs both isSuccessful and a body, and
     * every other case yields failureMessage.
     */
    class ResetPasswordCallback(
        private val onSuccessCallBack: (ResetPasswordApiResponse) -> Unit,
        private val onFailureCallBack: (String) -> Unit,
        private val failureMessage: String
    ) : Callback<ResetPasswordApiResponse> {
        override fun onResponse(call: Call<ResetPasswordApiResponse>, apiResponse: Response<ResetPasswordApiResponse>) {
            val response = apiResponse.body()
            if (apiResponse.isSuccessful && response != null) {
                onSuccessCallBack(response)
            } else {
                onFailureCallBack(failureMessage)
            }
        }

        override fun onFailure(call: Call<ResetPasswordApiResponse>, t: Throwable) {
            onFailureCallBack(failureMessage)
        }
    }

    class ReceiptVerifyCallback(
        private val message: String, private val api: LonestarApi, private val requestBody: RequestBody,
        private val onSuccessCallBack: (ReceiptApiResponse) -> Unit, private val onFailureCallBack: (String) -> Unit
    ) :
        Callback<ReceiptApiResponse> {
        /**
         * Prefers the server's own error text over the generic message when the error body can be
         * parsed.
         */
        override fun onResponse(call: Call<ReceiptApiResponse>, apiResponse: Response<ReceiptApiResponse>) {
            val body = apiResponse.body()
            if (apiResponse.isSuccessful && body != null) {
                onSuccessCallBack(body)
            } else {
                // The early return stops the generic message from also being sent. Any parse or
                // read exception is caught and falls through to the fallback. If the parsed object
                // has a null message, the string template passes the text "null".
                apiResponse.errorBody()?.let {
                    try {
                        // `string()` consumes the error body stream, so the body can be read only
                        // once per response.
                        val jsonObject = JSONObject(apiResponse.errorBody()?.string()!!)
                        onFailureCallBack("${Gson().fromJson(jsonObject.toString(), ReceiptApiResponse::class.java).message}")
                        return
                    } catch (e: Exception) {

                    }
                }
                onFailureCallBack(message)
            }
        }

        override fun onFailure(call: Call<ReceiptApiResponse>, t: Throwable) {
            onFailureCallBack(message)
        }
    }

    class ProductReceiptCallback(
        private val onCallBack: (ReceiptApiResponse) -> Unit
    ) : Callback<ReceiptApiResponse> {
        /**
         * Passes any non-null body through, whatever the status code, so callers must check the
         * response fields themselves.
         */
        override fun onResponse(call: Call<ReceiptApiResponse>, apiResponse: Response<ReceiptApiResponse>) {
            val body = apiResponse.body()
            if (body != null) {
                onCallBack(body)
            } else {
                try {
                    // Parses the error body into a ReceiptApiResponse and hands it to the same
                    // callback as a success, so error and success results arrive in the same
                    // shape. If there is no error body or parsing throws, no callback fires.
                    if (apiResponse.errorBody() != null && apiResponse.errorBody().toString() != null) {
                        val jsonObject = JSONObject(apiResponse.errorBody()?.string()!!)
                        val errorResponse = Gson().fromJson(jsonObject.toString(), ReceiptApiResponse::class.java)
                        onCallBack(errorResponse)
                    }
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Transport failures are ignored here, so the caller of sendProductReceipt receives no
         * callback at all.
         */
        override fun onFailure(call: Call<ReceiptApiResponse>, t: Throwable) {
        }
    }
}
