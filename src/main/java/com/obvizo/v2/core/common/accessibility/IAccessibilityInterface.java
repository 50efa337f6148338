package com.obvizo.v2.core.common.accessibility;

/**
 * A screen that gives its title to accessibility services (announced when the screen opens).
 */
public interface IAccessibilityInterface {

    String getScreenTitleForAccessibility();
}
