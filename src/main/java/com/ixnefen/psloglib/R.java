package com.ixnefen.psloglib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
}
