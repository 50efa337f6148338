/*
 * Static integer ids naming a fragment container and a payment web view.
 */
package com.obvizo.v2.payment.mercadopago;

public abstract class R$id {
	public static int fragment_container = 2013331456;
	public static int view_payment_webview = 2013331457;
}
