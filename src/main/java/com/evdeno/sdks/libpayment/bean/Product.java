/*
 * Plain product record with public fields, built either empty or with all six values at once.
 */
package com.evdeno.sdks.libpayment.bean;

import java.io.Serializable;

public class Product implements Serializable {
	public int balance;
	public String currency;
	public int localProductId;
	public int money;
	public String paymentProductId;
	public int returnBalance;

	public Product() {}

	public Product(int balance, String currency, 
			int localProductId, int money, String paymentProductId, int returnBalance) {
		this.balance = balance;
		this.currency = currency;
		this.localProductId = localProductId;
		this.money = money;
		this.paymentProductId = paymentProductId;
		this.returnBalance = returnBalance;
	}

	@Override
	public String toString() {
		// Joins name:value pairs with a vertical bar, e.g.
		// balance:100|currency:USD|localProductId:1|...; a null string field prints as null.
		return "balance:" + balance + "|currency:" + currency + "|localProductId:" + localProductId
				+ "|money:" + money + "|paymentProductId:" + paymentProductId + "|returnBalance:" + returnBalance;
	}
}
