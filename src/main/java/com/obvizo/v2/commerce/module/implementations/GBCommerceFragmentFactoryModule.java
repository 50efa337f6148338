/*
 * Maps a module type and section id to the SimpleNavbarFragment that shows a commerce section.
 * buildFragment first reads the section's service from Settings. For COMMERCE, COMMERCE_SEARCH and
 * COMMERCE_COLLECTIONS it fetches the section's design template from DesignSettings instead of
 * using the templateType argument, while PROFILE_COMMERCE and COMMERCE_BAG pass templateType
 * through. Private static helpers then switch on the template or service, and each has a default
 * branch, so any value picks some fragment. Module types outside the handled six return null.
 */
package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.commerce.core.bag.fragments.CommerceBagListFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListCardFragment;
import com.obvizo.v2.commerce.core.catalog.list.fragments.CatalogListGridFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListClassicFragment;
import com.obvizo.v2.commerce.core.collections.fragments.CollectionListVisualFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileListCustomerFragment;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.IFragmentFactoryModule;

public class GBCommerceFragmentFactoryModule implements IFragmentFactoryModule {

    /**
     * The switch has only a default branch, so every template type, including new ones, yields a
     * ProfileListCustomerFragment. A null templateType still throws NullPointerException, because
     * Java switches on enums dereference the value.
     */
    private static SimpleNavbarFragment createProfileCommerceFragment(
            String sectionId , SettingsConstants.TemplateType templateType) {
        SimpleNavbarFragment profileCustomerListFragment;
        switch (templateType) {
            default:
                profileCustomerListFragment = ProfileListCustomerFragment.newInstance(
                        sectionId);
                break;
        }
        return profileCustomerListFragment;
    }

    /**
     * CATALOG_LIST_GRID selects the grid layout; every other template falls back to the card
     * layout.
     */
    private static SimpleNavbarFragment createCommerceFragment(String sectionId , SettingsConstants.TemplateType templateType) {
        SimpleNavbarFragment commerceListFragment;
        switch (templateType) {
            case CATALOG_LIST_GRID:
                commerceListFragment = CatalogListGridFragment.newInstance(sectionId);
                break;
            default:
                commerceListFragment = CatalogListCardFragment.newInstance(sectionId);
                break;
        }
        return commerceListFragment;
    }

    /**
     * TOS_TOS and the default branch build the same fragment, so any service other than privacy or
     * refund shows the terms of service.
     */
    private static SimpleNavbarFragment createCommerceTOSFragment(String sectionId , SettingsConstants.Service service) {
        SimpleNavbarFragment commerceTOSFragment;

        switch (service) {
            case TOS_TOS:
                commerceTOSFragment = TermsOfServiceFragment.newInstance(sectionId);
                break;
            case TOS_PRIVACY:
                commerceTOSFragment = PrivacyPolicyFragment.newInstance(sectionId);
                break;
            case TOS_REFUND:
                commerceTOSFragment = RefundPolicyFragment.newInstance(sectionId);
                break;
            default:
                commerceTOSFragment = TermsOfServiceFragment.newInstance(sectionId);
                break;
        }

        return commerceTOSFragment;
    }

    /**
     * Only a default branch exists, so the bag always uses the list fragment whatever template is
     * passed.
     */
    private static SimpleNavbarFragment createCommerceBagFragment(
            String sectionId , SettingsConstants.TemplateType templateType) {
        SimpleNavbarFragment commerceBagFragment;
        switch (templateType) {
            default:
                commerceBagFragment = CommerceBagListFragment.newInstance(sectionId);
                break;
        }
        return commerceBagFragment;
    }

    /**
     * instanceIndex is forwarded unchanged to the search fragment; the template does not affect
     * which class is built.
     */
    private static SimpleNavbarFragment createCommerceSearchFragment(
            String sectionId , int instanceIndex , SettingsConstants.TemplateType templateType) {
        SimpleNavbarFragment simpleNavbarFragment;
        switch (templateType) {
            default:
                simpleNavbarFragment = CommerceSearchSectionFragment.newInstance(sectionId,
                                                                                 instanceIndex);
                break;
        }
        return simpleNavbarFragment;
    }

    /**
     * COMMERCE_COLLECTIONS_VISUAL selects the visual list; every other template gets the classic
     * list. Both receive the same second argument.
     */
    private static SimpleNavbarFragment createCommerceCollectionsFragment(
            String sectionId , SettingsConstants.TemplateType templateType) {

        SimpleNavbarFragment collectionsListFragment;
        switch (templateType) {
            case COMMERCE_COLLECTIONS_VISUAL:
                collectionsListFragment = CollectionListVisualFragment.newInstance(sectionId , -1);
                break;
            default:
                collectionsListFragment = CollectionListClassicFragment.newInstance(sectionId , -1);
                break;
        }
        return collectionsListFragment;
    }

    @Override
    public SimpleNavbarFragment buildFragment(SettingsConstants.ModuleType moduleType , String sectionId ,
                                              SettingsConstants.TemplateType templateType , int instanceIndex) {

        // Looked up on every call, although only the COMMERCE_TOS branch reads it.
        SettingsConstants.Service sectionService = Settings.getGbsettingsSectionsService(
                sectionId);
        SimpleNavbarFragment fragment;
        // A null moduleType throws NullPointerException here rather than reaching the default
        // branch.
        switch (moduleType) {
            case PROFILE_COMMERCE:
                fragment = createProfileCommerceFragment(sectionId , templateType);
                break;
            case COMMERCE:
                // The caller's templateType is ignored here; the template comes from the section's
                // COMMERCE design settings.
                fragment = createCommerceFragment(sectionId , DesignSettings
                        .getGbsettingsSectionsDesignTemplate(sectionId ,
                                                             DesignSettings.DesignType.COMMERCE));
                break;
            case COMMERCE_TOS:
                fragment = createCommerceTOSFragment(sectionId , sectionService);
                break;
            case COMMERCE_BAG:
                fragment = createCommerceBagFragment(sectionId , templateType);
                break;
            case COMMERCE_SEARCH:
                fragment = createCommerceSearchFragment(sectionId , instanceIndex ,
                                                        DesignSettings.getGbsettingsSectionsDesignTemplate(
                                                                sectionId ,
                                                                DesignSettings.DesignType.COMMERCE_SEARCH));
                break;
            case COMMERCE_COLLECTIONS:
                fragment = createCommerceCollectionsFragment(sectionId , DesignSettings
                        .getGbsettingsSectionsDesignTemplate(sectionId ,
                                                             DesignSettings.DesignType.COMMERCE_COLLECTIONLIST));
                break;
            default:
                // Module types this factory does not handle produce null, so callers must check
                // the result before using it.
                fragment = null;
                break;
        }

        return fragment;
    }
}
