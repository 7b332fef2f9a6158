package com.ixnefen.ps_native;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
