/*
 * Checks the commerce module's services as the app reaches them, through the bridge from
 * GBCommerceModuleManager. It covers the form fields' JSON output, a validator driven by the
 * shop's field settings, cache clearing and module reset. bridge() and infos() are the only access
 * points. Tests change shop settings over http and then call resetCommerceModule so the module
 * reloads them. The reload arrives later, so tests poll with waitFor instead of reading at once.
 */
package com.obvizo.v2.module;

import static com.obvizo.v2.Screens.launch;
import static com.obvizo.v2.Screens.waitFor;
import static com.obvizo.v2.ShopStandIn.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.obvizo.v2.Screens;
import com.obvizo.v2.ShopStandIn;
import com.obvizo.v2.commerce.core.data.CommerceFormValidator;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.forms.fields.*;
import com.obvizo.v2.core.common.activities.HomeRootActivity;
import com.obvizo.v2.core.common.utils.ui.FormsDrowpdownCustomAdapter;
import com.obvizo.v2.core.data.commerce.models.GBCommerceBaseInfos;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceModuleInterface;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.List;

/** What the commerce module offers the core, reached through its bridge as the app does (the launcher's bag entry is in BagTest). */
@RunWith(RobolectricTestRunner.class)
public class ModuleTest {

    @BeforeClass
    public static void server() throws Exception {
        ShopStandIn.start();
    }

    @Before
    public void reset() throws Exception {
        // The shop reset and the logout come before the module reset, so the reloaded module
        // starts from a clean shop and no user.
        http("POST", "/__test/reset", "{}");
        GBApiUserManager.instance().doLocalLogout();
        // Fresh module data: a LiveData of the singletons whose post was dropped by a previous test's end never posts again.
        bridge().resetCommerceModule();
    }

    @Test
    public void formFieldsWriteOneJsonObject() throws Exception {
        // The fields need an Activity context; launching the shop screen provides one.
        Activity a = launch("shop");
        GBMatFieldBasic number = new GBMatFieldBasic(a);
        number.initField("qty", "number");
        // Worked case: the number field's "3,5" is written as "3.5", while the price field keeps
        // "12,50" as typed.
        number.setText("3,5");
        GBMatFieldBasic text = new GBMatFieldBasic(a);
        text.initField("note", "text");
        // The quotes must come out escaped, or the joined JSON below would not parse.
        text.setText("say \"hi\"");
        GBMatFieldPrice price = new GBMatFieldPrice(a);
        price.initField("budget", "text");
        price.getPriceEditText().setText("12,50");
        GBMatFieldDatePicker date = new GBMatFieldDatePicker(a);
        date.initField("day", "text");
        Calendar when = Calendar.getInstance();
        // Sets 5 March 2026 at 9:07 (Calendar months count from zero). The date field writes
        // "2026-3-5" without padding, and the time field writes "9:07" with the minutes padded.
        when.set(2026, Calendar.MARCH, 5, 9, 7);
        date.setMCurrentDate(when);
        GBMatFieldTimePicker time = new GBMatFieldTimePicker(a);
        time.initField("hour", "text");
        time.setMCurrentDate(when);
        GBMatFieldDropdown size = new GBMatFieldDropdown(a);
        size.initField("size", "text");
        // With the items "", "S" and "M", index 2 selects "M"; the empty first item is the blank
        // choice.
        size.setMAdapter(adapter(a, size.getSpinner(), "", "S", "M"));
        size.getSpinner().setSelection(2);
        GBMatFieldAddress address = new GBMatFieldAddress(a);
        address.initField("where", "text");
        address.getAddressEditText().setText("8 rue Oberkampf");
        address.getCityEditText().setText("Paris");
        address.getStateEditText().setText("IDF");
        address.getPostalEditText().setText("75011");
        // Selecting "France" at index 1 writes the country as "fr" in the address object, next to
        // an empty address2.
        address.setMAdapter(adapter(a, address.getCountrySpinner(), "", "France"));
        address.getCountrySpinner().setSelection(1);
        GBMatFieldCheckboxes terms = new GBMatFieldCheckboxes(a);
        terms.initField("terms", "text");
        ((CheckBox) terms.getChildAt(0)).setChecked(true);

        // Each getFieldData returns a bare "key":value fragment, so the fragments are joined by
        // commas and wrapped in braces to form one object. A malformed fragment makes this parse
        // throw.
        JSONObject json = new JSONObject("{" + String.join(",", number.getFieldData(), text.getFieldData(), price.getFieldData(),
                date.getFieldData(), time.getFieldData(), size.getFieldData(), address.getFieldData(), terms.getFieldData()) + "}");
        assertEquals("3.5", json.getString("qty"));
        assertEquals("say \"hi\"", json.getString("note"));
        assertEquals("12,50", json.getString("budget"));
        assertEquals("2026-3-5", json.getString("day"));
        assertEquals("9:07", json.getString("hour"));
        assertEquals("M", json.getString("size"));
        assertEquals("{\"address\":\"8 rue Oberkampf\",\"address2\":\"\",\"city\":\"Paris\",\"state\":\"IDF\",\"zipCode\":\"75011\",\"country\":\"fr\"}",
                json.getJSONObject("where").toString());
        assertTrue(json.getBoolean("terms"));
        // The number and price inputs pass their regex checks, and the dropdown and address count
        // as filled.
        assertTrue(number.isRegexOK() && price.isRegexOK() && size.isFieldFilled() && address.isFieldFilled());
    }

    @Test
    public void formValidatorFollowsTheShopFieldSettings() throws Exception {
        // Makes the phone mandatory and hides the company.
        http("POST", "/__test/shop", "{\"phone_number_visibility\": \"MANDATORY\", \"company_visibility\": \"HIDDEN\"}");
        bridge().resetCommerceModule();
        // The reset reloads the infos asynchronously, so the test waits until the new phone
        // setting shows before checking the validator.
        assertTrue(waitFor(() -> infos() != null && infos().phone_number_visibility == GBCommerceBaseInfos.FieldVisibility.MANDATORY, 10000));
        assertFalse(CommerceFormValidator.INSTANCE.isPhoneNumberValid(""));
        // With the phone mandatory, "" and "061" fail and "0612" passes.
        assertFalse(CommerceFormValidator.INSTANCE.isPhoneNumberValid("061"));
        assertTrue(CommerceFormValidator.INSTANCE.isPhoneNumberValid("0612"));
        // With the company hidden, the field is not displayed and an empty value is accepted.
        assertFalse(CommerceFormValidator.INSTANCE.shouldDisplayCompanyField(""));
        assertTrue(CommerceFormValidator.INSTANCE.isCompanyValid(""));
    }

    @Test
    @Config(qualifiers = "w360dp-h1600dp")
    public void clearCacheEmptiesTheSavedBagAndVariants() throws Exception {
        HomeRootActivity home = launch("shop");
        assertTrue(Screens.waitForText(home, "Classic T-shirt", 20000));
        CommerceCacheManager cache = CommerceCacheManager.getInstance();
        // Waits until the bag and variant 1011 are cached, so that the clearing below has
        // something to remove.
        assertTrue(waitFor(() -> cache.getCommerceBag() != null && cache.getVariantById("1011") != null, 10000));
        bridge().clearCache();
        // clearCache acts at once: both lookups read null right after it.
        assertNull(cache.getCommerceBag());
        assertNull(cache.getVariantById("1011"));
        // Relaunching the shop still lists the product, so the catalog loads again after the
        // clear.
        assertTrue(Screens.waitForText(launch("shop"), "Classic T-shirt", 20000));
    }

    @Test
    public void resetReloadsTheShopInfosIntoNewData() throws Exception {
        launch("shop");
        assertTrue(waitFor(() -> infos() != null, 10000));
        // The infos object held before the reset, kept so its identity can be compared.
        Object before = CommerceRepository.getInstance().getCommerceInfos();
        http("POST", "/__test/shop", "{\"legal_name\": \"Renamed SAS\"}");
        bridge().resetCommerceModule();
        // The reset creates a new infos object, and the validator holds that same new one rather
        // than the old one.
        assertNotSame(before, CommerceRepository.getInstance().getCommerceInfos());
        assertSame(CommerceRepository.getInstance().getCommerceInfos(), CommerceFormValidator.INSTANCE.getMCommerceBaseInfosLiveData());
        // The new data then loads the renamed legal name.
        assertTrue(waitFor(() -> infos() != null && "Renamed SAS".equals(infos().legal_name), 10000));
    }

    private static ICommerceModuleInterface bridge() {
        // The manager returns the bridge without the commerce interface type, so it is cast here.
        return (ICommerceModuleInterface) GBCommerceModuleManager.getInstance().getBridgeImplementation();
    }

    private static GBCommerceBaseInfos infos() {
        // Null until the shop infos have loaded, which is why the waits check for null first.
        return bridge().getCommerceBaseInfos();
    }

    private static FormsDrowpdownCustomAdapter adapter(Activity a, Spinner spinner, String... items) {
        FormsDrowpdownCustomAdapter adapter = new FormsDrowpdownCustomAdapter(a, android.R.layout.simple_spinner_item, List.of(items),
                0xff000000, 14, null, false, false);
        // Sets the adapter on the spinner and returns it, so the field's setMAdapter gets the same
        // adapter the spinner shows.
        spinner.setAdapter(adapter);
        return adapter;
    }
}
