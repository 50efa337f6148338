package com.obvizo.v2.modules.commerce.interfaces;

/** The form fields of the commerce module. */
public interface ICommerceFormFactory {
}
