/*
 * Three constants naming a printer command language; the enum holds no state or behaviour.
 */
package com.evderen.huimei.logistics.utils.printutil;

/**
 * The command language a connected printer is driven with: ESC/POS (receipts), TSC (TSPL labels)
 * or CPCL (labels). This app prints CPCL.
 */
public enum PrinterCommand {
    ESC,
    TSC,
    CPCL
}
