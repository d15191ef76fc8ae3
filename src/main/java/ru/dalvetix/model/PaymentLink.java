/*
 * Holds a payment id together with its payment URL, both set by the constructor.
 */
package ru.dalvetix.model;

/**
 * Модель ссылки на оплату
 */
public class PaymentLink {
	public int paymentId;
	public String paymentUrl;
	
	
	public PaymentLink(int paymentId, String paymentUrl) {
		this.paymentId = paymentId;
		this.paymentUrl = paymentUrl;
	}
}
