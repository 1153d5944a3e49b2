/*
 * Declares a cross-process service for titles, topics, catalogs, cover images and file listings,
 * carried over Android Binder. A caller turns an IBinder into a TitleService with
 * Stub.asInterface. In the same process it gets the Stub object itself; otherwise it gets a Proxy
 * that packs each call into a Parcel and sends it under a transaction code. On the receiving side,
 * Stub.onTransact reads the fields in the same order, calls the concrete implementation and writes
 * the result back. Both sides share the interface token and the TR_ code table, and every Proxy
 * method falls back to the static defaultImpl when the remote side reports a transaction as
 * unhandled.
 */
package com.telbeza.lonestar.callback;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;

import java.util.List;

/**
 * The methods declared with throws RemoteException let a Proxy pass transport failures on to the
 * caller. reset, getTitles, isAvailable, getUrl and getLocation declare no checked exception, so
 * their Proxy versions catch the failure and return void, null or false instead.
 */
public interface TitleService extends IInterface {
    /**
     * Across Binder the result travels as a typed list: each element is rebuilt through
     * HierarchicalList.CREATOR, and a null list is written as a length of -1 and read back as
     * null.
     */
    public abstract List<HierarchicalList> getChildren(String titleId,
            String catalogKey, boolean toIncludeAssets) throws RemoteException;

    /**
     * parentItem and parser may be null; each is preceded on the wire by a 1/0 presence flag, so
     * the receiver knows whether a parcelable body follows.
     */
    HierarchicalList searchHierarchicalList(String appId, String titleId, HierarchicalList parentItem, boolean isNavigation,
                          String searchText, Parser parser) throws RemoteException;

    /**
     * getTopicByKey, getTopicByTitle and getTopicByUrl share one wire layout (three strings, a
     * boolean sent as an int, a nullable Topic back) and differ only in their transaction code.
     */
    Topic getTopicByKey(String appId, String titleId, String filter,
            boolean isfirstTopic) throws RemoteException;

    /**
     * May return null; the reply carries a presence flag ahead of the Title body.
     */
    Title getTitle(String appId) throws RemoteException;

    /**
     * The Bitmap is marshalled as a parcelable behind a presence flag, so a missing cover crosses
     * as null.
     */
    Bitmap loadCover(String appId, String titleId, boolean isPortrait)
            throws RemoteException;

    /**
     * Void call: the reply holds only the exception status, which the Proxy still reads so that
     * remote failures reach the caller.
     */
    void storeSetting(String appId, String hierarchyId, String update)
            throws RemoteException;

    void removeItem(String appId, String hierarchyId) throws RemoteException;

    /**
     * The boolean crosses Binder as an int, 1 for true and 0 for false.
     */
    boolean isDownloaded(String appId) throws RemoteException;

    /**
     * Takes no arguments, so the request parcel holds nothing but the interface token.
     */
    boolean isReady() throws RemoteException;

    /**
     * Sent back with writeStringArray and rebuilt with createStringArray, so a null array stays
     * null.
     */
    String[] getFileNames(String resourcesPath) throws RemoteException;

    /**
     * Has no checked exception, so the Proxy logs a transport failure and returns normally.
     */
    void reset();

    Topic getTopicByTitle(String appId, String titleId, String filter,
            boolean isfirstTopic) throws RemoteException;

    /**
     * Through the Proxy this returns null when the transaction throws RemoteException.
     */
    List<String> getTitles(String content);

    /**
     * Through the Proxy a transport failure yields false, the same value as a negative answer.
     */
    boolean isAvailable(String content, String type, boolean assets);

    /**
     * Through the Proxy a transport failure yields null; the boolean travels as an int flag.
     */
    String getUrl(String appId, String titleId, String fileName,
            boolean replaceMacro);

    /**
     * Through the Proxy a transport failure yields null rather than an exception.
     */
    String getLocation(String content);

    void deleteTitle(String key) throws RemoteException;

    Topic getTopicByUrl(String appId, String titleId, String filter,
            boolean isfirstTopic) throws RemoteException;

    /**
     * Same wire layout as getFileNames (one string in, a string array out), sent under its own
     * code.
     */
    String[] listFiles(String permit) throws RemoteException;

    /**
     * No arguments; the Catalog comes back behind a presence flag and may be null.
     */
    Catalog getCatalog() throws RemoteException;

    /**
     * The reply is a single string read with readString, which may be null.
     */
    String getKey(String key) throws RemoteException;

    /**
     * toSet travels as an int, 1 for true and 0 for false.
     */
    void updateTitle(String appId, String key, boolean toSet)
            throws RemoteException;

	/**
	 * Server-side base. An implementation extends Stub and supplies the interface methods. Because
	 * Stub is itself a Binder, it can be handed out as the IBinder, and onTransact turns each
	 * incoming transaction into a call on those methods.
	 */
	abstract class Stub extends Binder implements TitleService {

	    /**
	     * Interface token. Every Proxy request writes it first and every onTransact case checks
	     * it. It is also the key under which the constructor registers the local object, and the
	     * string returned for INTERFACE_TRANSACTION.
	     */
	    private static final String Description = "com.telbeza.lonestar.repository.ISkyscapeTitleService";
	    /**
	     * Codes start at FIRST_CALL_TRANSACTION, which is 1, so TR_getChildren is 1 and
	     * TR_getTopicByTitle is 1 + 21 = 22. The numbering does not follow the interface's
	     * declaration order. Proxy and onTransact must use the same table, because a code alone
	     * selects the method and the layout of its arguments.
	     */
	    static final int
	    		TR_getChildren = FIRST_CALL_TRANSACTION,
	    		TR_searchHierarchicalList = FIRST_CALL_TRANSACTION + 1,
	    		TR_getTopicByKey = FIRST_CALL_TRANSACTION + 2,
	    		TR_getTitle = FIRST_CALL_TRANSACTION + 3,
	    		TR_store = FIRST_CALL_TRANSACTION + 4,
	    		TR_remove = FIRST_CALL_TRANSACTION + 5,
	    		TR_isDownloaded = FIRST_CALL_TRANSACTION + 6,
	    		TR_getFileNames = FIRST_CALL_TRANSACTION + 7,
	    		TR_listFiles = FIRST_CALL_TRANSACTION + 8,
	    		TR_getLoc = FIRST_CALL_TRANSACTION + 9,
	    		TR_isAvailable = FIRST_CALL_TRANSACTION + 10,
	    		TR_getKey = FIRST_CALL_TRANSACTION + 11,
	    		TR_updateTitle = FIRST_CALL_TRANSACTION + 12,
	    		TR_reset = FIRST_CALL_TRANSACTION + 13,
	    		TR_delete = FIRST_CALL_TRANSACTION + 14,
	    		TR_getTitles = FIRST_CALL_TRANSACTION + 15,
	    		TR_loadCover = FIRST_CALL_TRANSACTION + 16,
	    		TR_getUrl = FIRST_CALL_TRANSACTION + 17,
	    		TR_getCatalog = FIRST_CALL_TRANSACTION + 18,
	    		TR_isReady = FIRST_CALL_TRANSACTION + 19,
	    		TR_getTopicByUrl = FIRST_CALL_TRANSACTION + 20,
	    		TR_getTopicByTitle = FIRST_CALL_TRANSACTION + 21;

	    /**
	     * attachInterface records this object under the token, so a later queryLocalInterface on
	     * this binder in the same process returns it directly.
	     */
	    public Stub() {
	        attachInterface(this, Description);
	    }

	    /**
	     * Converts a binder received from elsewhere into a usable TitleService, choosing between
	     * direct local calls and marshalled remote calls.
	     */
	    public static TitleService asInterface(IBinder iBinder) {
	    	// A null binder, for example before a connection exists, maps to a null service.
	    	if (iBinder == null) {
	    		return null;
	    	}
	    	// queryLocalInterface returns the object attached under this token when the binder
	    	// lives in this process, so calls skip parceling entirely.
	    	IInterface ib = iBinder.queryLocalInterface(Description);
	    	if (ib != null && ib instanceof TitleService) {
	    		return (TitleService) ib;
	    	}
	    	// A remote binder is wrapped in a fresh Proxy on each call; all proxies share the
	    	// static defaultImpl.
	    	return new Proxy(iBinder);
	    }

	    /**
	     * Exposes the fallback held in Proxy.defaultImpl; each Proxy method checks it after an
	     * unhandled transaction.
	     */
	    public static TitleService getDefaultImpl() {
	        return Proxy.defaultImpl;
	    }

	    /**
	     * Stub is the Binder, so it returns itself as the object to pass across processes.
	     */
	    @Override
	    public IBinder asBinder() {
	        return this;
	    }

	    /**
	     * Each case verifies the token, reads the arguments in exactly the order the matching
	     * Proxy method wrote them, calls the implementation, then writes the no-exception status
	     * followed by any result. Returning true marks the code as handled; that true is what the
	     * caller's transact returns.
	     */
	    @Override
	    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
	        // INTERFACE_TRANSACTION is a framework-reserved query for the descriptor. It is
	        // answered with the token alone and needs no enforceInterface, since the caller sends
	        // no token.
	        if (code == INTERFACE_TRANSACTION) {
	            reply.writeString(Description);
	            return true;
	        }
	        switch (code) {
	            case TR_getChildren: {
	                // enforceInterface reads the token written by writeInterfaceToken and throws
	                // SecurityException if it differs, so a parcel built for another interface is
	                // rejected before any argument is read.
	                data.enforceInterface(Description);
	                // Java evaluates arguments left to right, so the reads run in write order:
	                // titleId, catalogKey, then the int flag, which becomes true for any nonzero
	                // value.
	                List<HierarchicalList> list = getChildren(data.readString(), data.readString(),
	                		data.readInt() != 0);
	                reply.writeNoException();
	                // writeTypedList pairs with createTypedArrayList in the Proxy and writes -1
	                // for a null list.
	                reply.writeTypedList(list);
	                return true;
	            }
	            case TR_searchHierarchicalList: {
	                data.enforceInterface(Description);
	                // Reads appId, titleId, a presence int, the HierarchicalList body only if that
	                // int is nonzero, the isNavigation int, searchText, a second presence int, and
	                // the Parser body only if it is nonzero. With both flags 0 the parcel holds
	                // two strings, an int, an int, a string and an int.
	                HierarchicalList list = searchHierarchicalList(data.readString(), data.readString(),
	                		data.readInt() != 0 ? HierarchicalList.CREATOR.createFromParcel(data) : null,
	                		data.readInt() != 0, data.readString(),
	                		data.readInt() != 0 ? Parser.CREATOR.createFromParcel(data) : null);
	                reply.writeNoException();
	                // The result is framed with the same presence flag. A writeToParcel flag of 1
	                // is Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the object as a return
	                // value.
	                if (list != null) {
	                    reply.writeInt(1);
	                    list.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TR_getTopicByKey: {
	                data.enforceInterface(Description);
	                // Three strings, then the int flag, matching the Proxy's write order.
	                Topic topic = getTopicByKey(data.readString(), data.readString(), data.readString(),
	                		data.readInt() != 0);
	                reply.writeNoException();
	                if (topic != null) {
	                    reply.writeInt(1);
	                    topic.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TR_getTitle: {
	                data.enforceInterface(Description);
	                // Single string argument; a null Title is sent as a lone 0.
	                Title title = getTitle(data.readString());
	                reply.writeNoException();
	                if (title != null) {
	                    reply.writeInt(1);
	                    title.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            // Void cases carry no result, so only the status is written; they need no braces
	            // because they declare no locals.
	            case TR_store:
	                data.enforceInterface(Description);
	                storeSetting(data.readString(), data.readString(), data.readString());
	                reply.writeNoException();
	                return true;
	            case TR_remove:
	                data.enforceInterface(Description);
	                removeItem(data.readString(), data.readString());
	                reply.writeNoException();
	                return true;
	            case TR_isDownloaded: {
	                data.enforceInterface(Description);
	                // The implementation runs before writeNoException, so if it throws, no success
	                // status has been written to the reply.
	                int exists = isDownloaded(data.readString()) ? 1 : 0;
	                reply.writeNoException();
	                reply.writeInt(exists);
	                return true;
	            }
	            case TR_getFileNames: {
	                data.enforceInterface(Description);
	                // A null array from the implementation is written by writeStringArray and read
	                // back as null.
	                String[] list = getFileNames(data.readString());
	                reply.writeNoException();
	                reply.writeStringArray(list);
	                return true;
	            }
	            case TR_listFiles: {
	                data.enforceInterface(Description);
	                // Same layout as getFileNames, dispatched to listFiles.
	                String[] list = listFiles(data.readString());
	                reply.writeNoException();
	                reply.writeStringArray(list);
	                return true;
	            }
	            case TR_getLoc: {
	                data.enforceInterface(Description);
	                // Single string in, single string out.
	                String location = getLocation(data.readString());
	                reply.writeNoException();
	                reply.writeString(location);
	                return true;
	            }
	            case TR_isAvailable: {
	                data.enforceInterface(Description);
	                // Reads content, type, then the int flag for assets; the boolean result is
	                // sent as 1 or 0.
	                int available = isAvailable(data.readString(), data.readString(),
	                		data.readInt() != 0) ? 1 : 0;
	                reply.writeNoException();
	                reply.writeInt(available);
	                return true;
	            }
	            case TR_getKey: {
	                data.enforceInterface(Description);
	                // The string value is written as is, null included.
	                String value = getKey(data.readString());
	                reply.writeNoException();
	                reply.writeString(value);
	                return true;
	            }
	            case TR_updateTitle:
	                data.enforceInterface(Description);
	                // Two strings, then the int flag for toSet.
	                updateTitle(data.readString(), data.readString(), data.readInt() != 0);
	                reply.writeNoException();
	                return true;
	            case TR_reset:
	                data.enforceInterface(Description);
	                // No arguments follow the token.
	                reset();
	                reply.writeNoException();
	                return true;
	            case TR_delete:
	                data.enforceInterface(Description);
	                // One string key; only the status is written back.
	                deleteTitle(data.readString());
	                reply.writeNoException();
	                return true;
	            case TR_getTitles: {
	                data.enforceInterface(Description);
	                // writeStringList pairs with createStringArrayList on the Proxy side.
	                List<String> list = getTitles(data.readString());
	                reply.writeNoException();
	                reply.writeStringList(list);
	                return true;
	            }
	            case TR_loadCover: {
	                data.enforceInterface(Description);
	                // Two strings and an orientation flag; the Bitmap goes back behind a presence
	                // flag.
	                Bitmap img = loadCover(data.readString(), data.readString(), data.readInt() != 0);
	                reply.writeNoException();
	                if (img != null) {
	                    reply.writeInt(1);
	                    img.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TR_getUrl: {
	                data.enforceInterface(Description);
	                // Three strings, then the int flag, mirroring the Proxy's getUrl.
	                String url = getUrl(data.readString(), data.readString(), data.readString(),
	                		data.readInt() != 0);
	                reply.writeNoException();
	                reply.writeString(url);
	                return true;
	            }
	            case TR_getCatalog: {
	                data.enforceInterface(Description);
	                // No arguments; a null Catalog is sent as a lone 0.
	                Catalog catalog = getCatalog();
	                reply.writeNoException();
	                if (catalog != null) {
	                    reply.writeInt(1);
	                    catalog.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TR_isReady: {
	                data.enforceInterface(Description);
	                // No arguments; the boolean is sent as 1 or 0.
	                int ready = isReady() ? 1 : 0;
	                reply.writeNoException();
	                reply.writeInt(ready);
	                return true;
	            }
	            case TR_getTopicByUrl: {
	                data.enforceInterface(Description);
	                // Same layout as TR_getTopicByKey, dispatched to getTopicByUrl.
	                Topic topic = getTopicByUrl(data.readString(), data.readString(), data.readString(),
	                		data.readInt() != 0);
	                reply.writeNoException();
	                if (topic != null) {
	                    reply.writeInt(1);
	                    topic.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            case TR_getTopicByTitle: {
	                data.enforceInterface(Description);
	                // Same layout as TR_getTopicByKey, dispatched to getTopicByTitle.
	                Topic topic = getTopicByTitle(data.readString(), data.readString(), data.readString(),
	                		data.readInt() != 0);
	                reply.writeNoException();
	                if (topic != null) {
	                    reply.writeInt(1);
	                    topic.writeToParcel(reply, 1);
	                } else {
	                    reply.writeInt(0);
	                }
	                return true;
	            }
	            default:
	                // Unknown codes go to Binder.onTransact, which handles the framework's
	                // reserved codes and otherwise returns false. The caller's transact then
	                // reports the code as unhandled.
	                return super.onTransact(code, data, reply, flags);
	        }
	    }

	    /**
	     * Client-side implementation for a binder in another process. Each method obtains a
	     * request and a reply Parcel, writes the token and the arguments, and calls transact with
	     * flags 0, a blocking two-way call. It then reads the status and decodes the result, or
	     * delegates to defaultImpl when the call was unhandled.
	     */
	    private static class Proxy implements TitleService {

	        /**
	         * The remote binder, set once in the constructor and used for every transact.
	         */
	        private android.os.IBinder gateway;

	        Proxy(android.os.IBinder iBinder) {
	            this.gateway = iBinder;
	        }

	        /**
	         * Returns the remote binder, not the Proxy, so passing this service on to another
	         * process sends the original reference.
	         */
	        public IBinder asBinder() {
	            return gateway;
	        }

	        @Override
			public List<HierarchicalList> getChildren(String titleId,
					String catalogKey, boolean toIncludeAssets) throws RemoteException {
	            // Parcels come from a pool via obtain. Both are recycled in finally, which also
	            // covers the early return through defaultImpl and any thrown exception.
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            List<HierarchicalList> list;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(titleId);
	                inTerminal.writeString(catalogKey);
	                inTerminal.writeInt(toIncludeAssets ? 1 : 0);
	                // transact returns false when the remote onTransact did not handle the code.
	                // In that case, and only if a defaultImpl exists, the call is answered locally
	                // with the original arguments.
	                boolean error = !gateway.transact(TR_getChildren, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getChildren(titleId,
	                    		catalogKey, toIncludeAssets);
	                }
	                // readException rethrows an exception the remote side recorded in the reply;
	                // otherwise it consumes the status written by writeNoException. It must run
	                // before the result is read, or the payload would be read from the wrong
	                // position.
	                outTerminal.readException();
	                // createTypedArrayList builds each element with HierarchicalList.CREATOR and
	                // returns null when the sender wrote -1.
	                list = outTerminal.createTypedArrayList(HierarchicalList.CREATOR);
	                return list;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public HierarchicalList searchHierarchicalList(String appId, String titleId, HierarchicalList parentItem,
					boolean isNavigation, String searchText, Parser parser)
					throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            HierarchicalList topic;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                // The presence flag tells onTransact whether to call HierarchicalList.CREATOR;
	                // flag 0 to writeToParcel marks a plain argument, not a return value.
	                if (parentItem != null) {
	                    inTerminal.writeInt(1);
	                    parentItem.writeToParcel(inTerminal, 0);
	                } else {
	                    inTerminal.writeInt(0);
	                }
	                // The boolean crosses as 1 or 0, and onTransact turns it back with != 0.
	                inTerminal.writeInt(isNavigation ? 1 : 0);
	                inTerminal.writeString(searchText);
	                // The Parser gets the same 1/0 framing, written after searchText to match the
	                // read order in onTransact.
	                if (parser != null) {
	                    inTerminal.writeInt(1);
	                    parser.writeToParcel(inTerminal, 0);
	                } else {
	                    inTerminal.writeInt(0);
	                }
	                boolean error = !gateway.transact(TR_searchHierarchicalList, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().searchHierarchicalList(appId, titleId,
	                    		parentItem, isNavigation, searchText, parser);
	                }
	                outTerminal.readException();
	                // A nonzero flag means a HierarchicalList body follows; 0 means the remote
	                // returned null.
	                if (outTerminal.readInt() != 0) {
	                    topic = HierarchicalList.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    topic = null;
	                }
	                return topic;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Topic getTopicByKey(String appId, String titleId, String filter,
					boolean replace) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Topic topic;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                inTerminal.writeString(filter);
	                // The fourth argument is sent as an int; onTransact treats any nonzero value
	                // as true.
	                inTerminal.writeInt(replace ? 1 : 0);
	                boolean error = !gateway.transact(TR_getTopicByKey, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getTopicByKey(appId, titleId,
	                    		filter, replace);
	                }
	                outTerminal.readException();
	                // The presence flag decides between decoding a Topic and returning null.
	                if (0 != outTerminal.readInt()) {
	                    topic = Topic.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    topic = null;
	                }
	                return topic;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Title getTitle(String appId) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Title title;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                boolean error = !gateway.transact(TR_getTitle, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getTitle(appId);
	                }
	                outTerminal.readException();
	                // The presence flag decides between decoding a Title and returning null.
	                if (0 != outTerminal.readInt()) {
	                    title = Title.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    title = null;
	                }
	                return title;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Bitmap loadCover(String appId, String titleId,
					boolean isPortrait) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Bitmap img;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                // isPortrait crosses as 1 or 0.
	                inTerminal.writeInt(isPortrait ? 1 : 0);
	                boolean error = !gateway.transact(TR_loadCover, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().loadCover(appId, titleId,
	                    		isPortrait);
	                }
	                outTerminal.readException();
	                if (outTerminal.readInt() != 0) {
	                    // Bitmap.CREATOR rebuilds the image from the reply written by
	                    // Bitmap.writeToParcel in onTransact.
	                    img = Bitmap.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    img = null;
	                }
	                return img;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public void storeSetting(String appId, String hierarchyId, String update) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(hierarchyId);
	                inTerminal.writeString(update);
	                boolean error = !gateway.transact(TR_store, inTerminal,
	                		outTerminal, 0);
	                // After delegating, the method returns at once, so readException never runs on
	                // a reply the remote side did not fill.
	                if (error && Stub.getDefaultImpl() != null) {
	                    Stub.getDefaultImpl().storeSetting(appId, hierarchyId,
	                    		update);
	                    return;
	                }
	                // Void calls still read the status so that an exception raised by the remote
	                // implementation surfaces here.
	                outTerminal.readException();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public void removeItem(String appId, String hierarchyId) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(hierarchyId);
	                boolean error = !gateway.transact(TR_remove, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    // The fallback receives the same two strings, and the early return leaves
	                    // the unfilled reply unread.
	                    Stub.getDefaultImpl().removeItem(appId, hierarchyId);
	                    return;
	                }
	                outTerminal.readException();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public boolean isDownloaded(String appId) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            boolean exists;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                boolean error = !gateway.transact(TR_isDownloaded, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().isDownloaded(appId);
	                }
	                outTerminal.readException();
	                // Any nonzero int decodes as true, matching the 1 or 0 written by onTransact.
	                exists = 0 != outTerminal.readInt();
	                return exists;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public boolean isReady() throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            boolean ready;
	            try {
	                // Only the token is written, because isReady takes no arguments.
	                inTerminal.writeInterfaceToken(Description);
	                boolean error = !gateway.transact(TR_isReady, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().isReady();
	                }
	                outTerminal.readException();
	                ready = 0 != outTerminal.readInt();
	                return ready;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public String[] getFileNames(String resourcesPath) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            String[] list;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(resourcesPath);
	                boolean error = !gateway.transact(TR_getFileNames, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getFileNames(resourcesPath);
	                }
	                outTerminal.readException();
	                // createStringArray returns null when the sender wrote a null array.
	                list = outTerminal.createStringArray();
	                return list;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public void reset() {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                boolean error = !gateway.transact(TR_reset, inTerminal,
	                		outTerminal, 0);
	                // The delivered case and the no-fallback case share one path: read the status
	                // and return. Only an unhandled transaction with a defaultImpl present reaches
	                // the delegation below.
	                if (!error || Stub.getDefaultImpl() == null) {
	                    outTerminal.readException();
	                	return;
	                }
	                Stub.getDefaultImpl().reset();
	            } catch (RemoteException e) {
	            	e.printStackTrace();
				} finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Topic getTopicByTitle(String appId, String titleId, String filter,
					boolean replace) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Topic topic;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                inTerminal.writeString(filter);
	                // The fourth argument is sent as an int; onTransact turns it back with != 0.
	                inTerminal.writeInt(replace ? 1 : 0);
	                boolean error = !gateway.transact(TR_getTopicByTitle, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getTopicByTitle(appId, titleId,
	                    		filter, replace);
	                }
	                outTerminal.readException();
	                if (outTerminal.readInt() != 0) {
	                    topic = Topic.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    topic = null;
	                }
	                return topic;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        /**
	         * Declared without RemoteException, so a transport failure is caught here and the
	         * method falls through to return null.
	         */
	        @Override
			public List<String> getTitles(String content) {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            List<String> list;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(content);
	                boolean error = !gateway.transact(TR_getTitles, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getTitles(content);
	                }
	                outTerminal.readException();
	                // createStringArrayList pairs with writeStringList in onTransact.
	                list = outTerminal.createStringArrayList();
	                return list;
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	            // Reached only after a RemoteException, because every other path returns inside
	            // the try.
	            return null;
	        }

	        @Override
			public boolean isAvailable(String content, String type, boolean assets) {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            boolean available;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(content);
	                inTerminal.writeString(type);
	                inTerminal.writeInt(assets ? 1 : 0);
					boolean error = !gateway.transact(TR_isAvailable,
	                		inTerminal, outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().isAvailable(content, type,
	                    		assets);
	                }
	                outTerminal.readException();
	                available = 0 != outTerminal.readInt();
	                return available;
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	            // Reached only after a RemoteException, and indistinguishable from a remote answer
	            // of false.
	            return false;
	        }

	        @Override
			public String getUrl(String appId, String titleId, String fileName,
					boolean context) {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            String url;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                inTerminal.writeString(fileName);
	                // The fourth argument is sent as an int.
	                inTerminal.writeInt(context ? 1 : 0);
	                boolean error = !gateway.transact(TR_getUrl, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getUrl(appId, titleId,
	                    		fileName, context);
	                }
	                outTerminal.readException();
	                url = outTerminal.readString();
	                return url;
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	            // Reached only after a RemoteException caught above.
	            return null;
	        }

	        @Override
			public String getLocation(String content) {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            String location;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(content);
	                boolean error = !gateway.transact(TR_getLoc, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getLocation(content);
	                }
	                outTerminal.readException();
	                location = outTerminal.readString();
	                return location;
	            } catch (RemoteException e) {
	            	e.printStackTrace();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	            // Reached only after a RemoteException caught above.
	            return null;
	        }

	        @Override
			public void deleteTitle(String key) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(key);
	                boolean error = !gateway.transact(TR_delete, inTerminal,
	                		outTerminal, 0);
	                // The fallback receives the same key, and the method returns without reading
	                // the reply.
	                if (error && Stub.getDefaultImpl() != null) {
	                    Stub.getDefaultImpl().deleteTitle(key);
	                    return;
	                }
	                outTerminal.readException();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Topic getTopicByUrl(String appId, String titleId, String filter,
					boolean replace) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Topic topic;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(titleId);
	                inTerminal.writeString(filter);
	                // The fourth argument is sent as an int; the wire layout matches getTopicByKey
	                // and getTopicByTitle.
	                inTerminal.writeInt(replace ? 1 : 0);
	                boolean error = !gateway.transact(TR_getTopicByUrl, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getTopicByUrl(appId, titleId,
	                    		filter, replace);
	                }
	                outTerminal.readException();
	                // The presence flag decides between decoding a Topic and returning null.
	                if (outTerminal.readInt() != 0) {
	                    topic = Topic.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    topic = null;
	                }
	                return topic;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public String[] listFiles(String permit) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            String[] list;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(permit);
	                boolean error = !gateway.transact(TR_listFiles, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().listFiles(permit);
	                }
	                outTerminal.readException();
	                // createStringArray pairs with writeStringArray in onTransact and keeps a null
	                // array as null.
	                list = outTerminal.createStringArray();
	                return list;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public Catalog getCatalog() throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            Catalog catalog;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                boolean error = !gateway.transact(TR_getCatalog, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getCatalog();
	                }
	                outTerminal.readException();
	                // The presence flag decides between decoding a Catalog and returning null.
	                if (0 != outTerminal.readInt()) {
	                    catalog = Catalog.CREATOR.createFromParcel(outTerminal);
	                } else {
	                    catalog = null;
	                }
	                return catalog;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public String getKey(String key) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            String value;
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(key);
	                boolean error = !gateway.transact(TR_getKey, inTerminal,
	                		outTerminal, 0);
	                if (error && Stub.getDefaultImpl() != null) {
	                    return Stub.getDefaultImpl().getKey(key);
	                }
	                outTerminal.readException();
	                // readString returns the value written by onTransact, which may be null.
	                value = outTerminal.readString();
	                return value;
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        @Override
			public void updateTitle(String appId, String key, boolean toSet) throws RemoteException {
	            android.os.Parcel inTerminal = android.os.Parcel.obtain();
	            android.os.Parcel outTerminal = android.os.Parcel.obtain();
	            try {
	                inTerminal.writeInterfaceToken(Description);
	                inTerminal.writeString(appId);
	                inTerminal.writeString(key);
	                // toSet crosses as 1 or 0.
	                inTerminal.writeInt(toSet ? 1 : 0);
	                boolean error = !gateway.transact(TR_updateTitle, inTerminal,
	                		outTerminal, 0);
	                // The fallback gets the original arguments, and the early return leaves the
	                // unfilled reply unread.
	                if (error && Stub.getDefaultImpl() != null) {
	                    Stub.getDefaultImpl().updateTitle(appId, key,
	                    		toSet);
	                	return;
	                }
	                outTerminal.readException();
	            } finally {
	            	outTerminal.recycle();
	            	inTerminal.recycle();
	            }
	        }

	        // Used instead of the remote side when a transaction cannot be delivered
	        public static TitleService defaultImpl;
	    }
	}
}
