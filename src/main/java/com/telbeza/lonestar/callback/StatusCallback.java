package com.telbeza.lonestar.callback;

public interface StatusCallback {

    void onStart();

    void onComplete();

}
