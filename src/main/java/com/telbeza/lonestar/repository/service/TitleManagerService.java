/*
 * Serves locally stored book data to bound clients through a binder that implements
 * TitleService.Stub. Receipt, verification, catalog and manifest queries read JSON files under the
 * app's files root, and the write methods store receipt and verification text. Content queries
 * (index, URLs, topics, covers, search) all go through getOrCreateEdition, which lazily builds one
 * TitleDataSource per customerId+bookId+hasAccess key and caches it under a lock. The cache lives
 * in the outer service, so every binder shares it, and onDestroy empties it. The file-based
 * methods catch their own exceptions and answer null, false or a partial result instead of
 * throwing.
 */
package com.telbeza.lonestar.repository.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.telbeza.lonestar.callback.TitleService;
import com.telbeza.lonestar.ipc.content.TitleDataSource;
import com.telbeza.lonestar.service.security.Checks;
import com.telbeza.lonestar.service.security.FileHelper;
import com.telbeza.lonestar.service.security.StoragePaths;
import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.Edition;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.InAppProduct;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Product;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TitleManagerService extends Service {
	/**
	 * Keyed by the plain concatenation customerId + bookId + hasAccess, e.g. "c1" + "b2" + true
	 * gives "c1b2true". Entries are added only in getOrCreateEdition and dropped all at once in
	 * onDestroy.
	 */
	private final Map<String, TitleDataSource> editionCache = new ConcurrentHashMap<>();

	/**
	 * Makes the containsKey/get/put sequence in getOrCreateEdition atomic. The ConcurrentHashMap
	 * protects single calls only, so without this two binder threads could both build a data
	 * source for the same key.
	 */
	private final Object lock = new Object();

	@Override
	public IBinder onBind(final Intent intent) {
		// A new binder is created per bind, but it holds no state of its own, so all binders share
		// the outer editionCache.
		return new TitleBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("Service", "onCreate()");
	}

	@Override
	public void onDestroy() {
		// Cached data sources are discarded here; if the service is created and bound again, they
		// are rebuilt lazily on first use.
		editionCache.clear();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);
		// START_NOT_STICKY: if the system kills the service, it is not recreated unless new start
		// intents are pending. Clients reach it by binding.
		return START_NOT_STICKY;
	}

	/**
	 * Its methods run on binder threads. The only shared mutable state they touch, editionCache,
	 * is reached through getOrCreateEdition and its lock.
	 */
	public class TitleBinder extends TitleService.Stub {

		@Override
		public boolean isAvailable(final String bookId,
											 final String editionId,
											 final boolean hasAccess) {
			// Availability rests only on meta/indexlist.json existing inside the editionId folder
			// under the book path. The file's content is not read or parsed.
			String	indexlist	=	StoragePaths.getBookPath(getApplicationContext(), bookId,
						hasAccess)+File.separator+editionId+File.separator+"meta"+File.separator+"indexlist.json";
			try {
				File file = new File(indexlist);

				if(file.exists())
					return  true;
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return false;
		}

		@Override
		public boolean isDownloaded(final String bookId) {
			String	receipt	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"Receipts";
			try {
				File directory = new File(receipt);
				if(directory.exists()&&directory.isDirectory())
				{
					// listFiles returns null on an I/O error, so both null and an empty array mean
					// no receipt.
					File[] arr = directory.listFiles();
					if(arr!=null && arr.length>0)	{
						String b[]=readVerificationResponse(bookId);
						// When a receipt exists but there is no readable verification response,
						// the book counts as downloaded.
						if(b == null){
							return true;
						}
						// With a verification response present, only code "0" or "2" (any case) is
						// accepted. Any other code falls through to false.
						if((b[2].equalsIgnoreCase("0")||b[2].equalsIgnoreCase("2")))
						{
							return true;
						}
					}
				}

			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return false;
		}

		/**
		 * Returns {status, message, code} from VerificationResponse.txt parsed as JSON. It returns
		 * null when the file is missing, and also when reading, parsing or any getString fails
		 * (e.g. no "code" key), because the catch is empty.
		 */
		public String[]	readVerificationResponse(String bookId)
		{
			String	directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"verification";

			String	fileName	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"verification"+File.separator+"VerificationResponse.txt";

			try {

				File fileCheck = new File(fileName);

				File directoryCheck = new File(directory);

				String	temp[]=null;
				if(fileCheck.exists())
				{
					JSONObject jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), fileName));
					temp=new String[3];

					temp[0]=	jsonObject.getString("status");

					temp[1]=	jsonObject.getString("message");

					temp[2]=	jsonObject.getString("code");

				}
				else
					return null;
				return temp;
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		public boolean isReady() {
			String catalogPath = StoragePaths.getCatalogPath(getApplicationContext())+File.separator+
					"Lonestar_catalog_images";

			try {
				File fileCheckCat = new File(catalogPath);
				if (fileCheckCat.exists())
					return true;
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return false;
		}

		@Override
		public void removeItem(String bookId, String contents) {
			String	fileName=null;
			String	directory=null;
			String	verFile=null;

			verFile	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId+File.separator+"verification"+File.separator+"VerificationResponse.txt";

			directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId;

			fileName	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId+File.separator+"verification";

			try {


				// The book folder is made before its verification subfolder because mkdir creates
				// a single level; the files root itself must already exist.
				File	directoryFile	=	new File(directory);
				if(!directoryFile.exists())
					directoryFile.mkdir();
				File	fileDir	=	new File(fileName);
				if(!fileDir.exists())
				 fileDir.mkdir();

				File	dataFile	=	new File(verFile);
				// The old file is deleted first, so the written file holds only the new contents.
				if(dataFile.exists())
					dataFile.delete();

				FileWriter fileWriter = new FileWriter(verFile);
				fileWriter.write(contents);
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				Log.e("TAG", "Error in Writing: " + e.getLocalizedMessage());
			}
		}

		@Override
		public void storeSetting(String bookId, String contents, String purchaseToken) {
			String	fileName=null;
			String	directory=null;
			String	dirReceipt=null;

			fileName	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId+File.separator+"Receipts"+File.separator+purchaseToken+".txt";

			directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId;

			dirReceipt	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId+File.separator+"Receipts";

			try {


				// Parent before child, since mkdir is not recursive.
				File	directoryFile	=	new File(directory);
				if(!directoryFile.exists())
					directoryFile.mkdir();
				File	fileDir	=	new File(dirReceipt);
				if(!fileDir.exists())
					fileDir.mkdir();

				File	dataFile	=	new File(fileName);
				if(dataFile.exists())
					dataFile.delete();

				FileWriter fileWriter = new FileWriter(fileName);
				fileWriter.write(contents);
				fileWriter.flush();
				fileWriter.close();
			} catch (IOException e) {
				Log.e("TAG", "Error in Writing: " + e.getLocalizedMessage());
			}
		}

		@Override
		public String[] listFiles(String titleId) {
			String folder = StoragePaths.getFilesRoot(getApplicationContext())+File.separator+titleId
					+File.separator+"Receipts";

			try {
				File directory = new File(folder);

				if(directory.exists()&&directory.isDirectory())
				{
					File[] arr = directory.listFiles();

					JSONObject jsonObject = null;
					String[] ret = new String[2];
					String orderid = null;
					String timestamp = null;
					if(arr!=null && arr.length>0)	{
						// Later receipts overwrite the values of earlier ones, so the result
						// depends on listing order, which File.listFiles does not guarantee.
						for (File file : arr) {

							jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), file.getAbsolutePath()));
							
							if (jsonObject.has("orderId")&&jsonObject.has("purchaseTime")) {
								orderid = jsonObject.getString("orderId");
								timestamp = jsonObject.getString("purchaseTime");
							}
						}
					}
					ret[0] = orderid;
					ret[1] = timestamp;
					return ret;
				}

			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		public List<String> getTitles(String bookId) {
			String	receipt	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"Receipts";
			List<String> titleList = new ArrayList<>();
			JSONObject jsonObject = null;
			try {
				File directory = new File(receipt);
				if(directory.exists()&&directory.isDirectory())
				{
					File[] arr = directory.listFiles();
					if(arr!=null && arr.length>0)	{
						for (File file : arr) {
							jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), file.getAbsolutePath()));
							titleList.add(jsonObject.getString("productId"));
						}
					}
				}
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return titleList;
		}

		@Override
		public String[] getFileNames(String bookId) {
			String	directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"Receipts";
			JSONObject jsonObject = null;
			String[] temp = new String[3];
			String	getkey=null;
			String	getedition=null;
			String	getStatus=null;

			try {
				File fileCheck = new File(directory);

				if(fileCheck.exists()&&fileCheck.isDirectory())
				{
					File[] arr = fileCheck.listFiles();

					if(arr!=null && arr.length>0)	{

						for (File file : arr) {
							jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), file.getAbsolutePath()));
							getkey=	jsonObject.getString("productId");
							// The edition is the text after the last dot, e.g. "a.b.ed16a" gives
							// "ed16a", then normalized to "ed16". With no dot, lastIndexOf returns
							// -1, so the whole productId is kept.
							getedition = getkey.substring(getkey.lastIndexOf(".") + 1);
							if (getedition.equals("ed16a"))
								getedition = "ed16";
							if (getedition.equals("ed20a"))
								getedition = "ed20";
							getStatus=jsonObject.getString("purchaseState");
						}
					}
					temp[0] = getkey;
					temp[1] = getedition;
					temp[2] = getStatus;
					return temp;
				}
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return null;
		}

		@Override
		public String	getKey(String bookId)
		{
			String	directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"Receipts";
			JSONObject jsonObject = null;

			try {
				File fileCheck = new File(directory);

				if(fileCheck.exists()&&fileCheck.isDirectory())
				{
					File[] arr = fileCheck.listFiles();

					if(arr!=null && arr.length>0)	{
						for (File file : arr) {
							jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), file.getAbsolutePath()));
						}
					}
					// If the folder exists but is empty, jsonObject is still null here. The
					// resulting NullPointerException is caught below, so the method returns null.
					return jsonObject.toString();
				}
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return null;
	  }

	  @Override
	  public String	getLocation(String bookId)
		 {
			String	directory	=	StoragePaths.getFilesRoot(getApplicationContext())+File.separator+bookId
					+File.separator+"Receipts";
			JSONObject jsonObject = null;
			String	getkey=null;
			String	getedition=null;
			try {
				File fileCheck = new File(directory);

				if(fileCheck.exists()&&fileCheck.isDirectory())
				{
					File[] arr = fileCheck.listFiles();

					if(arr!=null && arr.length>0)	{
						for (File file : arr) {
							jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), file.getAbsolutePath()));
							getkey=	jsonObject.getString("productId");
							getedition = getkey.substring(getkey.lastIndexOf(".") + 1);
							if (getedition.equals("ed16a"))
								getedition = "ed16";
							if (getedition.equals("ed20a"))
								getedition = "ed20";
						}

					}
					return getedition;
				}
			} catch (Exception e) {
				Log.e("TAG", "Error in reading: "+e.getLocalizedMessage());
			}
			return null;
		 }

		@Override
		public void	deleteTitle(String bookId) {
			String	directory	=	StoragePaths.getFilesRoot(getApplicationContext()) + File.separator
					+ bookId;

			try {

				File dirCheck = new File(directory);

				if(dirCheck.exists())
					FileHelper.delete(dirCheck);
			} catch (Exception e) {
			}
		}

		@Override
		public void reset() {
			String directory = StoragePaths.getFilesRoot(getApplicationContext()) + File.separator
					+ "sample";
			try {
				File dirCheck = new File(directory);
				if(dirCheck.exists())
					FileHelper.delete(dirCheck);
			} catch (Exception e) {
			}
		}

		@Override
		public void updateTitle(final String bookId,
										  final String editionId,
										  final boolean hasAccess) {
			final String path = StoragePaths.getBookPath(getApplicationContext(), bookId, hasAccess);
			try {
				File dirCheck = new File(path);

				if(dirCheck.isDirectory()){
					File dir = dirCheck;
					dir.renameTo(new File(dir.getParent() + File.separator + editionId));
				}
			} catch (Exception e) {
			}
		}

		@Override
		public Catalog getCatalog() {
			String catalogPath = StoragePaths.getCatalogPath(getApplicationContext());
			String catalogFilePath = catalogPath+File.separator+"catalog.json";
			List<Product>	productList = new ArrayList<>();
			Catalog catalog = null;

			try {
				JSONObject jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), catalogFilePath));
				catalog = new Catalog();

				if(jsonObject.has("data")){
					// "data" is read with getString and parsed again. Android's getString turns a
					// nested array into its JSON text, so this handles either a real array or a
					// string holding array text.
					JSONArray data = new JSONArray(jsonObject.getString("data"));
					for(int i=0;i<data.length();i++){

						// An element that is not an object throws ClassCastException. The generic
						// catch then returns the already-created catalog with no products set.
						JSONObject jsonObject1 = (JSONObject)data.get(i);
						Product	product	=	new Product();

						if(jsonObject1.has("Product_Key"))
							product.setProductKey(jsonObject1.getString("Product_Key"));

						if(jsonObject1.has("Product_Name"))
							product.setProductName(jsonObject1.getString("Product_Name"));

						if(jsonObject1.has("Product_SKU"))
							product.setSKU(jsonObject1.getString("Product_SKU"));

						if(jsonObject1.has("PlayStore_Price"))
							product.setPrice(jsonObject1.getString("PlayStore_Price"));

						if(jsonObject1.has("Image_Path"))
							product.setImagePath(jsonObject1.getString("Image_Path"));

						if(jsonObject1.has("PlayStore_URL"))
							product.setPlayStoreURL(jsonObject1.getString("PlayStore_URL"));

						// On Android, getString of a JSON null returns the text "null". These
						// checks therefore skip both JSON null and a literal "null", while
						// unchecked fields such as Product_Name would receive "null".
						if(jsonObject1.has("Category")&&!jsonObject1.getString("Category").equals("null"))
							product.setCategory(jsonObject1.getString("Category"));

						if(jsonObject1.has("MetaData")&&!jsonObject1.getString("MetaData").equals("null"))
							product.setMetadata(jsonObject1.getString("MetaData"));

						if(jsonObject1.has("CreatedDateTime"))
							product.setCreatedDateTime(jsonObject1.getString("CreatedDateTime"));

						if(jsonObject1.has("UpdatedDateTime"))
							product.setUpdatedDateTime(jsonObject1.getString("UpdatedDateTime"));

						// getLong throws on a non-numeric value, which aborts the whole parse and
						// leaves the products unset.
						if(jsonObject1.has("AddedBy"))
							product.setAddedBy(jsonObject1.getLong("AddedBy"));

						if(jsonObject1.has("UpdatedBy"))
							product.setUpdatedBy(jsonObject1.getLong("UpdatedBy"));

						if(jsonObject1.has("EmailId")&&!jsonObject1.getString("EmailId").equals("null"))
							product.setEmailId(jsonObject1.getString("EmailId"));
						if(jsonObject1.has("FullDescription"))
							product.setFullDescription(jsonObject1.getString("FullDescription"));

						if(jsonObject1.has("ShortDescription"))
							product.setShortDescription(jsonObject1.getString("ShortDescription"));

						if(jsonObject1.has("PublisherName"))
							product.setPublisherName(jsonObject1.getString("PublisherName"));

						if(jsonObject1.has("Editor"))
							product.setEditor(jsonObject1.getString("Editor"));

						if(jsonObject1.has("PrintEditionBasedOn")&&!jsonObject1.getString("PrintEditionBasedOn").equals("null"))
							product.setPrintEditionBasedOn(jsonObject1.getString("PrintEditionBasedOn"));

						if(jsonObject1.has("ISBN10")&&!jsonObject1.getString("ISBN10").equals("null"))
							product.setISBN10(jsonObject1.getString("ISBN10"));

						if(jsonObject1.has("ISBN13")&&!jsonObject1.getString("ISBN13").equals("null"))
							product.setISBN13(jsonObject1.getString("ISBN13"));

						if(jsonObject1.has("Author"))
							product.setAuthor(jsonObject1.getString("Author"));

						if(jsonObject1.has("Status")&&!jsonObject1.getString("Status").equals("null"))
							product.setStatus(jsonObject1.getString("Status"));

						productList.add(product);

					}
				}

				if(jsonObject.has("Special_Feature_Text"))
					catalog.setSpecialFeatures(jsonObject.getString("Special_Feature_Text"));

				if(jsonObject.has("Last_Updated_DateTime"))
					catalog.setLastUpdatedDateTime(jsonObject.getString("Last_Updated_DateTime"));

				// Products are copied into an array only after every entry parsed, so a failure
				// part way through leaves the catalog with no products.
				Product	products[]	=	new Product[productList.size()];
				productList.toArray(products);
				catalog.setProducts(products);

				return catalog;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached only after an exception, so catalog is null or still lacks its products.
			return catalog;
		}

		@Override
		public Title getTitle(final String productKey) {
			final String rootPath = StoragePaths.getFilesRoot(getApplicationContext()) + File.separator + productKey;
			final String filePath = rootPath+".manifest";
			Title title = null;

			try {
				JSONObject jsonObject = new JSONObject(FileHelper.readFile(getApplicationContext(), filePath));

				title = new Title();

				if(jsonObject.has("current"))
					title.setCurrentEdition(jsonObject.getString("current"));

				if(jsonObject.has("sample"))
					title.setSample(jsonObject.getString("sample"));

				if (jsonObject.has("MinimumVersion_Android"))
					title.setMinimumVersionAndroid(jsonObject.getString("MinimumVersion_Android"));

				// A manifest without ForceUpdate sets it to false explicitly.
				if(jsonObject.has("ForceUpdate")){
					title.setmForceUpdate(jsonObject.getBoolean("ForceUpdate"));
				} else {
					title.setmForceUpdate(false);
				}

				if (jsonObject.has("mediaURL"))
					title.setMediaURL(jsonObject.getString("mediaURL"));

				// "editions" is an object keyed by edition id, e.g. {"ed20": {"title": ...,
				// "InApp": [...]}}. Without it, the title is still returned, but without editions.
				if(jsonObject.has("editions")) {
					JSONObject editions = jsonObject.getJSONObject("editions");
					List<Edition> editionList = new ArrayList<>();
					for (Iterator<String> iter = editions.keys(); iter.hasNext(); ) {
						Edition edition = new Edition();

						String key = iter.next();
						edition.setEditionId(key);
						JSONObject editionJSON = editions.getJSONObject(key);

						if(editionJSON.has("title"))
							edition.setLongDisplayName(editionJSON.getString("title"));

						if (editionJSON.has("mediaURL"))
							edition.setMediaURL(editionJSON.getString("mediaURL"));

						ArrayList<InAppProduct> inAppProducts;
						// Without "InApp", setInAppProducts is never called for this edition.
						if(editionJSON.has("InApp")){
							JSONArray	list	=	editionJSON.getJSONArray("InApp");
							inAppProducts = new ArrayList<>();
							for(int i=0;i<list.length();i++)
							{
								JSONObject item	=	list.getJSONObject(i);
								InAppProduct	inAppProduct	=	new InAppProduct();
								if(item.has("ProductID"))
									inAppProduct.setProductId(item.getString("ProductID"));
								if(item.has("Price_Android"))
									inAppProduct.setPriceAndroid(item.getString("Price_Android"));
								inAppProducts.add(inAppProduct);
							}
							edition.setInAppProducts(inAppProducts);
						}

						// optString gives "" when "current" is absent, so the block is skipped
						// unless an edition key is empty. For the current edition, its title and
						// its first InApp entry are copied onto the Title itself.
						if (key.equals(jsonObject.optString("current"))) {
							editionJSON = editions.getJSONObject(key);
							if (editionJSON.has("title"))
								title.setCurrentEditionDisplayName(editionJSON.getString("title"));
							if (editionJSON.has("InApp")) {
								JSONArray item = editionJSON.getJSONArray("InApp");
								// An empty InApp array makes getJSONObject(0) throw. The catch
								// then returns the title with setEditions never called.
								editionJSON = item.getJSONObject(0);
								if (editionJSON.has("ProductID"))
									title.setCurrentEditionInAppProductID(editionJSON.getString("ProductID"));
								if (editionJSON.has("Price_Android"))
									title.setCurrentEditionInAppPrice(editionJSON.getString("Price_Android"));
							}
						}
						editionList.add(edition);
					}
					title.setEditions(editionList);


					return title;

				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return title;
		}

		@Override
		public List<HierarchicalList> getChildren(final String customerId,
															 final String bookId,
															 final boolean hasAccess) {
			// Every content method below follows this pattern: it takes the cached or new data
			// source, or returns null (search returns its input) when the book is not downloaded.
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source != null) {
				return source.getIndexList(TitleManagerService.this, bookId);
			}

			return null;
		}
		@Override
		public String getUrl(final String customerId,
									final String bookId,
									final String topicId,
									final boolean hasAccess) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.getResolvedUrl(TitleManagerService.this,topicId);
			}
			return null;
		}

		@Override
		public Bitmap loadCover(final String customerId,
										 final String bookId,
										 final boolean hasAccess) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.getPosterImage(TitleManagerService.this, bookId);
			}
			return null;
		}

		@Override
		public Topic getTopicByUrl(final String customerId,
										 final String bookId,
										 final String url,
										 final boolean hasAccess) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.getTopicByUrl(TitleManagerService.this, url);
			}
			return null;
		}

		@Override
		public Topic getTopicByKey(final String customerId,
										 final String bookId,
										 final String topicId,
										 final boolean hasAccess) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.getTopicById(TitleManagerService.this, topicId);
			}
			return null;
		}

		@Override
		public Topic getTopicByTitle(final String customerId,
										  final String bookId,
										  final String title,
										  final boolean hasAccess) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.getTopicByTitle(TitleManagerService.this, title);
			}
			return null;
		}

		@Override
		public HierarchicalList searchHierarchicalList(final String customerId,
				  												 final String bookId,
				  												 final HierarchicalList hierarchicalList,
				  												 final boolean hasAccess,
																					final String selectedTitle,
																					final Parser parser) {
			final TitleDataSource source = getOrCreateEdition(customerId, bookId, hasAccess);
			if(source!= null) {
				return source.searchIndex(TitleManagerService.this, bookId, hierarchicalList, selectedTitle, parser);
			}
			// With no data source, the caller's list comes back unchanged rather than as null.
			return hierarchicalList;
		}
	}

	/**
	 * Returns the cached TitleDataSource for this customer, book and access flag, or builds one if
	 * StoragePaths reports the book downloaded. Otherwise it returns null.
	 */
	private TitleDataSource getOrCreateEdition(final String customerId,
															 final String bookId,
														 	final boolean hasAccess) {
		// bookId is validated before any cache lookup, so an empty id never reaches the key or the
		// path.
		Checks.checkNotEmpty(bookId, "CurrentEdition cannot be empty");

		// Gets an instance of the product for the mBookId and mBookEditionId
		synchronized (lock) {
			TitleDataSource source = null;
			if (editionCache.containsKey(customerId+ bookId +hasAccess)) {

				source = editionCache.get(customerId + bookId + hasAccess);

			} else


				if (StoragePaths.isDownloaded(this, customerId, bookId, hasAccess)) {
					// The data source is rooted at <getBookPath(this, customerId,
					// hasAccess)>/<bookId>.
					source = new TitleDataSource(bookId,
				  StoragePaths.getBookPath(this, customerId, hasAccess) + File.separator + bookId);

				// Only created sources are cached; a not-downloaded result is not stored, so later
				// calls check again and pick the book up once its download exists.
				editionCache.put(customerId + bookId + hasAccess, source);
			}

			return source;
		}
	}
}
