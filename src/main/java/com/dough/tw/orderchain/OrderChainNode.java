package com.dough.tw.orderchain;

/**
 * One node of an order chain: an order of the chain or the chain's currently open positions.
 */
public abstract class OrderChainNode {
}
