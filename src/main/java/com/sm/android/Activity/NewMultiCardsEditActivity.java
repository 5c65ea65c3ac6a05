/*
 * Runs MultiCardsEditActivity unchanged under a separate activity class.
 */
package com.sm.android.Activity;

public class NewMultiCardsEditActivity extends MultiCardsEditActivity {
}
