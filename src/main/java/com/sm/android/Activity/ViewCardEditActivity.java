/*
 * Adds nothing to CardEditActivity and runs with its inherited behaviour unchanged.
 */
package com.sm.android.Activity;

public class ViewCardEditActivity extends CardEditActivity {}
