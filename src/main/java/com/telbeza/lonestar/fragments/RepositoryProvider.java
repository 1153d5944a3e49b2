package com.telbeza.lonestar.fragments;

import com.telbeza.lonestar.callback.TitleManagerClient;

/**
 * Implemented by the activities that are bound to the title service, so that their fragments can reach it.
 */
public interface RepositoryProvider {
    /**
     * Returns the client of the title service that the activity is bound to.
     */
    TitleManagerClient getRepository();
}
