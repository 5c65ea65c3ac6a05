/*
 * Runs GameActivity unchanged under a separate activity class.
 */
package com.sm.android.Activity;

public class LoginGameActivity extends GameActivity {}
