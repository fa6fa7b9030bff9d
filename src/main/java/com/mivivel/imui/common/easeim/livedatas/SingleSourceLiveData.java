package com.mivivel.imui.common.easeim.livedatas;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

/**
 * Live data that passes on the values of one source at a time (EaseIM demo's
 * SingleSourceLiveData): each new request's result replaces the previous one's.
 */
public class SingleSourceLiveData<T> extends MediatorLiveData<T> {

    private LiveData<T> source;

    public void setSource(LiveData<T> source) {
        // The old source is removed first, so a late answer to an earlier request cannot overwrite
        // the newer one.
        if (this.source != null) {
            removeSource(this.source);
        }
        this.source = source;
        addSource(source, this::setValue);
    }
}
