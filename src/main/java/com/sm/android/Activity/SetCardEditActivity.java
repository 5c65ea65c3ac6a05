/*
 * Subclass of CardEditActivity that adds nothing and inherits all of its behavior.
 */
package com.sm.android.Activity;

public class SetCardEditActivity extends CardEditActivity {

}
