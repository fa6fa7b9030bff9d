package com.mivivel.imui.common.easeim.repositories;

import androidx.core.util.Consumer;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMValueCallBack;
import com.mivivel.imui.common.easeim.net.Resource;
import com.mivivel.imui.common.helper.IMHelper;

/**
 * Base of the IM repositories: hands an SDK call's answer on as a Resource.
 */
abstract class BaseEMRepository {

    /**
     * Runs the call, which fills the result. Without the SDK (its native core did not load) the
     * result is at once the error the SDK gives before it is initialised.
     */
    static <T> LiveData<Resource<T>> call(Consumer<MutableLiveData<Resource<T>>> call) {
        MutableLiveData<Resource<T>> result = new MutableLiveData<>();
        // The call runs only when the SDK is up, and the call posts its own answer later or at
        // once.
        if (IMHelper.getInstance().isSDKInit()) {
            call.accept(result);
        } else {
            // postValue delivers this on the main thread whatever thread called.
            result.postValue(Resource.error(EMError.GENERAL_ERROR, "sdk not initialized"));
        }
        return result;
    }

    /**
     * Turns the SDK callback into exactly one posted success or error. postValue lets the SDK
     * answer from any thread.
     */
    static <T> EMValueCallBack<T> valueCallBack(MutableLiveData<Resource<T>> result) {
        return new EMValueCallBack<T>() {
            @Override
            public void onSuccess(T value) {
                result.postValue(Resource.success(value));
            }

            @Override
            public void onError(int code, String error) {
                result.postValue(Resource.error(code, error));
            }
        };
    }

    static EMCallBack callBack(MutableLiveData<Resource<Boolean>> result) {
        return new EMCallBack() {
            @Override
            public void onSuccess() {
                // A call that returns no value is posted as a success of true.
                result.postValue(Resource.success(true));
            }

            @Override
            public void onError(int code, String error) {
                result.postValue(Resource.error(code, error));
            }
        };
    }
}
