/*
 * Shared base that supplies the constant _t parameter used by each server request.
 */
package com.evdeno.sdks.libpayment.api.server;

public class ServerAPI {
	public static final String _t = "200";
}
