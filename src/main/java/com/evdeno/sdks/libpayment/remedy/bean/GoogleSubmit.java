/*
 * Keeps everything needed to send a Google Play purchase to the server again: the order's serial
 * id, the signed purchase JSON and its signature, the first-recharge flag and the local product
 * id. The no-argument constructor and the setters let a JSON parser rebuild it from the stored
 * list.
 */
package com.evdeno.sdks.libpayment.remedy.bean;

/**
 * What a Google Play submit sends: the order's serial id, the purchase's JSON and signature, and
 * whether it is a first recharge. Stored as JSON in the remedy prefs.
 */
public class GoogleSubmit extends SubmitBase {
    private String rechargeSerialId;
    /**
     * originalJson and signature must stay exactly as the store gave them, since the signature
     * covers that exact text.
     */
    private String originalJson;
    private String signature;
    private boolean first;
    private int localProductId;

    public GoogleSubmit() {
    }

    public GoogleSubmit(String rechargeSerialId, String originalJson, String signature, boolean first, int localProductId) {
        this.rechargeSerialId = rechargeSerialId;
        this.originalJson = originalJson;
        this.signature = signature;
        this.first = first;
        this.localProductId = localProductId;
    }

    public String getRechargeSerialId() {
        return rechargeSerialId;
    }

    public void setRechargeSerialId(String rechargeSerialId) {
        this.rechargeSerialId = rechargeSerialId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getLocalProductId() {
        return localProductId;
    }

    public void setLocalProductId(int localProductId) {
        this.localProductId = localProductId;
    }
}
