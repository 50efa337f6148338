package com.obvizo.v2.modules.commerce.interfaces;

import com.obvizo.v2.modules.IWidgetsFactoryModule;

/** The commerce widgets: the module's widgets factory. */
public interface ICommerceWidgetsModule extends IWidgetsFactoryModule {
}
