package com.obvizo.v2.modules.commerce.data.types;

/** HTTP method of a bag item request: PUT sets the quantity, PATCH changes it. */
public enum BagRequestType {
    PUT,
    PATCH
}
