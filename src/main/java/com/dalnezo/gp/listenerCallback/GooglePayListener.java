package com.dalnezo.gp.listenerCallback;

/**
 * Kept by DalnezoPay.googlePlay for Play billing results; billing is not part of this library, so
 * nothing reports through it.
 */
public interface GooglePayListener {
}
