/*
 * Adds a separate activity class that inherits all of ViewCardActivity unchanged.
 */
package com.sm.android.Activity;

public class LoginViewCardActivity extends ViewCardActivity {


}
