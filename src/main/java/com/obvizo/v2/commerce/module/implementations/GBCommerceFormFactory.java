/*
 * Empty final implementation of ICommerceFormFactory that declares no members.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceFormFactory;

public final class GBCommerceFormFactory implements ICommerceFormFactory {
}
