package com.sm.android.Activity;

/**
 * A specific implementation of SetEditInfoActivity.
 */
public class NewSetInfoActivity extends SetEditInfoActivity {
}
