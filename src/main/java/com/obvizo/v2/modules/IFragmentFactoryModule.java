package com.obvizo.v2.modules;

import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.data.SettingsConstants;

/** Builds the screen of a section handled by a module. */
public interface IFragmentFactoryModule {

    /** The fragment showing the section, or null when the module has none for this type. */
    SimpleNavbarFragment buildFragment(SettingsConstants.ModuleType moduleType, String sectionId,
                                       SettingsConstants.TemplateType templateType, int instanceIndex);
}
