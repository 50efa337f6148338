package com.obvizo.v2.modules.commerce.interfaces;

/** Helpers of the commerce module for the core. */
public interface ICommerceUtils {
}
