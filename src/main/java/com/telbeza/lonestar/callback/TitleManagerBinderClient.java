/*
 * Adapts the TitleService binder interface to the TitleManagerClient API. TitleManagerConnection
 * builds it once the title manager service has bound. Each method makes one call on the service
 * and catches RemoteException, so a dropped or failing service never throws to the caller.
 * Instead, boolean queries return false, object queries return null, and commands log the error
 * and return. Callers can't tell a failed remote call from a real false or null answer.
 */
package com.telbeza.lonestar.callback;

import android.graphics.Bitmap;
import android.os.RemoteException;
import android.util.Log;

import com.telbeza.lonestar.repository.models.Catalog;
import com.telbeza.lonestar.repository.models.HierarchicalList;
import com.telbeza.lonestar.repository.models.Parser;
import com.telbeza.lonestar.repository.models.Title;
import com.telbeza.lonestar.repository.models.Topic;

import java.util.List;

public class TitleManagerBinderClient extends TitleManagerClient {

	private TitleService service;
	private final String tag = TitleManagerBinderClient.class.getSimpleName();

	/**
	 * Package-private: in the code shown, only TitleManagerConnection.onServiceConnected creates
	 * it, wrapping the proxy from TitleService.Stub.asInterface.
	 */
	TitleManagerBinderClient(TitleService service) {
		this.service = service;
	}

	@Override
	public boolean isReady() {
		// A RemoteException reads as "not ready", so a caller polling this cannot tell a crashed
		// service from one that is still starting up.
		try {
			return service.isReady();
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override
	public boolean isTitleInstalled(String titleCode) {
		try {
			return service.isDownloaded(titleCode);
		} catch (RemoteException e) {
			return false;
		}
	}

	@Override
	public void deleteTitle(String titleCode) {
		// Failure is only logged, so the caller gets no sign that the title may still be on the
		// device.
		try {
			service.deleteTitle(titleCode);
		} catch (RemoteException e) {
			Log.e(tag, "" + e);
		}
	}

	@Override
	public Catalog getCatalog() {
		try {
			return service.getCatalog();
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public List<HierarchicalList> getHierarchicalLists(String titleCode, String buildCode, boolean fullyLoaded) {
		try {
			return service.getChildren(titleCode, buildCode, fullyLoaded);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public String[] listTitleFiles(String titleCode) {
		try {
			return service.listFiles(titleCode);
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Forwards to the service's getKey call, so the returned URL is whatever the service keys this
	 * title code to.
	 */
	@Override
	public String getTargetUrl(String titleCode) {
		try {
			return service.getKey(titleCode);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public Title getTitle(String titleCode) {
		try {
			return service.getTitle(titleCode);
		} catch (RemoteException e) {
			Log.e(tag, "" + e);
			return null;
		}
	}

	@Override
	public Bitmap getCoverImage(String titleCode, String buildCode, boolean fullyLoaded) {
		try {
			return service.loadCover(titleCode, buildCode, fullyLoaded);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public Topic getTopicByKey(String titleCode, String edition, String targetId, boolean fullyLoaded) {
		try {
			return service.getTopicByKey(titleCode, edition, targetId, fullyLoaded);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public Topic getTopicByTitle(String titleCode, String edition, String title, boolean fullyLoaded) {
		try {
			return service.getTopicByTitle(titleCode, edition, title, fullyLoaded);
		} catch (RemoteException e) {
			return null;
		}
	}

	@Override
	public Topic getTopicByUrl(String titleCode, String edition, String url, boolean fullyLoaded) {
		try {
			return service.getTopicByUrl(titleCode, edition, url, fullyLoaded);
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Topic ids come from the service's getFileNames, so each id is a file name as the service
	 * lists it.
	 */
	@Override
	public String[] getTopicIds(String titleCode) {
		try {
			return service.getFileNames(titleCode);
		} catch (RemoteException e) {
			return null;
		}
	}

	/**
	 * Fire-and-forget: a failed remote update is only logged, and nothing reports its progress
	 * here.
	 */
	@Override
	public void updateTitle(String titleCode, String buildCode, boolean fullyLoaded) {
		try {
			service.updateTitle(titleCode, buildCode, fullyLoaded);
		} catch (RemoteException e) {
			Log.e(tag, "" + e);
		}

	}

	@Override
	public void setUserData(String titleCode, String guid, String storeKey) {
		try {
			service.storeSetting(titleCode, guid, storeKey);
		} catch (RemoteException e) {
			Log.e(tag, "" + e);
		}
	}

	@Override
	public void setTitleProperty(String code, String key) {
		try {
			service.removeItem(code, key);
		} catch (RemoteException e) {
			Log.e(tag, "" + e);
		}
	}
	
	/**
	 * The list and parser handler go across the binder with the call. The returned list is the
	 * service's answer, and it is null if the call fails.
	 */
	@Override
	public HierarchicalList searchHierarchicalList(String titleCode, String buildCode, HierarchicalList list,
			boolean fullyLoaded, String searchText, Parser handler) {
		try {
			return service.searchHierarchicalList(titleCode, buildCode, list, fullyLoaded, searchText, handler);
		} catch (RemoteException e) {
			return null;
		}
	}
}
