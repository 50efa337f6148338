/*
 * Static integer ids naming a payment authorization layout and a loading callback layout.
 */
package com.obvizo.v2.payment.mercadopago;

public abstract class R$layout {
	public static int mercadopago_payment_authorization_layout = 2013396992;
	public static int mercadopago_payment_loading_callback_activity = 2013396993;
}
