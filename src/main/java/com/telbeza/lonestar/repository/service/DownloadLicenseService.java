package com.telbeza.lonestar.repository.service;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.lonestar.service.security.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Download license agreement file from server in a separate thread and save it
 * in the application local storage
 */
public class DownloadLicenseService extends JobIntentService {

	@Override
	protected void onHandleWork(Intent intent) {
		
		String licenseAgreementServerPath = "https://cdn.provider.example/license_agreement/licenseagreement.htm";
		
		// The location must end with a separator, because fileName is appended directly to it.
		downloadFile(licenseAgreementServerPath, StoragePaths.getFilesRoot(getApplicationContext()) + File.separator, "lonestar_licenseagreement.htm");
	}
	
	/**
	 * Downloads the license agreement from server
	 * 
	 * @param filePath
	 * @param downloadLocation
	 * @param fileName
	 */
	private void downloadFile(String filePath, String downloadLocation, String fileName) {
		
		int count;
		
		try {
		
			URL url = new URL(filePath);
			URLConnection conexion = url.openConnection();
			conexion.connect();
	
			// Get the input stream
			InputStream input = conexion.getInputStream();
	
			int lenghtOfFile = conexion.getContentLength();
			
			// The old copy is deleted before the download succeeds. If the download fails after
			// this point, the previous file is gone and any partial file stays in place.
			File file = new File(downloadLocation+fileName);
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			
			// Append mode writes onto the empty file created just above.
			FileOutputStream output = new FileOutputStream(downloadLocation + fileName, true);
			byte data[] = new byte[1024];
			int total = 0;
			int progress = 0;
			
			// When the length is known, copying stops at that many bytes. At -1 (unknown), it
			// reads to end of stream. At 0, nothing is copied.
			while ((lenghtOfFile < 0 || total < lenghtOfFile) && ((count = input.read(data)) != -1)) {
				
				if (count > -1) {
					
					// Writing data to file
					output.write(data, 0, count);
					total += count;
					
					// Tracking the progress
					int progressValue = total * 100 / lenghtOfFile;
					if (progressValue > progress) {
						progress = progressValue;
					}
				}
			}
	
			// Flushing and closing streams
			output.flush();
			output.close();
			input.close();
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
}
