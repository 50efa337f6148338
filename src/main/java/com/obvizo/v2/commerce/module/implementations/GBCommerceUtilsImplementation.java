package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;

/**
 * The commerce module's ICommerceUtils, handed to the core by GBCommerceModuleBridge.getCommerceUtils().
 * The interface declares no helper yet, so there is nothing to implement.
 */
public class GBCommerceUtilsImplementation implements ICommerceUtils {
}
