package com.mivivel.base;

import androidx.annotation.NonNull;

/**
 * View side of a presenter: receives the presenter's messages.
 */
public interface IView {

    default void showLoading() {
    }

    default void hideLoading() {
    }

    void showMessage(@NonNull String message);

    /**
     * Called when a Message reaches this view; what tells the answers apart.
     */
    void handleMessage(@NonNull Message message);
}
