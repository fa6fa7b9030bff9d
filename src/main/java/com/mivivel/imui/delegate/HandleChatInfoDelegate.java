/*
 * Supplies a user ID, a token and a string-keyed object map.
 */
package com.mivivel.imui.delegate;

import java.util.Map;

public interface HandleChatInfoDelegate {

    String getUserID();

    String getToken();

    Map<String, Object> getPostCustomerMap();
}
