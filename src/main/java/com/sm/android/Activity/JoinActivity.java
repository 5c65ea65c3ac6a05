/*
 * Runs the sign-up screen: a classic form (user name, password, email) plus Twitter, Facebook and
 * Google sign-in buttons. Each path ends by starting an HTTP task that takes this activity as its
 * listener, and the server JSON comes back through the onFinishHttp callbacks. A social reply can
 * ask for a missing email or a different user name through dialog fragments, and their positive
 * clicks send a new request. The Twitter id and screen name are kept in fields between these
 * steps. onCreate must run first, because later methods use the views, gSon, callbackManager and
 * mGoogleSignInClient that it sets. A successful login ends by finishing with RESULT_OK.
 */
package com.sm.android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sm.android.Component.FragmentHandler;
import com.sm.android.Component.GetEmailDialogFragment;
import com.sm.android.Component.GetUserNameDialogFragment;
import com.sm.android.Component.SimpleDialogFragment;
import com.sm.android.Conn.NetworkManager;
import com.sm.android.Data.DbHelper;
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.GsonWrapper.ErrorLoginResponse;
import com.sm.android.GsonWrapper.ErrorResponse;
import com.sm.android.GsonWrapper.SocialLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Task.HttpExtraSocialLoginTask;
import com.sm.android.Task.HttpRetrieveUserProfileAllDataTask;
import com.sm.android.Task.HttpSignUpTask;
import com.sm.android.Task.HttpSocialLoginTask;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.Parser;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.UserUtils;
import com.sm.android.View.ClickSpan;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the dialog and task listener interfaces so the dialogs and tasks it creates can call
 * back into this instance.
 */
public class JoinActivity extends FragmentActivity
        implements View.OnClickListener, GetEmailDialogFragment.OnListener,
        HttpRetrieveUserProfileAllDataTask.OnListener,
        HttpSocialLoginTask.OnListener, HttpSignUpTask.OnListener,
        GetUserNameDialogFragment.OnListener, HttpExtraSocialLoginTask.OnListener {
    /**
     * onActivityResult matches only GOOGLE_SIGN_IN and TWITTER_LOGIN_REQUEST_CODE by value. Every
     * other request code goes to the Facebook callbackManager, so a new code must not reuse either
     * of those two values.
     */
    private static final int TWITTER_LOGIN_REQUEST_CODE = 1;
    private static final int REQUEST_CODE_SIGN_IN = 2;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
    private static final int GOOGLE_SIGN_IN = 4;

    // google login
    private GoogleSignInClient mGoogleSignInClient = null;

    // social handler
    private ImageView twitterBtn, facebookBtn, googleBtn;

    // twitter login
    private String twitterUserId = "";
    /**
     * Both stay empty until the first Twitter result in onActivityResult. They are read again when
     * the email dialog's positive click repeats the Twitter login.
     */
    private String twitterScreenName = "";

    private OpenSansEditText userNameEt, passwordEt, emailAddressEt;
    private OpenSansTextView joinTermPolicyTv;

    /**
     * Created in onCreate on every run, even when Facebook login is not registered, so
     * onActivityResult can always forward to it.
     */
    private CallbackManager callbackManager;
    /**
     * Built in onCreate, and every onFinishHttp callback parses with it, so those callbacks depend
     * on onCreate having run.
     */
    private Gson gSon;

    /**
     * Set again on every call to isFacebookAppInstalled; nothing else reads it.
     */
    private PackageManager packageManager;

    /**
     * Static accessors that give outside and anonymous code access to this instance's private
     * members.
     */
    public static OpenSansEditText getPasswordEt(JoinActivity joinActivity) {
        return joinActivity.passwordEt;
    }

    public static void invokeSignUpRequest(JoinActivity joinActivity) {
        joinActivity.handleSignUpRequest();
    }

    /**
     * Called from the Graph request callback built in onCreate to hand the Facebook profile JSON
     * to the private login method.
     */
    public static void runFacebookLoginTask(JoinActivity joinActivity, JSONObject jObjData) {
        joinActivity.executeFacebookLoginTask(jObjData);
    }

    /**
     * Makes the given part of the view's text clickable.
     */
    public static void clickify(OpenSansTextView view, final String clickableText,
                                final ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        String string = text.toString();
        ClickSpan span = new ClickSpan(listener);

        // indexOf finds only the first occurrence. For example, for the text "Terms and Privacy"
        // and the clickable text "Privacy", start is 10 and end is 17.
        int start = string.indexOf(clickableText);
        int end = start + clickableText.length();
        // If the text does not contain the clickable text, the view is left as it is.
        if (start == -1) return;

        // Spannable text takes the span in place; any other text is copied into a SpannableString,
        // which is set back on the view. Either way the span ends up on the displayed text.
        if (text instanceof Spannable) {
            ((Spannable) text).setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            SpannableString s = SpannableString.valueOf(text);
            s.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(s);
        }

        // Taps only reach a ClickableSpan under a LinkMovementMethod. An existing one is kept, so
        // calling this twice on the same view, as onCreate does, leaves one movement method.
        MovementMethod m = view.getMovementMethod();
        if ((m == null) || !(m instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * FACEBOOK LOGIN
     */
    private void executeFacebookLoginTask(JSONObject jObjData) {
        // JSONObject.getString throws JSONException when a key is missing, for example when the
        // user withheld the email permission. That case ends in the catch block's toast rather
        // than a login.
        try {
            String userName = jObjData.getString("id");
            String userEmail = jObjData.getString("email");
            String firstName = jObjData.getString("first_name");
            String lastName = jObjData.getString("last_name");

            if (userEmail == null) {
                String appName = getString(R.string.app_name);
                String strError = getString(R.string.facebook_email_login_error, appName);
                Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
            } else {
                // the url for login social network
                final String urlApi = UrlBuilder.SOCIAL_LOGIN_URL;
                // The Google and Twitter paths build the same five slots in the same order: first
                // name, last name, social id, provider tag, email. Here the Facebook "id" fills
                // the id slot.
                final String[] argsSocialLoginTask = new String[]{firstName, lastName, userName,
                        "facebook", userEmail};
                final HttpSocialLoginTask taskSocialLoginTask =
                        new HttpSocialLoginTask(this, argsSocialLoginTask);

                taskSocialLoginTask.execute(urlApi);
            }
        } catch (JSONException e) {
            String appName = getString(R.string.app_name);
            String strError = getString(R.string.common_facebook_email_login_error, appName);
            Toast.makeText(this, strError, Toast.LENGTH_LONG).show();
        }
    }

    private void executeGoogleLoginTask(GoogleSignInAccount googleSignInAccount) {
        // getResult or the last signed-in account can yield no account; each guard here toasts a
        // generic error and returns before any request is made.
        if (googleSignInAccount == null) {
            AppLog.d("GoogleSignInAccout is null!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        String strDisplayName = googleSignInAccount.getDisplayName();
        if (strDisplayName == null || strDisplayName.isEmpty()) {
            AppLog.d("No display name!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        // Splits on single spaces and keeps at most two parts. "Ada Lovelace" gives "Ada" and
        // "Lovelace", "Ada King Lovelace" gives "Ada" and "King", and "Cher" gives "Cher" and "".
        String[] arrNames = strDisplayName.split(" ");
        String firstName=arrNames[0];
        String lastName = "";
        if(arrNames.length >= 2) {
            lastName = arrNames[1];
        }

        // The email must be present because it fills the last slot of the request; onCreate asks
        // for it through requestEmail.
        String emailAddress = googleSignInAccount.getEmail();
        if(emailAddress == null || emailAddress.isEmpty()) {
            AppLog.d("No email!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        String id = googleSignInAccount.getId();
        if(id == null || id.isEmpty()) {
            AppLog.d("No user Id!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        String urlApi = UrlBuilder.SOCIAL_LOGIN_URL;
        String[] argsSocialLoginTask = new String[]{firstName, lastName, id,
                "google", emailAddress};
        HttpSocialLoginTask taskSocialLoginTask = new HttpSocialLoginTask(this, argsSocialLoginTask);

        taskSocialLoginTask.execute(urlApi);
    }

    /**
     * Asks the user for an email address, since Twitter login does not provide one.
     */
    private void getTwitterEmail() {
        String appName = getString(R.string.app_name);
        String strGetEmail = getString(R.string.get_email_str, appName);

        // If an email is already stored under SOCIAL_LOGIN_EMAIL, the prompt switches to the
        // "already exists" message instead of the general request.
        String strEmail = SharedPrefs.getInstance().getString(SharedPrefs.SOCIAL_LOGIN_EMAIL, "");
        if (!strEmail.isEmpty()) {
            strGetEmail = getResources().getString(R.string.prev_email_already_exist_str);
        }

        // The user's answer comes back through onGetEmailDialogPositiveClick or
        // onGetEmailDialogNegativeClick.
        GetEmailDialogFragment getEmailDialogFragment = FragmentHandler.getGetEmailDialogFragmentInstance(strGetEmail);
        getEmailDialogFragment.show(getSupportFragmentManager(), "GetEmailDialogFragment");
    }

    /**
     * Asks the user for another user name, since the given one already exists.
     */
    private void getUserName(String twitterScreenName) {
        String promptStr;
        // The parameter hides the field of the same name; callers pass the server's user_login. A
        // null value gives the bare message, and "bob" gives "'bob' " followed by the message.
        if (twitterScreenName == null) {
            promptStr = getResources().getString(R.string.user_name_already_exists);
        } else {
            String userNameStr = "'" + twitterScreenName + "' ";
            promptStr = userNameStr + getResources().getString(R.string.user_name_already_exists);
        }

        GetUserNameDialogFragment getUserNameDialogFragment =
                FragmentHandler.getGetUserNameDialogFragmentInstance(promptStr);
        getUserNameDialogFragment.show(getSupportFragmentManager(), "GetUserNameDialogFragment");
    }

    private void handleGoogleLogin() {
        // A cached Google account skips the sign-in UI and goes straight to the server request.
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(this);

        if (googleSignInAccount != null) {
            executeGoogleLoginTask(googleSignInAccount);
        } else {
            // mGoogleSignInClient is built in onCreate. The chosen account comes back to
            // onActivityResult under GOOGLE_SIGN_IN.
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        }
    }

    private void handleSignUpRequest() {
        // All three values are trimmed, so input made only of spaces counts as empty.
        String userNameStr = userNameEt.getText().toString().trim();
        String passwordStr = passwordEt.getText().toString().trim();
        String emailStr = emailAddressEt.getText().toString().trim();

        // The checks run in order, and only the first one that fails shows a dialog: empty fields,
        // then a user name shorter than four characters ("abc" fails, "abcd" passes), then email
        // format.
        if (userNameStr.isEmpty() || passwordStr.isEmpty() || emailStr.isEmpty()) { // if EDIT TEXT is empty
            DialogFragment simpleDialogFragment =
                    FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "",
                            getResources().getString(R.string.activity_join_field_cant_empty_str));
            simpleDialogFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else if (userNameStr.length() < 4) {
            DialogFragment simpleDialogFragment =
                    FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "",
                            getResources().getString(R.string.activity_join_username_cant_less_than_four_str));
            simpleDialogFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else if (!StrUtils.isValidEmail(emailStr)) {
            DialogFragment simpleDialogFragment =
                    FragmentHandler.getSimpleDialogFragmentInstance(SimpleDialogFragment.DEFAULT_REQUEST, "",
                            getResources().getString(R.string.activity_join_email_not_form_str));
            simpleDialogFragment.show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else {
            // The event is sent before the network check, so an attempt is counted even when the
            // device is offline.
            GaTracker.sendEvent(R.string.cat_sign_up, R.string.action_classic, 0);
            // When offline this shows a toast and starts no task.
            if (NetworkManager.isNetworkAvailableWithToast(this)) {
                String urlApi = UrlBuilder.SIGN_UP_URL;
                HttpSignUpTask httpSignUpTask = new HttpSignUpTask(this, userNameStr, passwordStr, emailStr);
                httpSignUpTask.execute(urlApi);
            }
        }
    }

    private void handleStartMainActivity() {
        // Returns RESULT_OK with an empty intent to whichever activity started this one for a
        // result.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * If already connected to Twitter, skip the login
     */
    private void handleTwitterLogin() {
        // if not connect just do the connect goes to login page
        if (!T4JTwitterLoginActivity.isConnected(this)) {
            // When T4JTwitterLoginActivity reports an existing connection, this method does
            // nothing. onActivityResult logs out of Twitter after each successful login so the
            // next tap opens this screen again.
            Intent intent = new Intent(this, T4JTwitterLoginActivity.class);
            // The consumer key and secret are read from string resources and passed to the login
            // activity as extras.
            intent.putExtra("twitter_consumer_key", getString(R.string.twitter_consumer_key));
            intent.putExtra("twitter_consumer_secret", getString(R.string.twitter_consumer_secret));
            startActivityForResult(intent, TWITTER_LOGIN_REQUEST_CODE);
        }
    }

    private void loginCramUsingTwitter(String emailAddress) {
        // the url for login social network
        String urlApi = UrlBuilder.SOCIAL_LOGIN_URL;
        // The Twitter screen name fills the first-name slot and the last name is empty. This
        // relies on the fields set in onActivityResult.
        String[] argsSocialLoginTask = new String[]{this.twitterScreenName, "", this.twitterUserId,
                "twitter", emailAddress};
        HttpSocialLoginTask taskSocialLoginTask = new HttpSocialLoginTask(this, argsSocialLoginTask);
        taskSocialLoginTask.execute(urlApi);
    }

    public boolean isFacebookAppInstalled() {
        // Utility method to check if facebook app is installed
        boolean bInstalled = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so the flag
            // becomes true only if the call returns.
            packageManager = getApplicationContext().getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", 0);
            bInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            bInstalled = false;
        }
        return bInstalled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == GOOGLE_SIGN_IN) {
            // The Task returned
            // from this call is always completed.
            Task<GoogleSignInAccount> googleIntent = GoogleSignIn.getSignedInAccountFromIntent(intent);
            try {
                // getResult throws ApiException when sign-in was cancelled or failed; that case
                // only logs and toasts.
                GoogleSignInAccount googleSignInAccount = googleIntent.getResult(ApiException.class);
                executeGoogleLoginTask(googleSignInAccount);
            } catch (ApiException e) {
                AppLog.d("Exception caught while loggin in to Google account " + e.toString());
                Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == TWITTER_LOGIN_REQUEST_CODE) {
            // deal with twitter login request intent
            if (resultCode == 1) {
                // need to disconnect before another login
                T4JTwitterLoginActivity.logOutOfTwitter(getApplicationContext());

                // hit webservice to login
                if (intent != null) {
                    // The login activity returns the user id and screen name in these extras, and
                    // they are kept in fields for a later retry with an email.
                    Bundle bundle = intent.getExtras();
                    this.twitterUserId = bundle.getString("uri.twitter.userid");
                    this.twitterScreenName = bundle.getString("uri.twitter.screenname");

                    // no twitter email is sent here
                    final String emailAddress = "";
                    loginCramUsingTwitter(emailAddress);
                }
            } else if (resultCode == 2) {
                // Any result code other than 1 and 2 is ignored.
                AppLog.d("TWITTER LOGIN FAIL");
            }
        } else {
            // The Facebook SDK uses its own request code, so any result not matched above is
            // passed to the callback manager, which runs the callback registered in onCreate.
            callbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Each social button first checks the network, which shows a toast and blocks the action
        // when offline.
        switch (v.getId()) {
            case R.id.join_twitter_btn:
                if (NetworkManager.isNetworkAvailableWithToast(this)) {
                    GaTracker.sendEvent(R.string.cat_sign_up, R.string.action_twitter, 0);
                    handleTwitterLogin();
                }
                break;
            case R.id.join_facebook_btn:
                if (NetworkManager.isNetworkAvailableWithToast(this)) {
                    // Facebook login is offered only when the Facebook app is installed, which
                    // matches onCreate registering the callback only in that case.
                    if (isFacebookAppInstalled()) {
                        GaTracker.sendEvent(R.string.cat_sign_up, R.string.action_facebook, 0);
                        // Asks for the email and public_profile permissions. The result returns
                        // through onActivityResult, then callbackManager, then the onSuccess
                        // callback.
                        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
                    } else {
                        ToastUtils.toastMsg(R.string.error_facebook_app_not_installed);
                    }
                }
                break;
            case R.id.join_google_plus_btn:
                if (NetworkManager.isNetworkAvailableWithToast(this)) {
                    GaTracker.sendEvent(R.string.cat_sign_up, R.string.action_google_plus, 0);
                    handleGoogleLogin();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_join);

        String textStr = getString(R.string.alert_dialog_privacy_policy_privacy_policy_str);
        String textTerms = getString(R.string.alert_dialog_privacy_policy_service_terms_str);
        // Make the particular keyword clickable
        TextView termsTextView = (TextView) findViewById(R.id.txt_terms_of_service);
        TextView privacyTextView = (TextView) findViewById(R.id.txt_privacy_policy);

        // Without LinkMovementMethod the ClickableSpans set below would not react to taps.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
        privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

        SpannableString privacySpannable = new SpannableString(textStr);
        SpannableString termsSpannable = new SpannableString(textTerms);

        ClickableSpan termsClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the page in an external app chosen by the system for ACTION_VIEW.
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.flashcards.example/terms?mobile=1"));
                startActivity(browseIntent);
            }
        };

        ClickableSpan privacyPolicyClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.flashcards.example/privacy?mobile=1"));
                startActivity(browseIntent);
            }
        };


        // The text is searched for itself, so for non-empty text the start is 0 and the end is its
        // length, and the whole string becomes the link. For example, text of length 14 gives the
        // span 0 to 14.
        int privacyStartIndex = textStr.indexOf(getString(R.string.alert_dialog_privacy_policy_privacy_policy_str));
        int privacyEndIndex = privacyStartIndex + getString(R.string.alert_dialog_privacy_policy_privacy_policy_str).length();

        int termsStartIndex = textTerms.indexOf(getString(R.string.alert_dialog_privacy_policy_service_terms_str));
        int termsEndIndex = termsStartIndex + getString(R.string.alert_dialog_privacy_policy_service_terms_str).length();

        // The span is set only when the index search found the text.
        if (privacyStartIndex != -1)
            privacySpannable.setSpan(privacyPolicyClickableSpan, privacyStartIndex, privacyEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (termsStartIndex != -1)
            termsSpannable.setSpan(termsClickableSpan, termsStartIndex, termsEndIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyTextView.setText(privacySpannable);
        termsTextView.setText(termsSpannable);


        AppWindow.setActionBarTitleFont(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The onFinishHttp callbacks depend on this Gson instance.
        gSon = new GsonBuilder().create();

        // Kept in a final local so the key listener below can hide the soft keyboard.
        final InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        this.userNameEt = (OpenSansEditText) findViewById(R.id.join_username_et);
        this.passwordEt = (OpenSansEditText) findViewById(R.id.join_password_et);
        this.emailAddressEt = (OpenSansEditText) findViewById(R.id.join_email_address_et);
        this.twitterBtn = (ImageView) findViewById(R.id.join_twitter_btn);
        this.facebookBtn = (ImageView) findViewById(R.id.join_facebook_btn);
        this.googleBtn = (ImageView) findViewById(R.id.join_google_plus_btn);

        joinTermPolicyTv = (OpenSansTextView) findViewById(R.id.join_term_policy_tv);

        // The same view is made clickable twice. The term-of-service text opens TermPolicyActivity
        // with IS_TERM_SHOWN true, and the privacy-policy text opens it with false.
        String termServiceText = getResources().getString(R.string.activity_join_term_service_str);
        clickify(joinTermPolicyTv, termServiceText, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(JoinActivity.this, TermPolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(TermPolicyActivity.IS_TERM_SHOWN, true);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        String privacyPolicyText = getResources().getString(R.string.activity_join_privacy_policy_str);
        clickify(joinTermPolicyTv, privacyPolicyText, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                Intent intent = new Intent(JoinActivity.this, TermPolicyActivity.class);
                Bundle bundle = new Bundle();
                bundle.putBoolean(TermPolicyActivity.IS_TERM_SHOWN, false);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Kindle devices hide the Google button, so handleGoogleLogin cannot be reached there.
        if(App.getInstance().isKindleDevice()) {
            googleBtn.setVisibility(View.GONE);
        }
        else {
            googleBtn.setVisibility(View.VISIBLE);
        }

        this.twitterBtn.setOnClickListener(this);
        this.facebookBtn.setOnClickListener(this);
        this.googleBtn.setOnClickListener(this);

        // hit the enter
        emailAddressEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_DOWN makes one Enter press submit once rather than also
                // on key up. Returning true consumes the key so the field does not act on it
                // again.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Any view in this window supplies the token, so the keyboard is hidden even
                    // though the focus is on the email field.
                    inputMethodManager.hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
                    handleSignUpRequest();
                    return true;
                } else {
                    return false;
                }
            }
        });

        GaTracker.sendScreenView(R.string.screen_sign_up);

        // requestEmail is needed because executeGoogleLoginTask rejects an account without an
        // email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        this.callbackManager = CallbackManager.Factory.create();

        // we need to ensure that facebook app is installed
        if (isFacebookAppInstalled()) {
            LoginManager.getInstance()
                    .registerCallback(this.callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // The login result holds only a token, so a Graph "me" request fetches
                            // the profile, and its callback passes the JSON to
                            // executeFacebookLoginTask.
                            GraphRequest graphRequest =
                                    GraphRequest.newMeRequest(loginResult.getAccessToken(),
                                            new GraphRequest.GraphJSONObjectCallback() {
                                                @Override
                                                public void onCompleted(JSONObject jObjData, GraphResponse response) {
                                                    JoinActivity.runFacebookLoginTask(JoinActivity.this, jObjData);
                                                }
                                            });

                            Bundle parameters = new Bundle();
                            // These fields are the keys that executeFacebookLoginTask reads with
                            // getString; dropping one makes that method fall into its
                            // JSONException branch.
                            parameters.putString("fields", "id, email, first_name, last_name");
                            graphRequest.setParameters(parameters);
                            graphRequest.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            // nothing to do here
                        }

                        @Override
                        public void onError(FacebookException fbException) {
                            String appName = getString(R.string.app_name);
                            String strError = getString(R.string.common_facebook_email_login_error, appName);
                            Toast.makeText(JoinActivity.this, strError, Toast.LENGTH_LONG).show();
                        }
                    });

            // Logs out any existing Facebook session, so a tap on the button starts a new login
            // instead of reusing an old token.
            if (AccessToken.getCurrentAccessToken() != null) {
                LoginManager.getInstance().logOut();
            }
        }
    }

    @Override
    public void onFinishHttpLoginTask(String strResultGsonStr) {
        // A null result means the request produced no body, and only the default error toast is
        // shown.
        if (strResultGsonStr == null) {
            ToastUtils.toastDefaultErrorMsg();
            return;
        }

        // The same JSON is read as up to three shapes in turn. A non-null access_token marks
        // success; otherwise it is read as a SocialLoginResponse for its status, and then as an
        // ErrorLoginResponse for a message.
        AuthLoginResponse authLoginResponse = gSon.fromJson(strResultGsonStr, AuthLoginResponse.class);
        if (authLoginResponse.access_token != null) {
            // before we allow the user to enter main activity
            // we need to execute http retrieve user profile all data task
            // first we want to clear local database first
            boolean clearDataIfConflict = UserUtils.clearUserDataIfConflict(authLoginResponse);
            // true starts the full profile download for the returned user_id; false finishes at
            // once with RESULT_OK.
            if (clearDataIfConflict) {
                String urlApi = UrlBuilder.getRetrieveUserProfileUrl(authLoginResponse.user_id);
                HttpRetrieveUserProfileAllDataTask httpRetrieveUserProfileAllDataTask =
                        new HttpRetrieveUserProfileAllDataTask(JoinActivity.this);
                httpRetrieveUserProfileAllDataTask.execute(urlApi);
            } else {
                handleStartMainActivity();
            }
        } else {
            SocialLoginResponse socialLoginResponse = gSon.fromJson(strResultGsonStr, SocialLoginResponse.class);
            int statusCode = socialLoginResponse.status;
            // Status 3 opens the email dialog, status 4 opens the user-name dialog, and any other
            // status falls through to the error message.
            if (statusCode == 3) {
                getTwitterEmail();
            } else if (statusCode == 4) {
                getUserName(socialLoginResponse.user_login);
            } else {
                ErrorLoginResponse errorLoginResponse = gSon.fromJson(strResultGsonStr, ErrorLoginResponse.class);
                String errorMsg = errorLoginResponse.error;
                // When the reply has no error field, nothing is shown to the user.
                if (errorMsg != null) {
                    ToastUtils.toastMsg(errorMsg);
                }
            }
        }
    }

    @Override
    public void onFinishHttpRetrieveUserProfileAllDataTask(String strResultGsonStr) {
        if (strResultGsonStr == null) {
            ToastUtils.toastDefaultErrorMsg();
            return;
        }

        // Any non-null body reaching here is read as an ErrorResponse and its error_description is
        // toasted. Finishing the screen is left to onStartMainActivity.
        ErrorResponse errorResponse = gSon.fromJson(strResultGsonStr, ErrorResponse.class);
        ToastUtils.toastMsg(errorResponse.error_description);
    }

    @Override
    public void onFinishHttpSignUpTask(String strResultGsonStr) {
        if (strResultGsonStr == null) {
            ToastUtils.toastDefaultErrorMsg();
            return;
        }

        AuthLoginResponse authLoginResponse = gSon.fromJson(strResultGsonStr, AuthLoginResponse.class);
        // On success the database and preferences are wiped before the new auth response is
        // stored. Swapping those steps would erase the new login.
        if (authLoginResponse.access_token != null) {
            // clear any local data
            DbHelper.clearAllDbData();
            SharedPrefs.getInstance().clear();

            SharedPrefs.getInstance().setAuthLoginResponse(authLoginResponse);
            // The profile download uses the user_id from the new auth response just stored.
            String urlApi = UrlBuilder.getRetrieveUserProfileUrl(authLoginResponse.user_id);
            HttpRetrieveUserProfileAllDataTask httpRetrieveUserProfileAllDataTask =
                    new HttpRetrieveUserProfileAllDataTask(JoinActivity.this);
            httpRetrieveUserProfileAllDataTask.execute(urlApi);
        } else {
            // When there is no token, Parser takes the error text from the raw reply and it is
            // toasted.
            String errMsg = Parser.getInstance().getErrorJoinResponseInStr(strResultGsonStr);
            ToastUtils.toastMsg(errMsg);
        }
    }

    @Override
    public void onGetEmailDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onGetEmailDialogPositiveClick(DialogFragment dialog, String emailStr) {
        // The dialog is dismissed before the input is checked, so an invalid address shows a new
        // dialog. This repeats until the address is valid or the user cancels.
        dialog.dismiss();

        if (StrUtils.isValidEmail(emailStr)) {
            // Repeats the Twitter login with the stored Twitter id and screen name and the address
            // just entered.
            loginCramUsingTwitter(emailStr);
        } else {
            String strGetEmail = getResources().getString(R.string.previous_email_input_invalid_str);
            GetEmailDialogFragment getEmailDialogFragment = FragmentHandler.getGetEmailDialogFragmentInstance(strGetEmail);
            getEmailDialogFragment.show(getSupportFragmentManager(), "GetEmailDialogFragment");
        }
    }

    @Override
    public void onGetUserNameDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    @Override
    public void onGetUserNameDialogPositiveClick(DialogFragment dialog, String userNameStr) {
        dialog.dismiss();

        // the url for login social network
        String urlApi = UrlBuilder.SOCIAL_LOGIN_URL;
        // Sends the new user name to the same social login URL through a separate task.
        HttpExtraSocialLoginTask httpExtraSocialLoginTask = new HttpExtraSocialLoginTask(this, userNameStr);
        httpExtraSocialLoginTask.execute(urlApi);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                NavUtils.navigateUpFromSameTask(this);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStartMainActivity() {
        // Called as a listener callback and finishes the screen with RESULT_OK through the same
        // path as the other success cases.
        handleStartMainActivity();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
