package com.obvizo.v2.modules.commerce.data.types;

/** What a change of the bag does, as told to the stats. */
public enum BagActionType {
    ADD,
    REMOVE,
    DELETE,
    UPDATE_QUANTITY
}
