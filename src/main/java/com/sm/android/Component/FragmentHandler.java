/*
 * Holds Bundle keys and static factory methods that create fragments with their inputs attached as
 * arguments. Each factory makes an instance with the no-argument constructor, writes its
 * parameters into a new Bundle under that fragment's keys, and attaches the Bundle with
 * setArguments. Values stored this way come back when Android recreates a fragment through that
 * same constructor, whereas constructor parameters would be lost. The reading class must use the
 * same constant and value type; for example, DashBoardFragment reads
 * DASH_BOARD_CURRENT_POSITION_URI with getInt in onCreateView. The class keeps no state.
 */
package com.sm.android.Component;

import android.os.Bundle;

import com.sm.android.Task.HttpModifyUserDataFragTask;

public class FragmentHandler
{
    /**
     * Every key has its own prefixed string, so values written for different fragments cannot
     * collide even if they end up in one Bundle.
     */
    public final static String PROGRESS_DIALOG_MSG = "memorizar.progress.dialog.msg";
    public final static String ALERT_DIALOG_FRAGMENT_DIALOG_TYPE = "memorizar.alert.dialog.fragment.dialog.type";
    public final static String ALERT_DIALOG_FRAGMENT_HEADER = "memorizar.alert.dialog.fragment.header";
    public final static String ALERT_DIALOG_FRAGMENT_MSG = "memorizar.alert.dialog.fragment.msg";
    public final static String PROCEED_DIALOG_FRAGMENT_HEADER = "memorizar.proceed.dialog.fragment.header";
    public final static String PROCEED_DIALOG_FRAGMENT_MSG = "memorizar.proceed.dialog.fragment.msg";
    public final static String SIMPLE_DIALOG_FRAGMENT_DIALOG_TYPE =
        "memorizar.simple.dialog.fragment.dialog.type";
    public final static String SIMPLE_DIALOG_FRAGMENT_HEADER      = "memorizar.simple.dialog.fragment.header";
    public final static String SIMPLE_DIALOG_FRAGMENT_MSG         = "memorizar.simple.dialog.fragment.msg";
    public final static String EDIT_CARD_KEY_ID                   = "memorizar.edit.card.key.id";
    public final static String EDIT_CARD_SIDE                     = "memorizar.edit.card.side";
    public final static String EDIT_CARD_POS                      = "memorizar.edit.card.pos";
    public final static String EDIT_CARD_TOTAL_SIZE               = "memorizar.edit.card.total.size";
    public final static String CARD_PAGE_FRONT_TEXT               = "memorizar.card.page.front.text";
    public final static String CARD_PAGE_FRONT_IMAGE              = "memorizar.card.page.front.image";
    public final static String CARD_PAGE_BACK_TEXT                = "memorizar.card.page.back.text";
    public final static String CARD_PAGE_BACK_IMAGE               = "memorizar.card.page.back.image";
    public final static String CARD_PAGE_HINT_TEXT                = "memorizar.card.page.hint.text";
    public final static String CARD_PAGE_HINT_IMAGE               = "memorizar.card.page.hint.image";
    public final static String CARD_PAGE_IS_FRONT_FIRST           = "memorizar.card.page.is.front.first";
    public final static String CARD_VIEW_DIALOG_FRAGMENT_TEXT     = "memorizar.card.view.dialog.fragment.text";
    public final static String CARD_VIEW_DIALOG_FRAGMENT_INPUT_TEXT = "memorizar.card.view.dialog.fragment.input.text";
    public final static String CARD_VIEW_DIALOG_FRAGMENT_IMAGE    = "memorizar.card.view.dialog.fragment.image";
    public final static String DUMMY_FRAGMENT_TXT                 = "memorizar.dummy.fragment.txt";
    public final static String GET_EMAIL_DIALOG_FRAGMENT_MSG      = "memorizar.get.email.dialog.fragment.msg";
    public final static String GET_USERNAME_DIALOG_FRAGMENT_MSG   = "memorizar.get.username.dialog.fragment.msg";
    public final static String CONFIRM_SET_DIALOG_MSG             = "memorizar.confirm.set.dialog.msg";
    /**
     * Holds an int group index, not text; DashBoardFragment reads it with getInt, which gives 0
     * when the key is absent.
     */
    public final static String DASH_BOARD_CURRENT_POSITION_URI    = "memorizar.dash.board.current.position.uri";
    public final static String MODIFY_USER_PROFILE_TYPE           = "memorizar.modify.user.profile.type";
    public final static String MODIFY_USER_PROFILE_URL            = "memorizar.modify.user.profile.url";

    /**
     * Stores the type as an int and the header and message as strings; the type is passed through
     * unchecked, and null strings are kept as null.
     */
    public static AlertDialogFragment getAlertDialogFragmentInstance(int dialogType, String header,
                                                                    String msg)
    {
        AlertDialogFragment alertDialogFragment = new AlertDialogFragment();
        Bundle              bundle              = new Bundle();

        bundle.putInt(FragmentHandler.ALERT_DIALOG_FRAGMENT_DIALOG_TYPE, dialogType);
        bundle.putString(FragmentHandler.ALERT_DIALOG_FRAGMENT_HEADER, header);
        bundle.putString(FragmentHandler.ALERT_DIALOG_FRAGMENT_MSG, msg);
        alertDialogFragment.setArguments(bundle);

        return alertDialogFragment;
    }

    /**
     * Writes the key id as a string and side, position and total size as ints under the EDIT_CARD
     * keys, passing each value through unchanged.
     */
    public static CardEditFragment getCardEditFragment(String keyId, int side, int pos, int totalSize)
    {
        CardEditFragment cardEditFragment = new CardEditFragment();

        Bundle bundle = new Bundle();

        bundle.putString(FragmentHandler.EDIT_CARD_KEY_ID, keyId);
        bundle.putInt(FragmentHandler.EDIT_CARD_SIDE, side);
        bundle.putInt(FragmentHandler.EDIT_CARD_POS, pos);
        bundle.putInt(FragmentHandler.EDIT_CARD_TOTAL_SIZE, totalSize);
        cardEditFragment.setArguments(bundle);

        return cardEditFragment;
    }

    /**
     * Seven values go in: text and an image URL for the front, back and hint, plus whether the
     * front is shown first; any of the strings may be null and is stored as given.
     */
    public static CardPageFragment getCardPageFragment(String frontText, String frontImageUrl,
                                                       String backText, String backImageUrl,
                                                       String hintText, String hintImageUrl,
                                                       boolean isFrontFirst)
    {
        CardPageFragment cardPageFragment = new CardPageFragment();
        Bundle           bundle           = new Bundle();

        bundle.putString(FragmentHandler.CARD_PAGE_FRONT_TEXT, frontText);
        bundle.putString(FragmentHandler.CARD_PAGE_FRONT_IMAGE, frontImageUrl);
        bundle.putString(FragmentHandler.CARD_PAGE_BACK_TEXT, backText);
        bundle.putString(FragmentHandler.CARD_PAGE_BACK_IMAGE, backImageUrl);
        bundle.putString(FragmentHandler.CARD_PAGE_HINT_TEXT, hintText);
        bundle.putString(FragmentHandler.CARD_PAGE_HINT_IMAGE, hintImageUrl);
        bundle.putBoolean(FragmentHandler.CARD_PAGE_IS_FRONT_FIRST, isFrontFirst);
        cardPageFragment.setArguments(bundle);

        return cardPageFragment;
    }

    /**
     * This two-argument form stores an empty input text, so all three CARD_VIEW keys are present
     * whichever overload is used.
     */
    public static CardViewDialogFragment getCardViewDialogFragment(String imageUrl,
                                                                   String imageCaption)
    {
        CardViewDialogFragment cardViewDialogFragment = new CardViewDialogFragment();
        Bundle                 bundle                 = new Bundle();

        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_IMAGE, imageUrl);
        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_TEXT, imageCaption);
        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_INPUT_TEXT, "");
        cardViewDialogFragment.setArguments(bundle);

        return cardViewDialogFragment;
    }

    /**
     * Same as the form above but with the caller's input text; both overloads must write the same
     * three keys.
     */
    public static CardViewDialogFragment getCardViewDialogFragment(String imageUrl,
                                                                   String imageCaption, String inputText)
    {
        CardViewDialogFragment cardViewDialogFragment = new CardViewDialogFragment();
        Bundle                 bundle                 = new Bundle();

        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_IMAGE, imageUrl);
        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_TEXT, imageCaption);
        bundle.putString(FragmentHandler.CARD_VIEW_DIALOG_FRAGMENT_INPUT_TEXT, inputText);
        cardViewDialogFragment.setArguments(bundle);

        return cardViewDialogFragment;
    }

    /**
     * Stores only the message under CONFIRM_SET_DIALOG_MSG.
     */
    public static ConfirmSetDialogFragment getConfirmSetDialogFragment(String msg)
    {
        ConfirmSetDialogFragment confirmSetDialogFragment = new ConfirmSetDialogFragment();
        Bundle                   bundle                   = new Bundle();

        bundle.putString(FragmentHandler.CONFIRM_SET_DIALOG_MSG, msg);
        confirmSetDialogFragment.setArguments(bundle);

        return confirmSetDialogFragment;
    }

    /**
     * This is the only method here that sets the arguments DashBoardFragment depends on;
     * currentPosition is passed to expandGroup as the group shown open first, and the dashboard
     * has five groups, 0 to 4.
     */
    public static DashBoardFragment getDashBoardFragmentInstance(int currentPosition)
    {
        DashBoardFragment dashBoardFragment = new DashBoardFragment();
        Bundle            bundle            = new Bundle();

        bundle.putInt(FragmentHandler.DASH_BOARD_CURRENT_POSITION_URI, currentPosition);
        dashBoardFragment.setArguments(bundle);

        return dashBoardFragment;
    }

    /**
     * Stores the message under GET_EMAIL_DIALOG_FRAGMENT_MSG.
     */
    public static GetEmailDialogFragment getGetEmailDialogFragmentInstance(String msg)
    {
        GetEmailDialogFragment getEmailDialogFragment = new GetEmailDialogFragment();
        Bundle                 bundle                 = new Bundle();

        bundle.putString(FragmentHandler.GET_EMAIL_DIALOG_FRAGMENT_MSG, msg);
        getEmailDialogFragment.setArguments(bundle);

        return getEmailDialogFragment;
    }

    /**
     * Stores the message under GET_USERNAME_DIALOG_FRAGMENT_MSG.
     */
    public static GetUserNameDialogFragment getGetUserNameDialogFragmentInstance(String msg)
    {
        GetUserNameDialogFragment getUserNameDialogFragment = new GetUserNameDialogFragment();
        Bundle                    bundle                    = new Bundle();

        bundle.putString(FragmentHandler.GET_USERNAME_DIALOG_FRAGMENT_MSG, msg);
        getUserNameDialogFragment.setArguments(bundle);

        return getUserNameDialogFragment;
    }

    /**
     * Built like the fragments: the URL and the int type go into the task's arguments Bundle under
     * the MODIFY_USER_PROFILE keys.
     */
    public static HttpModifyUserDataFragTask getHttpModifyUserDataFragTask(String url, int type)
    {
        HttpModifyUserDataFragTask httpModifyUserDataFragTask = new HttpModifyUserDataFragTask();

        Bundle bundle = new Bundle();

        bundle.putInt(FragmentHandler.MODIFY_USER_PROFILE_TYPE, type);
        bundle.putString(FragmentHandler.MODIFY_USER_PROFILE_URL, url);
        httpModifyUserDataFragTask.setArguments(bundle);

        return httpModifyUserDataFragTask;
    }

    /**
     * Stores a header and a message under the PROCEED keys.
     */
    public static ProceedDialogFragment getProceedDialogFragmentInstance(String header, String msg)
    {
        ProceedDialogFragment proceedDialogFragment = new ProceedDialogFragment();
        Bundle                bundle                = new Bundle();

        bundle.putString(FragmentHandler.PROCEED_DIALOG_FRAGMENT_HEADER, header);
        bundle.putString(FragmentHandler.PROCEED_DIALOG_FRAGMENT_MSG, msg);
        proceedDialogFragment.setArguments(bundle);

        return proceedDialogFragment;
    }

    /**
     * Stores the progress text under PROGRESS_DIALOG_MSG.
     */
    public static ProgressDialogFragment getProgressDialogFragment(String msg)
    {
        ProgressDialogFragment progressDialogFragment = new ProgressDialogFragment();
        Bundle                 bundle                 = new Bundle();

        bundle.putString(FragmentHandler.PROGRESS_DIALOG_MSG, msg);
        progressDialogFragment.setArguments(bundle);

        return progressDialogFragment;
    }

    /**
     * Same shape as the alert factory but writes the SIMPLE_DIALOG keys, so this fragment never
     * sees values meant for the alert dialog.
     */
    public static SimpleDialogFragment getSimpleDialogFragmentInstance(int dialogType, String header,
                                                                       String msg)
    {
        SimpleDialogFragment simpleDialogFragment = new SimpleDialogFragment();
        Bundle               bundle               = new Bundle();

        bundle.putInt(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_DIALOG_TYPE, dialogType);
        bundle.putString(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_HEADER, header);
        bundle.putString(FragmentHandler.SIMPLE_DIALOG_FRAGMENT_MSG, msg);
        simpleDialogFragment.setArguments(bundle);

        return simpleDialogFragment;
    }
}
