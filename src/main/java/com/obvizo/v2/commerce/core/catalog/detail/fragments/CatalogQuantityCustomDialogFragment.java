/*
 * Shows a dialog where the user types a product quantity and passes the text to a
 * ProductDetailsViewModel for validation, then reacts to what the view model publishes. The view
 * model comes from the activity's provider under the product id as key, so the dialog shares one
 * instance with anything else that asks for that key. The confirm button gets its click handler in
 * onStart so that a tap only runs validation. The dialog closes only when a non-null product
 * quantity arrives, and error types show a message under the input instead. onCreateDialog must
 * run before onStart because the button handler and both observers use the alertDialog it stores.
 */
package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.data.viewmodels.ProductDetailsViewModel;
import com.obvizo.v2.core.common.viewgroups.GBLinearLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.data.Settings;

public class CatalogQuantityCustomDialogFragment extends DialogFragment {

    public static final String TAG = "CatalogQuantityCustomDialogFragment";

    private EditText quantityEdit;

    private AlertDialog alertDialog;

    /**
     * Key for the shared view model, set by the one-argument constructor or restored from saved
     * state in onCreate.
     */
    private String mProductId;
    private ProductDetailsViewModel mViewModel;

    /**
     * Error label that stays hidden until the error-type observer shows it.
     */
    private GBTextView mTvError;

    /**
     * The fragment framework uses this constructor when it re-creates the dialog, so mProductId
     * stays null until onCreate reads saved state.
     */
    public CatalogQuantityCustomDialogFragment() {
    }

    public CatalogQuantityCustomDialogFragment(String productId) {
        mProductId = productId;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog restored by the system is made with no argument, and gets its product id back.
        if (savedInstanceState != null)
            mProductId = savedInstanceState.getString("productId");
        // The same key always returns the same view model instance for this activity, which is how
        // the dialog sees the product's stock and quantity.
        mViewModel = ViewModelProviders.of(getActivity()).get(mProductId, ProductDetailsViewModel.class);
        // Both observers are bound to the context cast to LifecycleOwner, which is the host
        // activity's lifecycle, so callbacks can arrive while the dialog is not showing; each
        // observer checks isShowing for that reason.
        mViewModel.getQuantityErrorType().observe((LifecycleOwner) getContext(), quantityErrorTypeObserver);
        mViewModel.getProductQuantity().observe((LifecycleOwner) getContext(), productQuantityObserver);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or a re-created dialog gets a null product
        // id.
        outState.putString("productId", mProductId);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The parent is null because the AlertDialog supplies its own container for the custom
        // view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.catalog_product_quantity_dialog, null);
        GBLinearLayout linearLayout = view.findViewById(R.id.product_quantity_dialog_container);
        linearLayout.setIsRtl(Settings.getGbsettingsIsrtl());
        ((GBTextView) view.findViewById(R.id.tv_title)).setText(Languages.getCommerceDetailsQuantity());
        quantityEdit = view.findViewById(R.id.quantity_edit);
        quantityEdit.setHint(Languages.getCommerceDetailsInsertQuantity());
        // Brings up a numeric keyboard, but the text can still be empty, so the view model must
        // handle input such as "".
        quantityEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        quantityEdit.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mTvError = (GBTextView) view.findViewById(R.id.tv_error);

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        // A null listener here keeps the button; the real handler is set in onStart, since a
        // builder listener closes the dialog after every click.
        builder.setPositiveButton(Languages.getConfirm(), null);

        builder.setNegativeButton(Languages.getCancel(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; the view model is not told.
                dialog.cancel();
            }
        });

        alertDialog = builder.create();
        return alertDialog;
    }

    @Override
    public void onStart() {
        // super.onStart shows the dialog, and the positive button can be fetched only after that.
        super.onStart();

        //Set onClickListener manually to avoid the dialog being dismissed by the button
        alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back through getProductQuantity or getQuantityErrorType rather
                // than as a return value; for example "12" can close the dialog, while "0" can end
                // up showing an error.
                mViewModel.validateQuantityInput(quantityEdit.getText().toString());
            }
        });
    }

    /**
     * Any non-null value closes the dialog, even one equal to the last. LiveData delivers the
     * current value on subscription in onCreate, before the dialog is shown, and the isShowing
     * check skips that delivery.
     */
    private Observer<Integer> productQuantityObserver = new Observer<Integer>() {
        @Override
        public void onChanged(Integer productQuantity) {
            if (productQuantity != null) {
                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        }
    };

    private Observer<ProductDetailsViewModel.QuantityErrorType> quantityErrorTypeObserver = new Observer<ProductDetailsViewModel.QuantityErrorType>() {
        @Override
        public void onChanged(ProductDetailsViewModel.QuantityErrorType quantityErrorType) {
            if (quantityErrorType != null) {
                switch (quantityErrorType) {

                    case INVALID_QUANTITY:
                        if (null != alertDialog && alertDialog.isShowing() && mTvError != null) {
                            mTvError.setVisibility(View.VISIBLE);
                            mTvError.setText(Languages.getCommerceDetailsInvalidQuantity());
                        }
                        break;

                    case NO_AVAILABLE_STOCK_FOR_INPUT:
                        // Replaces the typed number with the variant stock: typing 10 when the
                        // stock is 3 leaves "3" in the field, with the cursor moved to its end.
                        if (mViewModel.getVariantStock().getValue() != null && null != alertDialog && alertDialog.isShowing()
                                && mTvError != null && quantityEdit != null) {
                            quantityEdit.setText(mViewModel.getVariantStock().getValue().toString());
                            quantityEdit.setSelection(quantityEdit.getText().length());
                            mTvError.setVisibility(View.VISIBLE);
                            mTvError.setText(Languages.getCommerceDetailsNoStock());
                        }
                        break;

                    // Other error types leave the dialog as it is.
                    default:
                        break;
                }
            }
        }
    };

}
