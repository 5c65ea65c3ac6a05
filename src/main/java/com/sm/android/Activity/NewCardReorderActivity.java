/*
 * Reuses CardReorderActivity unchanged under a separate activity class.
 */
package com.sm.android.Activity;

public class NewCardReorderActivity extends CardReorderActivity {
}
