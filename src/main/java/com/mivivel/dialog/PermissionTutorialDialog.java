/*
 * A BaseDialog built from its context alone, adding no layout or behaviour of its own.
 */
package com.mivivel.dialog;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mivivel.base.BaseDialog;

public class PermissionTutorialDialog extends BaseDialog {

    public PermissionTutorialDialog(@NonNull Context context) {
        super(context);
    }
}
