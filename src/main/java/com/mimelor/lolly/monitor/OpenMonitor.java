package com.mimelor.lolly.monitor;

/**
 * Base of the monitors that record a window or dialog being opened; they record through
 * ClickMonitor like the click monitors.
 */
public class OpenMonitor extends ClickMonitor {
}
