package com.mivivel.imui.common.easeim.livedatas;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * App-wide event channels by key (EaseIM demo's LiveDataBus): the IM layer posts its events on a
 * key and the screens observe that key.
 */
public class LiveDataBus {

    private static final LiveDataBus instance = new LiveDataBus();

    private final Map<String, MutableLiveData<Object>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return instance;
    }

    /**
     * The channel for a key is made on first use and shared by every later caller, whatever type
     * they ask for. The cast is unchecked, so posters and observers of one key must agree on its
     * type.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> MutableLiveData<T> with(String key, Class<T> type) {
        MutableLiveData<Object> channel = bus.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            bus.put(key, channel);
        }
        return (MutableLiveData<T>) channel;
    }

    public MutableLiveData<Object> with(String key) {
        return with(key, Object.class);
    }
}
