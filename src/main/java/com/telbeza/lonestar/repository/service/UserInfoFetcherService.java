/*
 * Fetches a user's profile as JSON from a remote endpoint during background work, saves it to a
 * file under the app's files root, copies selected fields onto the current user and broadcasts an
 * action when that succeeds. onHandleWork reads two intent extras and passes them to
 * fetchUserInfo, which runs downloadUserInfoFile and then updateUserFromJson. The two steps pass
 * results through the instance fields downloaded and filePath, so the download must finish before
 * the parse reads them. A failed download leaves downloaded false, which skips both the parse and
 * the broadcast. enqueueFetch is the entry point that schedules this work.
 */
package com.telbeza.lonestar.repository.service;

import android.content.Context;
import android.content.Intent;
import android.webkit.URLUtil;

import androidx.core.app.JobIntentService;

import com.telbeza.lonestar.callback.CurrentUserHolder;
import com.telbeza.lonestar.repository.models.User;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.SslCertificateHolder;
import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoFetcherService extends JobIntentService {
    /**
     * Reset to false at the start of each download and set to true only after the body is fully
     * written and both streams are closed; fetchUserInfo reads it to decide whether to parse.
     */
    private boolean downloaded = false;
    /**
     * Path of the file the latest download created; it is set before any body bytes are written,
     * so it can name a partial file when downloaded is false.
     */
    private String filePath;

    /**
     * POSTs a JSON body built from the email and id, then streams the response into
     * outputDirectory + fileName. An https URL gets an HttpsURLConnection using the app's SSL
     * socket factory, and any other URL gets a plain HttpURLConnection; the two branches are
     * otherwise the same. outputDirectory is concatenated directly, so it must end with a
     * separator. Any exception is printed and leaves downloaded false.
     */
    private void downloadUserInfoFile(
            String downloadURL,
            String outputDirectory,
            String fileName,
            String userEmail,
            String userId
    ) {

        InputStream inputStream = null;
        downloaded = false;
        try {
            URL userInfoURL = new URL(downloadURL);
            if (URLUtil.isHttpsUrl(downloadURL)) {
                HttpsURLConnection connection = (HttpsURLConnection) userInfoURL.openConnection();
                String requestBody = buildRequestBody(userEmail, userId);
                // The body is encoded before the headers are set so that Content-Length counts
                // UTF-8 bytes, not characters; for example, "é" is one char but two bytes.
                byte[] requestBodyBytes = requestBody.getBytes("utf-8");
                // Replaces the default socket factory for this connection only, using the SSL
                // context held by SslCertificateHolder.
                connection.setSSLSocketFactory(
                        SslCertificateHolder.getInstance(this).getSslContext().getSocketFactory()
                );
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(requestBodyBytes.length));
                // Only the connect timeout is set; reads use the connection's default timeout.
                connection.setConnectTimeout(30000);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBodyBytes);
                // getInputStream sends the request and waits for the reply; an error status of 400
                // or above makes it throw an IOException, which the catch below handles.
                inputStream = connection.getInputStream();
                // getContentLength is -1 when the server sends no length, and the loop condition
                // below allows for that.
                int unpackedSize = connection.getContentLength();
                File temp = new File(outputDirectory + fileName);
                // The existing file is deleted and recreated so that the append-mode stream below
                // starts from an empty file.
                if (temp.exists()) {
                    temp.delete();
                }
                temp.createNewFile();
                setFilePath(temp.getPath());
                FileOutputStream fos = new FileOutputStream(outputDirectory + fileName, true);
                byte chunkData[] = new byte[1024];
                int allReadBytes = 0;
                int readBytes = 0;
                int percentage = 0;
                // Progress is tracked but not reported
                while ((unpackedSize < 0 || allReadBytes < unpackedSize) && readBytes != -1) {
                    readBytes = inputStream.read(chunkData);
                    if (readBytes > -1) {
                        fos.write(chunkData, 0, readBytes);
                        allReadBytes += readBytes;
                        // For example, after 1024 of 2500 bytes, (1024*100)/2500 gives 40.
                        int currentPercentage = (allReadBytes * 100) / unpackedSize;
                        if (currentPercentage > percentage) {
                            percentage = currentPercentage;
                        }
                    }
                }
                fos.flush();
                fos.close();
            } else {
                // Plain-HTTP branch: the same request and write loop as above, with no custom
                // socket factory.
                HttpURLConnection connection = (HttpURLConnection) userInfoURL.openConnection();
                String requestBody = buildRequestBody(userEmail, userId);
                byte[] requestBodyBytes = requestBody.getBytes("utf-8");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json");
                connection.setRequestProperty("Content-Length", String.valueOf(requestBodyBytes.length));
                connection.setConnectTimeout(30000);
                connection.setDoOutput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(requestBodyBytes);
                inputStream = connection.getInputStream();
                int unpackedSize = connection.getContentLength();
                File temp = new File(outputDirectory + fileName);
                if (temp.exists()) {
                    temp.delete();
                }
                temp.createNewFile();
                setFilePath(temp.getPath());
                FileOutputStream fos = new FileOutputStream(outputDirectory + fileName, true);
                byte chunkData[] = new byte[1024];
                int allReadBytes = 0;
                int readBytes = 0;
                int percentage = 0;
                // Progress is tracked but not reported
                while ((unpackedSize < 0 || allReadBytes < unpackedSize) && readBytes != -1) {
                    readBytes = inputStream.read(chunkData);
                    if (readBytes > -1) {
                        fos.write(chunkData, 0, readBytes);
                        allReadBytes += readBytes;
                        int currentPercentage = (allReadBytes * 100) / unpackedSize;
                        if (currentPercentage > percentage) {
                            percentage = currentPercentage;
                        }
                    }
                }
                fos.flush();
                fos.close();
            }

            inputStream.close();
            // Reached only if no exception occurred in either branch.
            downloaded = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fetchUserInfo(String userEmail, String userId) {
        // The endpoint and the file name "modules.json" are fixed, and the separator is appended
        // because downloadUserInfoFile joins directory and name as plain strings.
        downloadUserInfoFile(
                "https://groupapi.publisher.example/api/publishedData",
                StoragePaths.getFilesRoot(getApplicationContext()) + File.separator,
                "modules.json",
                userEmail,
                userId
        );
        // The && short-circuits, so the saved file is parsed only after a successful download, and
        // the broadcast is sent only when the parse returns true.
        if (downloaded && updateUserFromJson(
                    filePath,
                    userId,
                    userEmail
            )) {
            broadcastUserInfoFetched();
        }
    }


    /**
     * Schedules the work with the fixed job id 1005; JobIntentService expects the same id for
     * every enqueue of the same class.
     */
    public static void enqueueFetch(Context context, Intent intent) {
        enqueueWork(
                context,
                UserInfoFetcherService.class,
                1005,
                intent
        );
    }

    /**
     * Builds the request JSON. The keys are constants and AppCode is always "SH"; with org.json,
     * putting a null value removes the key, so a null email or id leaves that key out of the body.
     */
    private String buildRequestBody(String userEmail, String userId) {
        JSONObject body = new JSONObject();
        try {
            body.put("EmailId", userEmail);
            body.put("CustomerId", userId);
            body.put("AppCode", "SH");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body.toString();
    }

    /**
     * Parses the saved file, sets the id and name, copies five known keys onto the current user
     * and stores it back. The userName parameter receives the email from fetchUserInfo. Returns
     * true only when reading, parsing and the copy all complete, and false on JSON or I/O errors.
     */
    private boolean updateUserFromJson(String userInfoFilePath, String userId, String userName) {
        try {
            JSONObject userInfoJSON = new JSONObject(FileHelper.readFile(getApplicationContext(), userInfoFilePath));
            User user = CurrentUserHolder.getCurrentUser(getApplicationContext());
            // An id of exactly "0" sets both id and name to "anonymous"; a null id falls to the
            // else branch and is stored as null.
            if (userId != null && userId.equals("0")) { // Guest user
                user.setUserId("anonymous");
                user.setUserName("anonymous");
            } else {
                user.setUserId(userId);
                user.setUserName(userName);
            }
            Iterator<String> keys = userInfoJSON.keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // isNull turns a JSON null into a Java null, so the setters receive null rather
                // than the JSONObject.NULL marker.
                Object value = userInfoJSON.isNull(key) ? null : userInfoJSON.get(key);
                // Unrecognised keys are skipped, and each recognised key sets one field, so the
                // order of keys in the file does not change the result.
                if (key.equals("FirstName")) {
                    user.setFirstName((String) value);
                }
                if (key.equals("LastName")) {
                    user.setLastName((String) value);
                }
                if (key.equals("Profession")) {
                    user.setProfession((String) value);
                }
                if (key.equals("Speciality")) {
                    user.setSpecialty((String) value);
                }
                if (key.equals("AccountCreatedOn")) {
                    user.setAccCreationDate((String) value);
                }
            }
            // Writes the updated user back so that other readers of CurrentUserHolder see the new
            // fields.
            CurrentUserHolder.setCurrentUser(user);
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends an implicit broadcast with no extras; receivers have to read the current user
     * themselves.
     */
    private void broadcastUserInfoFetched() {
        Intent intent = new Intent();
        intent.setAction("com.telbeza.lonestar.USER_INFO_FETCHED");
        sendBroadcast(intent);
    }

    private void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // The "user_name" extra is passed as the email argument and "user_id" as the id.
        fetchUserInfo(
                intent.getExtras().getString("user_name"),
                intent.getExtras().getString("user_id")
        );
    }
}
