package com.dough.trade.model;

/**
 * Marks an order made of several linked orders (OTO, OCO, OTOCO).
 */
public interface ComplexOrder {
}
