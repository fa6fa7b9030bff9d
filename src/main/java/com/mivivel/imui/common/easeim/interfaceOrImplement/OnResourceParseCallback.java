package com.mivivel.imui.common.easeim.interfaceOrImplement;

import androidx.annotation.Nullable;

/**
 * What a screen does with each state of a Resource (EaseIM demo's OnResourceParseCallback). An
 * error is shown as a toast unless hideErrorMsg is set.
 */
public abstract class OnResourceParseCallback<T> {

    public boolean hideErrorMsg;

    public abstract void onSuccess(@Nullable T data);

    /**
     * The defaults do nothing, so a screen overrides only the states it handles. Only onSuccess is
     * required.
     */
    public void onError(int code, String message) {
    }

    public void onLoading(@Nullable T data) {
    }

    public void hideLoading() {
    }
}
