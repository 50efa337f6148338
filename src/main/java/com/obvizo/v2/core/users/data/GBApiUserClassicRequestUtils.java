package com.obvizo.v2.core.users.data;

/**
 * Requests of the classic (non-commerce) user API. The commerce user API builds its own requests
 * (GBapiUserCommerceRequestUtils) and only borrows this class's name for its log tag.
 */
public class GBApiUserClassicRequestUtils {

    private GBApiUserClassicRequestUtils() {
    }
}
