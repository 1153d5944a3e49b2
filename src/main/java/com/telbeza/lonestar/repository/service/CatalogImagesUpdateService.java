/*
 * Keeps the locally stored catalog images in step with the server copy by comparing a timestamp
 * held in a manifest file. Each work item compares the timestamp in the local manifest with the
 * one read from the server. If the local one is missing or older, it downloads the manifest, then
 * the images zip, and extracts the zip into the catalog directory. downloadImagesZip stores the
 * directory and zip name in fields that unzipImages reads afterwards, so extraction must follow a
 * successful download. If the zip download or extraction fails, the local manifest is deleted, so
 * the next run sees no local timestamp and tries again.
 */
package com.telbeza.lonestar.repository.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.service.security.ZipExtractor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Service to update catalog images in background in a separate thread
 */
public class CatalogImagesUpdateService extends JobIntentService {

	@Override
	protected void onHandleWork(Intent intent) {
		
		updateIfNeeded();
	}
	
	/**
	 * Check for updated catalog images and update to the appropriate location
	 */
	private void updateIfNeeded() {		
		Long localTs = readLocalTimestamp();
		Long remoteTs = readRemoteTimestamp();
		// A missing or unreadable local timestamp forces an update; otherwise only a strictly
		// newer remote one does. For example, local 100 with remote 120 updates, while local 100
		// with remote 100 or null does nothing.
		if (localTs == null || (remoteTs != null && remoteTs > localTs)) {
			updateImages();
		}
	}

	private void updateImages() {
		downloadManifest();
		// Short-circuiting means unzipImages runs only after the zip was written, which it needs
		// because it reads imagesDir and zipFileName set by downloadImagesZip. The manifest is
		// downloaded first, so removing it on failure keeps a new timestamp from standing for
		// images that were not installed.
		if (!downloadImagesZip() || !unzipImages()) {
			FileHelper.deleteFile(StoragePaths.getCatalogPath(getApplicationContext()) + File.separator + "Lonestar_catalog_images.manifest");
		}
	}

	/**
	 * Download the manifest file for updating catalog images from the server.
	 */
	private void downloadManifest() {
		
		int count;
		
		String catalogImagesURL = "https://cdn.provider.example/images/catalog_images"
				+ File.separator + "Lonestar_catalog_images.manifest";
		
		try {
		
			URL url = new URL(catalogImagesURL);
			URLConnection conexion = url.openConnection();
			conexion.connect();
	
			// Get the input stream
			InputStream input = conexion.getInputStream();
	
			int lenghtOfFile = conexion.getContentLength();
			String catalogDirectory = StoragePaths.getCatalogPath(getApplicationContext());

			File catDirectory = new File(catalogDirectory);
			if (!catDirectory.exists()) {
				catDirectory.mkdir();
			}
			
			String mainfestFilePath = StoragePaths.getCatalogPath(getApplicationContext()) + File.separator + "Lonestar_catalog_images.manifest";
			File manifestFile = new File(mainfestFilePath);
			
			// The output stream below opens in append mode, so any older manifest is deleted and
			// recreated first to make the file hold only this download.
			if (manifestFile.exists()) {
				manifestFile.delete();
			}
			manifestFile.createNewFile();
			
			FileOutputStream output = new FileOutputStream(mainfestFilePath, true);
			byte data[] = new byte[1024];
			
			int total = 0;
			int progress = 0;
			
			// With a known length, reading stops once that many bytes have arrived. When the
			// server sends no length, getContentLength returns -1 and the loop reads until end of
			// stream.
			while ((lenghtOfFile < 0 || total < lenghtOfFile) && ((count = input.read(data)) != -1)) {
				
				if (count > -1) {
					
					// Writing data to manifest file path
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
	
	/**
	 * Downloads the images zip file from the server.
	 */
	private boolean downloadImagesZip() {
		
		int count;
		
		String zipUrl = "https://cdn.provider.example/images/catalog_images"
				+ File.separator + "Lonestar_catalog_images.zip";
		
		try {
		
			URL url = new URL(zipUrl);
			URLConnection conexion = url.openConnection();
			conexion.connect();
	
			// Get the input stream
			InputStream input = conexion.getInputStream();
	
			int lenghtOfFile = conexion.getContentLength();
			// These fields are set only here and are read later by unzipImages.
			imagesDir = StoragePaths.getCatalogPath(getApplicationContext());
			zipFileName = "Lonestar_catalog_images.zip";
			
			String catalogImageFilePath  = imagesDir + File.separator + zipFileName;
			File catalogZipFile = new File(catalogImageFilePath);
			if (catalogZipFile.exists()) {
				catalogZipFile.delete();
			}
			catalogZipFile.createNewFile();
			
			FileOutputStream output = new FileOutputStream(catalogImageFilePath, true);
			byte data[] = new byte[1024];
			int total = 0;
			int progress = 0;
			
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
			// True means the whole body was copied. Any exception, such as a failed connection,
			// leads to false and makes updateImages delete the manifest.
			return true;
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Start the catalog images update service
	 * 
	 * @param context
	 * @param data
	 */
	public static void startImagesUpdate(Context context, Intent data) {
		
		// Start the service
		enqueueWork(context, CatalogImagesUpdateService.class, 1001, data);
	}
	
	/**
	 * Store path
	 */
	private String imagesDir;
	
	/**
	 * Name of the zip file
	 */
	private String zipFileName;
	
	/**
	 * Unzip the catalog images zipped file into the images local path
	 */
	private boolean unzipImages() {	
		boolean unzipped = false;
		try {
			// The zip is removed after extraction returns, whatever result it reported. An
			// exception from extraction skips that removal and leaves the result false.
			unzipped = ZipExtractor.unzip(this, imagesDir + File.separator + zipFileName, imagesDir);
			FileHelper.deleteFile(imagesDir + File.separator + zipFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return unzipped;
	}

	private Long readLocalTimestamp() {
		String catalogFilesRoot = StoragePaths.getCatalogPath(getApplicationContext());
		try {
			String timestampStr = FileHelper.readFile(getApplicationContext(), catalogFilesRoot + File.separator + "Lonestar_catalog_images.manifest");
			// Newlines are removed and surrounding spaces trimmed, so a manifest holding 1700
			// followed by a newline reads as 1700. An empty file, a read failure or non-numeric
			// text yields null, which updateIfNeeded treats as needing an update.
			timestampStr = timestampStr.replace("\n", "");
			if ("".equals(timestampStr))
				return null;
			return Long.valueOf(timestampStr.trim());
		} catch (IOException | NumberFormatException e) {}
		return null;
	}

	private Long readRemoteTimestamp() {
		StringBuilder timestamp = new StringBuilder();
		try {
			URL manifestFileUrl = new URL("https://cdn.provider.example/images/catalog_images"
					+ File.separator + "Lonestar_catalog_images.manifest");
	        BufferedReader in = new BufferedReader(new InputStreamReader(manifestFileUrl.openStream()));
	        String inputLine;
	        while ((inputLine = in.readLine()) != null)
	        	timestamp.append(inputLine);
	        in.close();
	    } catch (MalformedURLException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
		if (timestamp.toString().equals("")) {			
			return null;
		} else {
			try {
				return Long.valueOf(timestamp.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

}
