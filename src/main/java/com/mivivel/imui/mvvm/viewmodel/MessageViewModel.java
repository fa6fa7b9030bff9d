/*
 * Wraps the shared LiveDataBus: setMessageChange posts an EaseEvent on the bus channel named by
 * its event field, so any observer of that channel receives it.
 */
package com.mivivel.imui.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.hyphenate.easeui.model.EaseEvent;
import com.mivivel.imui.common.easeim.livedatas.LiveDataBus;

public class MessageViewModel extends AndroidViewModel {
    public LiveDataBus messageObservable;

    public MessageViewModel(@NonNull Application application) {
        super(application);
        messageObservable = LiveDataBus.get();
    }

    public void setMessageChange(EaseEvent event){
        messageObservable.with(event.event).postValue(event);
    };

    public LiveDataBus getMessageChange(){
        return messageObservable;
    }

}
