/*
 * Signs a user in with a username and password or through Twitter, Facebook or Google, and
 * finishes with RESULT_OK once the account is ready. Each route builds request data and hands it
 * to an HTTP task with this activity as listener. The task callbacks parse the returned JSON and
 * then fetch the profile, finish, or open a dialog for a missing email or username. Provider
 * results come back through onActivityResult, which handles the Google and Twitter codes itself
 * and passes every other code to the Facebook callback manager. Twitter identity fields are kept
 * on the instance because the email dialog can resend the Twitter login later.
 */
package com.sm.android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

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
import com.sm.android.GsonWrapper.AuthLoginResponse;
import com.sm.android.GsonWrapper.ErrorLoginResponse;
import com.sm.android.GsonWrapper.ErrorResponse;
import com.sm.android.GsonWrapper.SocialLoginResponse;
import com.sm.android.Prefs.SharedPrefs;
import com.sm.android.Task.HttpExtraSocialLoginTask;
import com.sm.android.Task.HttpLoginTask;
import com.sm.android.Task.HttpRetrieveUserProfileAllDataTask;
import com.sm.android.Task.HttpSocialLoginTask;
import com.sm.android.Utils.App;
import com.sm.android.Utils.AppLog;
import com.sm.android.Utils.AppWindow;
import com.sm.android.Utils.GaTracker;
import com.sm.android.Utils.StrUtils;
import com.sm.android.Utils.ToastUtils;
import com.sm.android.Utils.UrlBuilder;
import com.sm.android.Utils.UserUtils;
import com.sm.android.View.OpenSansEditText;
import com.sm.android.View.OpenSansTextView;
import com.studymode.Memorizar.R;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements
        HttpLoginTask.OnListener, View.OnClickListener, HttpExtraSocialLoginTask.OnListener,
        HttpSocialLoginTask.OnListener, GetEmailDialogFragment.OnListener,
        HttpRetrieveUserProfileAllDataTask.OnListener, GetUserNameDialogFragment.OnListener {

    private OpenSansEditText userNameEt;
    private OpenSansEditText passwordEt;
    private OpenSansTextView forgotPasswordTv;
    private ImageView twitterBtn;
    private ImageView facebookBtn;
    private ImageView googleBtn;
    private PackageManager packageManager;
    /**
     * Receives Facebook results forwarded from onActivityResult; it is created even when the
     * Facebook app is missing, so that forwarding never meets a null manager.
     */
    private CallbackManager callbackManager;
    private GoogleSignInClient mGoogleSignInClient = null;

    /**
     * Request codes
     */
    private static final int REQUEST_CODE_SIGN_IN = 2;
    private static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 3;
    /**
     * Request code for the Twitter login activity; a result code of 1 leads to a login and 2 is
     * only logged.
     */
    private static final int TWITTER_LOGIN_REQUEST_CODE = 1;
    /**
     * Request code for the Google sign-in intent, matched in onActivityResult.
     */
    private static final int GOOGLE_SIGN_IN = 4;

    /**
     * Twitter keys
     */
    private String twitterUserId = "";
    /**
     * Set from the Twitter login result and read by loginCramUsingTwitter, also when the email
     * dialog resends the login later; empty until then.
     */
    private String twitterScreenName = "";

    /**
     * Shared variables
     */
    private Gson gSon;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Init action bar
        AppWindow.setActionBarTitleFont(this);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Create Gson instance
        gSon = new GsonBuilder().create();
        
        // Held in a final local so the password key listener below can hide the keyboard.
        final InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Init views
        userNameEt = (OpenSansEditText) findViewById(R.id.sub_login_username_et);
        passwordEt = (OpenSansEditText) findViewById(R.id.sub_login_password_et);
        forgotPasswordTv = (OpenSansTextView) findViewById(R.id.sub_login_forgot_password_tv);
        twitterBtn = (ImageView) findViewById(R.id.sub_login_twitter_btn);
        facebookBtn = (ImageView) findViewById(R.id.sub_login_facebook_btn);
        googleBtn = (ImageView) findViewById(R.id.sub_login_google_plus_btn);

        // Google sign-in is hidden on Kindle devices
        if (App.getInstance().isKindleDevice()) {
            googleBtn.setVisibility(View.GONE);
        } else {
            googleBtn.setVisibility(View.VISIBLE);
        }

        // Set views listeners
        forgotPasswordTv.setOnClickListener(this);
        twitterBtn.setOnClickListener(this);
        facebookBtn.setOnClickListener(this);
        googleBtn.setOnClickListener(this);

        OpenSansTextView logInTextView = (OpenSansTextView) findViewById(R.id.sub_login_sign_in_btn);
        logInTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handleLogInRequest();
            }
        });

        // Email is requested because executeGoogleLoginTask stops with an error toast when the
        // account has none.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        // Set listener
        passwordEt.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter submits, so one press sends one request, not
                // two; returning true consumes it, and other keys fall through to normal editing.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_ENTER) {
                    inputMgr
                            .hideSoftInputFromWindow(passwordEt.getWindowToken(), 0);
                    handleLogInRequest();
                    return true;
                }

                return false;
            }
        });

        GaTracker.sendScreenView(R.string.screen_log_in);

        callbackManager = CallbackManager.Factory.create();

        // Facebook connection
        if (isFacebookAppInstalled()) {
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // After a successful login, a Graph "me" request fetches id, email and
                            // names asynchronously, and its JSON goes to executeFacebookLoginTask.
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object,
                                                GraphResponse response) {
                                            executeFacebookLoginTask(object);
                                        }
                                    });
                            Bundle parameters = new Bundle();
                            parameters.putString("fields", "id, email, first_name, last_name");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        // Cancelling leaves the screen as it is, with no message.
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            String appName = getString(R.string.app_name);
                            String errMsg = getString(R.string.common_facebook_email_login_error,
                                    appName);
                            Toast.makeText(LoginActivity.this, errMsg, Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Checks the trimmed fields in order and shows a dialog for the first rule broken: both
     * filled, username at least 3 characters, password at least 6. Example: username "ab" with
     * password "secret1" passes the empty check and stops at the 3-character dialog. Only input
     * passing all three reaches the network check and HttpLoginTask, whose result arrives in
     * onFinishHttpLoginTask.
     */
    private void handleLogInRequest() {

        String userName = userNameEt.getText().toString().trim();
        String password = passwordEt.getText().toString().trim();

        if (userName.isEmpty() || password.isEmpty()) {
            FragmentHandler.getSimpleDialogFragmentInstance(
                    SimpleDialogFragment.DEFAULT_REQUEST,
                    "",
                    getResources().getString(
                            R.string.activity_sub_login_field_cant_empty_str))
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else if (userName.length() < 3) {
            FragmentHandler.getSimpleDialogFragmentInstance(
                    SimpleDialogFragment.DEFAULT_REQUEST,
                    "",
                    getResources()
                            .getString(
                                    R.string.activity_login_username_cant_less_than_three_str))
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else if (password.length() < 6) {
            FragmentHandler
                    .getSimpleDialogFragmentInstance(
                            SimpleDialogFragment.DEFAULT_REQUEST,
                            "",
                            getResources()
                                    .getString(
                                            R.string.activity_change_password_password_less_than_six_str))
                    .show(getSupportFragmentManager(), "SimpleDialogFragment");
        } else {
            GaTracker.sendEvent(R.string.cat_log_in, R.string.action_classic, 0);
            if (NetworkManager.isNetworkAvailableWithToast(LoginActivity.this)) {
                // Execute HttpLoginTask
                new HttpLoginTask(this, userName, password).execute(
                        UrlBuilder.LOGIN_URL);
            }
        }
    }

    /**
     * Opens the username dialog; with a suggested name such as bob the message is 'bob' followed
     * by the already-exists text, and with null it is that text alone. The positive click sends
     * the entered name through HttpExtraSocialLoginTask.
     */
    private void getUserName(String alteredUserName) {
        FragmentHandler
                .getGetUserNameDialogFragmentInstance(
                        alteredUserName == null ? getResources().getString(R.string.user_name_already_exists) : "'" + alteredUserName + "' " + getResources().getString(R.string.user_name_already_exists)
                )
                .show(getSupportFragmentManager(),
                        "GetUserNameDialogFragment");
    }

    /**
     * Asks for an email to complete a Twitter login. When SOCIAL_LOGIN_EMAIL already holds a
     * non-empty value, the previous-email message replaces the prompt that names the app.
     */
    private void getTwitterEmail() {
        String appName = getString(R.string.app_name);
        String emailDialogMsg = getString(R.string.get_email_str, appName);

        if (!SharedPrefs.getInstance()
                .getString(SharedPrefs.SOCIAL_LOGIN_EMAIL, "").isEmpty())

            emailDialogMsg = getResources().getString(
                    R.string.prev_email_already_exist_str);

        FragmentHandler
                .getGetEmailDialogFragmentInstance(emailDialogMsg)
                .show(getSupportFragmentManager(),
                        "GetEmailDialogFragment");
    }

    /**
     * Sends the Twitter screen name as the first-name field with an empty last name. twitterUserId
     * and twitterScreenName must already be set from onActivityResult. The first call passes an
     * empty email, a later one the address typed in the dialog.
     */
    private void loginCramUsingTwitter(String emailAddr) {

        String firstAndLastname = twitterScreenName;

        String[] socialLoginDetails = new String[]{
                firstAndLastname, // First name and last name
                "", // Last name
                twitterUserId, // User id
                "twitter", // Social type
                emailAddr // Email address
        };

        // Execute SocialLoginTask
        new HttpSocialLoginTask(this, socialLoginDetails).execute(
                UrlBuilder.SOCIAL_LOGIN_URL);
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is absent, and that is what
     * makes the result false; the package manager is also kept in a field.
     */
    public boolean isFacebookAppInstalled() {
        boolean app_installed = false;
        try {
            packageManager = getApplicationContext().getPackageManager();
            packageManager.getPackageInfo("com.facebook.katana", 0);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // getResult throws ApiException when sign-in fails, which ends in an error toast; a
        // returned account goes through the same checks as a cached one.
        if (requestCode == GOOGLE_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);

                executeGoogleLoginTask(account);

            } catch (ApiException e) {
                AppLog.d("Exception caught while loggin in to Google account " +
                        e.toString());
                Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == TWITTER_LOGIN_REQUEST_CODE) {
            // The Twitter session is ended before the ids are read; a null intent stops here and
            // no login request is sent.
            if (resultCode == 1) {

                // Logout the twitter
                T4JTwitterLoginActivity.logOutOfTwitter(getApplicationContext());

                if (data != null) {
                    Bundle extraKeys = data.getExtras();

                    twitterUserId = extraKeys.getString("uri.twitter.userid");
                    twitterScreenName = extraKeys.getString("uri.twitter.screenname");

                    // The email is empty on this first attempt; a status 3 response then leads to
                    // getTwitterEmail.
                    loginCramUsingTwitter("");
                }
            } else if (resultCode == 2) {
                AppLog.d("TWITTER LOGIN FAIL");
            }
        } else {
            // Pass the activity result to the Facebook callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {

        // Each provider button first checks connectivity, which also shows a toast when offline,
        // then logs an analytics event before starting its login.
        switch (v.getId()) {

            case R.id.sub_login_forgot_password_tv:
                // Start forgot password activity
                startActivity(new Intent(LoginActivity.this,
                        ForgotPasswordActivity.class));
                break;

            case R.id.sub_login_twitter_btn:
                if (NetworkManager.isNetworkAvailableWithToast(LoginActivity.this)) {
                    GaTracker.sendEvent(R.string.cat_log_in, R.string.action_twitter, 0);
                    // Handle twitter login
                    handleTwitterLogin();
                }
                break;

            case R.id.sub_login_facebook_btn:
                if (NetworkManager.isNetworkAvailableWithToast(LoginActivity.this)) {
                    if (isFacebookAppInstalled()) {
                        GaTracker.sendEvent(R.string.cat_log_in, R.string.action_facebook, 0);
                        // Requests email and public profile; the result returns through
                        // onActivityResult to callbackManager and then to the callback registered
                        // in onCreate.
                        LoginManager.getInstance().logInWithReadPermissions(LoginActivity.this, Arrays.asList("email", "public_profile"));
                    } else {
                        // Facebook app not installed message
                        ToastUtils.toastMsg(
                                R.string.error_facebook_app_not_installed);
                    }
                }
                break;

            case R.id.sub_login_google_plus_btn:
                // Handle google login
                if (NetworkManager.isNetworkAvailableWithToast(LoginActivity.this)) {
                    GaTracker.sendEvent(R.string.cat_log_in, R.string.action_google_plus, 0);
                    handleGoogleLogin();
                }
                break;
        }
    }

    /**
     * Does nothing when isConnected reports an active session. Otherwise it starts the Twitter
     * login activity with the consumer credentials from resources as extras, and the outcome comes
     * back under TWITTER_LOGIN_REQUEST_CODE.
     */
    private void handleTwitterLogin() {
        boolean isActive = T4JTwitterLoginActivity
                .isConnected(LoginActivity.this);

        // Start twitter login activity if no twitter session active
        if (!isActive) {
            // Starting Twitter4j login activity
            Intent intent = new Intent(LoginActivity.this,
                    T4JTwitterLoginActivity.class);
            intent.putExtra("twitter_consumer_key",
                    getString(R.string.twitter_consumer_key));
            intent.putExtra("twitter_consumer_secret",
                    getString(R.string.twitter_consumer_secret));

            startActivityForResult(intent, TWITTER_LOGIN_REQUEST_CODE);
        }
    }

    /**
     * Reuses the last signed-in Google account with no sign-in screen when one exists; otherwise
     * it launches the sign-in intent and continues in onActivityResult under GOOGLE_SIGN_IN.
     */
    private void handleGoogleLogin() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            executeGoogleLoginTask(account);
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // NavUtils goes to this activity's declared parent instead of just finishing.
        if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The same JSON is tried as up to three shapes in turn. A non-null access_token means success.
     * Otherwise a social-login status of 3 asks for an email and 4 asks for a new username, and
     * anything else toasts the error field when it is present. A null string means the request
     * failed and shows the default error.
     */
    @Override
    public void onFinishHttpLoginTask(String jsonString) {
        if (jsonString == null)
            ToastUtils.toastDefaultErrorMsg();
        else {
            // Create instance of AuthLoginResponse
            AuthLoginResponse loginResponse = gSon.fromJson(jsonString,
                    AuthLoginResponse.class);

            // if login successful
            if (loginResponse.access_token != null) {
                // Check if user is conflicted with current
                // active user. if its true execute HttpRetrieveUserProfileAllDataTask

                if (UserUtils.clearUserDataIfConflict(loginResponse)) {

                    String retrieveUserProfileUrl = UrlBuilder
                            .getRetrieveUserProfileUrl(loginResponse.user_id);

                    new HttpRetrieveUserProfileAllDataTask(LoginActivity.this).execute(retrieveUserProfileUrl);
                } else
                    handleStartMainActivity();
            } else {
                // Create instance of SocialLoginResponse
                SocialLoginResponse socialLoginResponse = gSon.fromJson(
                        jsonString, SocialLoginResponse.class);

                if (socialLoginResponse.status == 3) {
                    getTwitterEmail();
                } else if (socialLoginResponse.status == 4) {
                    getUserName(socialLoginResponse.user_login);
                } else {
                    // If the response has no status,
                    // the login was unsuccessful
                    ErrorLoginResponse errorLoginResponse = gSon.fromJson(
                            jsonString, ErrorLoginResponse.class);

                    if (errorLoginResponse.error != null) {
                        ToastUtils.toastMsg(errorLoginResponse.error);
                    }
                }
            }
        }
    }

    /**
     * A non-null response reaching this callback is read as an error and its error_description is
     * toasted; null shows the default error.
     */
    @Override
    public void onFinishHttpRetrieveUserProfileAllDataTask(String jsonString) {
        if (jsonString == null)
            ToastUtils.toastDefaultErrorMsg();
        else {
            // Create instance of ErrorResponse
            ErrorResponse errorResponse = gSon.fromJson(jsonString,
                    ErrorResponse.class);

            // Show the error message
            ToastUtils.toastMsg(errorResponse.error_description);
        }
    }

    @Override
    public void onStartMainActivity() {
        handleStartMainActivity();
    }

    /**
     * Returns RESULT_OK with an empty intent to the activity that started this one for a result,
     * then closes.
     */
    private void handleStartMainActivity() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    /**
     * Checks the account, display name, email and id in that order, toasting a generic error and
     * stopping at the first one missing. The name is split on single spaces and only the first two
     * tokens are kept: "Mary Ann Lee" gives first name Mary and last name Ann, while "Cher" gives
     * an empty last name.
     */
    private void executeGoogleLoginTask(GoogleSignInAccount account) {
        String firstName = "";
        String lastName = "";
        if (account == null) {
            AppLog.d("GoogleSignInAccout is null!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }
        String googleName = account.getDisplayName();
        if (googleName == null || googleName.isEmpty()) {
            AppLog.d("No display name!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        String[] tokens = googleName.split(" ");
        int length = tokens.length;

        firstName = tokens[0];
        if (length >= 2)
            lastName = tokens[1];

        String email = account.getEmail();
        if (email == null || email.isEmpty()) {
            AppLog.d("No email!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        String googleUserId = account.getId();
        if (googleUserId == null || googleUserId.isEmpty()) {
            AppLog.d("No user Id!");
            Toast.makeText(this, R.string.plus_generic_error, Toast.LENGTH_LONG).show();
            return;
        }

        String[] details = new String[]{
                firstName, // First name
                lastName, // Last name
                googleUserId, // User id,
                "google", // Social type
                email // Email address
        };

        new HttpSocialLoginTask(this, details)
                .execute(UrlBuilder.SOCIAL_LOGIN_URL);
    }

    /**
     * getString throws JSONException when any of the four fields is absent from the Graph
     * response, so a missing field ends in the error toast and no request is sent.
     */
    private void executeFacebookLoginTask(JSONObject facebookUserInfo) {
        String email = "";
        String firstName = "";
        String lastName = "";
        String id = "";
        String socialType = "facebook";
        try {
            id = facebookUserInfo.getString("id");
            email = facebookUserInfo.getString("email");
            firstName = facebookUserInfo.getString("first_name");
            lastName = facebookUserInfo.getString("last_name");

            if (email == null) {
                // If email empty, show text message
                String appName = getString(R.string.app_name);
                String errMsg = getString(R.string.facebook_email_login_error, appName);
                Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException e) {
            // If a field is missing, show text message
            String appName = getString(R.string.app_name);
            String errMsg = getString(R.string.common_facebook_email_login_error, appName);
            Toast.makeText(this, errMsg, Toast.LENGTH_LONG).show();
            return;
        }

        String[] socialLoginParams = new String[]{
                firstName, // First name
                lastName, // Last name
                id, // Social ID
                socialType, // Social type
                email // Email address
        };

        new HttpSocialLoginTask(this, socialLoginParams)
                .execute(UrlBuilder.SOCIAL_LOGIN_URL);
    }

    /**
     * A valid address resends the Twitter login with the stored ids. An invalid one reopens the
     * email dialog with the invalid-input message, so the user can retry until the address is
     * valid or cancel.
     */
    @Override
    public void onGetEmailDialogPositiveClick(DialogFragment dialog,
            String enteredEmail) {

        dialog.dismiss();

        // if the email is valid
        if (StrUtils.isValidEmail(enteredEmail)) {
            loginCramUsingTwitter(enteredEmail);
        } else {
            // If email invalid
            FragmentHandler
                    .getGetEmailDialogFragmentInstance(getResources()
                            .getString(
                                    R.string.previous_email_input_invalid_str))
                    .show(getSupportFragmentManager(),
                            "GetEmailDialogFragment");
        }
    }

    @Override
    public void onGetEmailDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }

    /**
     * Sends the new username through HttpExtraSocialLoginTask to the social login URL; its outcome
     * comes back through the task listener.
     */
    @Override
    public void onGetUserNameDialogPositiveClick(DialogFragment dialog,
            String newlyEnteredUserName) {
        dialog.dismiss();

        new HttpExtraSocialLoginTask(this, newlyEnteredUserName)
                .execute(UrlBuilder.SOCIAL_LOGIN_URL);
    }

    /**
     * Cancelling only closes the dialog; no login is sent and the user stays on this screen.
     */
    @Override
    public void onGetUserNameDialogNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
    }
}
