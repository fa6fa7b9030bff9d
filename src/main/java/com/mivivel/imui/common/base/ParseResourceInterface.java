/*
 * Declares one generic method that takes a Resource response and reports the parsed result to a
 * non-null callback.
 */
package com.mivivel.imui.common.base;

import androidx.annotation.NonNull;

import com.mivivel.imui.common.easeim.interfaceOrImplement.OnResourceParseCallback;
import com.mivivel.imui.common.easeim.net.Resource;

public interface ParseResourceInterface<T> {
    <T> void parseResource(Resource<T> response,@NonNull OnResourceParseCallback<T> callback);
}
