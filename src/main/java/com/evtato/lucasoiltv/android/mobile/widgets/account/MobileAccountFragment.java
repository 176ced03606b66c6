/*
 * Account screen that switches between a login form and a signed-in view, and lists buttons for
 * the terms, support and help system categories. The launch clip and category set are supplied
 * before display. update then sets visibility from Channel's login state and its application SKU
 * lists, and builds one button per stored category. Login and logout go through Channel with
 * asynchronous callbacks. A successful login either restarts the app or, when a launch clip is
 * set, refreshes entitlements, pops this fragment and starts that clip. A failure shows an error
 * message. The purchase and subscription buttons open a MobileSkuListDialog.
 */
package com.evtato.lucasoiltv.android.mobile.widgets.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Category;
import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.MovieClip;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.utils.ErrorUtils;
import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractMobileActivity;
import com.evtato.lucasoiltv.android.AbstractMobileFragment;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.evtato.lucasoiltv.android.mobile.UIUtils;
import com.evtato.lucasoiltv.android.mobile.inapp.MobileSkuListDialog;

import java.io.IOException;
import java.util.ArrayList;

public class MobileAccountFragment extends AbstractMobileFragment implements View.OnClickListener
{
    private View view;

    private LinearLayout buttonContainer;

    private Button loginButton;
    private Button closeButton;
    private Button logoutButton;
    private View buttonSpacer;
    private EditText userName;
    private EditText password;

    private TextView userEmailView;

    private Button forgotPasswordButton;

    private Button purchaseButton;

    private Button subscriptionsButton;

    /**
     * System categories used for the extra buttons; null until setSystemCategories runs or a saved
     * bundle restores it.
     */
    private ArrayList<Category> categoryList;

    private static final String STATE_TAG_CATEGORY_LIST = "ACCOUNT_CATEGORY_LIST";

    private static final String STATE_TAG_LAUNCH_CONTENT_ID = "ACCOUNT_LAUNCH_CONTENT_ID";

    /**
     * Clip to play after a successful login; when null, a successful login restarts the app
     * instead.
     */
    private MovieClip launchContent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
        {
            categoryList = (ArrayList<Category>) savedInstanceState.getParcelable(STATE_TAG_CATEGORY_LIST);
            launchContent = savedInstanceState.getParcelable(STATE_TAG_LAUNCH_CONTENT_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.mobile_account_fragment, container, false);
        UIUtils.updateBackground(view, getActivity());


        closeButton = (Button) view.findViewById(R.id.mobile_login_close_btn);
        closeButton.setOnClickListener(this);
        // Hidden from the start, though its click handler still pops the back stack.
        closeButton.setVisibility(View.GONE);

        loginButton = (Button) view.findViewById(R.id.mobile_login_btn);
        loginButton.setOnClickListener(this);
        logoutButton = (Button) view.findViewById(R.id.mobile_logout_btn);
        logoutButton.setOnClickListener(this);

        forgotPasswordButton = (Button) view.findViewById(R.id.mobile_forgot_password_btn);
        forgotPasswordButton.setOnClickListener(this);
        if (AppConsts.isHideForgotPassword())
        {
            forgotPasswordButton.setVisibility(View.GONE);
        }

        purchaseButton = (Button) view.findViewById(R.id.mobile_purchase_btn);
        purchaseButton.setOnClickListener(this);

        subscriptionsButton = (Button) view.findViewById(R.id.mobile_subscriptions_btn);
        subscriptionsButton.setOnClickListener(this);

        userName = (EditText) view.findViewById(R.id.mobile_login_email);
        password = (EditText) view.findViewById(R.id.mobile_login_password);

        userEmailView = (TextView) view.findViewById(R.id.mobile_login_user_email);

        buttonContainer = (LinearLayout) view.findViewById(R.id.mobile_account_buttons);
        buttonSpacer = view.findViewById(R.id.mobile_account_button_spacer);

        // Restores the list from the bundle here too, so the update below sees saved categories.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_TAG_CATEGORY_LIST))
        {
            categoryList = savedInstanceState.getParcelableArrayList(STATE_TAG_CATEGORY_LIST);
            launchContent = savedInstanceState.getParcelable(STATE_TAG_LAUNCH_CONTENT_ID);
        }

        // Must run after the views above are found; earlier calls, such as from the factory, are
        // skipped because buttonContainer was still null.
        update();
        return view;
    }



    @Override
    public void onResume() {
        super.onResume();
        Channel.getInstance().postScreenTrack(Channel.getInstance().getSystemCategory(Category.SYSCAT_ACCOUNT));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (categoryList != null)
        {
            outState.putParcelableArrayList(STATE_TAG_CATEGORY_LIST, categoryList);
            // The launch clip is saved only alongside a non-null category list, so without a list
            // it is not restored on recreation.
            outState.putParcelable(STATE_TAG_LAUNCH_CONTENT_ID, launchContent);
        }
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard from the focused view before the view tree goes away; this local
        // variable shadows the view field.
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        closeButton.setOnClickListener(null);
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Dispatch compares view ids, so each button needs a distinct id in the layout.
        if (v.getId() == closeButton.getId())
        {
            getFragmentManager().popBackStack();
        }
        else if (v.getId() == loginButton.getId())
        {
            doLogIn();
        }
        else if (v.getId() == logoutButton.getId())
        {
            doLogout();
        }
        else if (v.getId() == forgotPasswordButton.getId())
        {
            // Replaces the account holder's content with the email-code screen and adds the change
            // to the back stack, so Back returns here.
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.account_content_holder, new MobileEmailCodeFragment())
                    .setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_top, R.anim.slide_in_bottom, R.anim.slide_out_bottom)
                    .addToBackStack(null)
                    .commit();
        }
        else if (v.getId() == purchaseButton.getId())
        {
            new MobileSkuListDialog((AbstractMobileActivity)getActivity()).showAvailableSkus();
        }
        else if (v.getId() == subscriptionsButton.getId())
        {
            new MobileSkuListDialog((AbstractMobileActivity)getActivity()).showPurchasedSkus();
        }
    }

    public void setLaunchContent(MovieClip movieClip)
    {
        launchContent = movieClip;
    }

    public void setSystemCategories(ContentSet categories)
    {
        categoryList = new ArrayList<>();
        // Keeps only system categories of the terms, support or help types and drops everything
        // else; an item that is not a Category would fail the cast.
        for (int i = 0; i != categories.count(); ++i)
        {
            Category c = (Category) categories.item(i);
            if (c.isSystemCategory() &&
                    (c.getCategoryType() == Category.SYSCAT_TERM_OF_SERVICE ||
            c.getCategoryType() == Category.SYSCAT_SUPPORT ||
            c.getCategoryType() == Category.SYSCAT_HELP))
            {
               categoryList.add(c);
            }
        }
        update();
    }

    private void update()
    {
        // A non-null buttonContainer also shows that onCreateView has already run.
        if (buttonContainer != null)
        {
            // When logged in, it shows the logout button and the external id and hides the login
            // form; otherwise the reverse.
            if (Channel.getInstance().hasLoggedIn())
            {
                logoutButton.setVisibility(View.VISIBLE);
                userEmailView.setVisibility(View.VISIBLE);
                userEmailView.setText(AppConsts.getExternalId());
                view.findViewById(R.id.mobile_login_wrapper).setVisibility(View.GONE);
            }
            else
            {
                view.findViewById(R.id.mobile_login_wrapper).setVisibility(View.VISIBLE);
                userEmailView.setVisibility(View.GONE);
                logoutButton.setVisibility(View.GONE);
            }

            // The boolean arguments go straight to Channel. A non-empty first list shows the
            // purchase button, and a non-empty second list shows the subscriptions button.
            if (!Channel.getInstance().getApplicationSkus(true, false, true).isEmpty())
            {
                purchaseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                purchaseButton.setVisibility(View.GONE);
            }

            if (Channel.getInstance().getApplicationSkus(true, true, false).isEmpty())
            {
              subscriptionsButton.setVisibility(View.GONE);
            }
            else
            {
                subscriptionsButton.setVisibility(View.VISIBLE);
            }


            // With no categories, the spacer is hidden and every child of the container is
            // removed.
            if (categoryList != null && !categoryList.isEmpty())
            {
                buttonSpacer.setVisibility(View.VISIBLE);
                addButtons();
            }
            else
            {
                buttonSpacer.setVisibility(View.GONE);
                buttonContainer.removeAllViews();
            }
        }

    }

    /**
     * Inflates one button per stored category and appends it to the container; each click opens
     * that category through showCategory.
     */
    private void addButtons() {
        LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
        for (Category category : categoryList)
        {
            View buttonView = inflater.inflate(R.layout.mobile_account_button, null, false);
            Button b = (Button) buttonView.findViewById(R.id.mobile_account_btn);
            b.setText(category.getLabel());
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCategory(category);
                }
            });
            buttonContainer.addView(buttonView);
        }
    }

    //LOGIN helpers
    private void doLogIn() {
        String email = userName.getText().toString();
        String password = this.password.getText().toString();

        // Both fields must be non-empty; otherwise no request is sent and an alert asks the user
        // to check the input.
        if (!email.isEmpty() && !password.isEmpty()) {
            showProgress(true);

            // The callback first hides progress, then handles the result; on failure it also
            // clears the password and returns focus to the email field.
            Channel.getInstance().logIn(email, password, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception e) {
                    showProgress(false);
                    MobileAccountFragment.this.handleLoginResult(result, e);
                    if (!OmsObj.isApiSuccess(result))
                    {
                        MobileAccountFragment.this.password.setText("");
                        MobileAccountFragment.this.userName.requestFocus();
                    }

                }
            });
        } else {
            AppConsts.simpleAlertOK(getActivity(), null, getActivity().getResources().getString(R.string.check_signup_input));
        }
    }

    public void doLogout() {

        // The app restarts once logout completes, whatever the result or error.
        Channel.getInstance().logOut(getActivity(), new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception e) {
                App.restartApp();
            }
        });
    }

    public void handleLoginResult(OmsObj omsobj, Exception e) {
        // The callback can arrive after the fragment is detached; in that case the result is
        // dropped.
        if (!isAdded() || (getActivity() == null)) {
            return;
        }

        if (OmsObj.isApiSuccess(omsobj)) {
            if (launchContent != null) {
                // Playback waits until the entitlements request completes, and its result and
                // error are not checked. The back stack is popped only while a fragment manager is
                // still available.
                Channel.getInstance().getEntitlements(new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj res, Exception e) {
                        if (getFragmentManager() != null)
                        {
                            getFragmentManager().popBackStack();
                        }
                        App.startVideo(getActivity(), launchContent, true, false);
                    }
                });
            } else {
                App.restartApp();
            }
        } else {
            // The message falls back in order: the result's data string, then the network error
            // text for an IOException or the exception's own message, then the general error text.
            // Example: a null result with an IOException shows network_error.
            String msg = null;
            if (omsobj != null) {
                msg = omsobj.getString("data");
            }
            if ((msg == null || msg.isEmpty()) && (e != null)) {
                msg = (e instanceof IOException) ? getString(R.string.network_error) : e.getMessage();
            }
            if (msg == null) {
                msg = getString(R.string.general_error);
            }
            final String restart = msg;

            ErrorUtils.displayError(getActivity(), null, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (restart == null) {
                        App.restartApp();
                    }
                }
            });
        }
    }
}
