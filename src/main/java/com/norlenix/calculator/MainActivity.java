/*
 * Runs the Capacitor bridge activity unchanged, adding no behavior of its own.
 */
package com.norlenix.calculator;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {}
