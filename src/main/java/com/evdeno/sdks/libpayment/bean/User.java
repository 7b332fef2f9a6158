/*
 * Pairs a user id with its token in public fields.
 */
package com.evdeno.sdks.libpayment.bean;

import java.io.Serializable;

public class User implements Serializable {
	public String id;
	public String token;

	public User(String id, String token) {
		this.id = id;
		this.token = token;
	}
}
