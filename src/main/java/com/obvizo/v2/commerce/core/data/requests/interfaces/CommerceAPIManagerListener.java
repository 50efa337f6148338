/*
 * A single-method callback that hands a CommerceAPIResponse to its implementer.
 */
package com.obvizo.v2.commerce.core.data.requests.interfaces;

import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;

public interface CommerceAPIManagerListener {
    public void onRequestResponse(CommerceAPIResponse response);
}
