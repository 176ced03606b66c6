/*
 * Picks one of three sign-in paths when its view is created. It uses the AccessEnabler library
 * when the clientless flow is off; otherwise it shows a provider list followed by the registration
 * code when the show option asks for it, or the registration code straight away. Every path
 * reports to handleLoginResult(), which lets the base class open the pending content or restart
 * the app on success, and otherwise shows a message in place of the registration area. A single
 * clientless helper serves both clientless calls and is told to stop waiting when the view goes
 * away.
 */
package com.evtato.lucasoiltv.android.tv.authorization;

import android.content.DialogInterface;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.infinitevideo.api.Channel;
import com.cisco.infinitevideo.api.ContentSet;
import com.cisco.infinitevideo.api.OmsObj;
import com.cisco.infinitevideo.commonlib.adobepass.AccessEnablerManager;
import com.cisco.infinitevideo.commonlib.adobepass.AdobePassClientless;
import com.cisco.infinitevideo.commonlib.adobepass.Provider;
import com.cisco.infinitevideo.internal.AppConsts;
import com.cisco.infinitevideo.internal.JSONAdapter;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * TV provider (Adobe Pass) sign-in: the registration code of the clientless flow, which the user
 * enters on the provider's site, or the provider list of the AccessEnabler library.
 */
public class TVAdobePrimtimeAuthenticationFragment extends AbstractTVAuthorizationFragment {

    private ViewGroup registrationHolder;
    private ListView providerList;
    private TextView errorTextView;

    /**
     * There is one instance per fragment, so setStopWaiting() in onDestroyView() reaches the same
     * flow that the clientless calls started.
     */
    private final AdobePassClientless clientless = new AdobePassClientless();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.tv_adobe_pass_authentication_fragment, container, false);
        registrationHolder = (ViewGroup) view.findViewById(R.id.tv_adobe_pass_registration_holder);
        providerList = (ListView) view.findViewById(R.id.tv_adobe_pass_provider_list);
        errorTextView = (TextView) view.findViewById(R.id.tv_adobe_pass_error_textview);

        if (!AdobePassClientless.isAdobepassClientless()) {
            logInAccessEnabler();
        } else if (JSONAdapter.getInstance().getShowIntValue("show_provider_list", 0) == 1) {
            showProgress(true);
            // Called with true here; the result is expected as a ContentSet of providers, and
            // anything else counts as a login result.
            clientless.logInClientlessFlow(true, getActivity(), registrationHolder, new Channel.OnRemoteResultListener() {
                @Override
                public void onResult(OmsObj result, Exception fatal) {
                    showProgress(false);
                    if (!isAdded()) {
                        return;
                    }
                    // A null result, or any result that is not a list, goes to
                    // handleLoginResult(), which treats it as a failure unless the API reports
                    // success.
                    if (!(result instanceof ContentSet)) {
                        handleLoginResult(result, fatal);
                        return;
                    }
                    ContentSet providers = (ContentSet) result;
                    List<String> titles = new ArrayList<>();
                    List<String> logos = new ArrayList<>();
                    // Builds two lists kept in step by index: each provider's "title", and its
                    // "next" string, which the adapter loads as a logo URL.
                    for (int i = 0; i < providers.count(); i++) {
                        titles.add(providers.item(i).getString("title"));
                        logos.add(providers.item(i).getString("next"));
                    }
                    showProviders(titles, logos, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Any row starts the registration code flow; the position of the row
                            // picked is not passed on.
                            logInClientless();
                        }
                    });
                }
            });
        } else {
            logInClientless();
        }

        // Posted on every view creation, whichever path was taken.
        Channel.getInstance().postScreenTrackSignIn();

        return view;
    }

    @Override
    public void onDestroyView()
    {
        // Stops the clientless wait before the base class releases the view.
        clientless.setStopWaiting();
        super.onDestroyView();
    }

    /**
     * Shows the registration code and waits until the user has signed in with it on the provider's site
     */
    private void logInClientless()
    {
        // Hides the provider list and any earlier error, so the registration code is the only
        // thing shown.
        providerList.setVisibility(View.GONE);
        errorTextView.setVisibility(View.GONE);
        clientless.logInClientlessFlow(false, getActivity(), registrationHolder, new Channel.OnRemoteResultListener() {
            @Override
            public void onResult(OmsObj result, Exception fatal) {
                handleLoginResult(result, fatal);
            }
        });
    }

    private void logInAccessEnabler()
    {
        showProgress(true);
        App.getsAdobePassSdk().logInFlow(getActivity(), new AccessEnablerManager.OnAccessEventListener() {
            @Override
            public void onAccessEvent(boolean passed, int opCode, Exception warn, String... opData) {
                // On failure the result is null, so the base class returns false and warn becomes
                // the source of the message.
                if (!passed) {
                    handleLoginResult(null, warn);
                    return;
                }
                // link the provider's user to the channel
                String reqId = JSONAdapter.getInstance().getShowStringValue("adobe_pass_requestor_id");
                // Sends the channel the external id and the show's requestor id; the channel's
                // reply decides the outcome.
                Channel.getInstance().postAdobePassAuthNToken(AppConsts.getExternalId(), reqId, new Channel.OnRemoteResultListener() {
                    @Override
                    public void onResult(OmsObj result, Exception fatal) {
                        handleLoginResult(result, fatal);
                    }
                });
            }

            @Override
            public void displayProviderList(ArrayList<Provider> providers, AdapterView.OnItemClickListener listener,
                                            DialogInterface.OnCancelListener cancelListener) {
                // The library supplies both the providers and the click listener, so the library
                // handles the choice of row.
                showProgress(false);
                List<String> titles = new ArrayList<>();
                List<String> logos = new ArrayList<>();
                for (Provider provider : providers) {
                    // The provider's MVPD id stands in as its title here.
                    titles.add(provider.getMvpd().getId());
                    logos.add(provider.getMvpd().getLogoUrl());
                }
                showProviders(titles, logos, listener);
            }
        });
    }

    /**
     * titles and logos must have the same length, because the adapter reads both by position.
     */
    private void showProviders(final List<String> titles, final List<String> logos, AdapterView.OnItemClickListener listener)
    {
        providerList.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public Object getItem(int position) {
                return titles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A row is inflated only when no recycled view is offered.
                if (convertView == null) {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_account_ap_item, parent, false);
                }
                ((TextView) convertView.findViewById(R.id.providerTitle)).setText(titles.get(position));
                String logo = logos.get(position);
                // A null or empty logo URL skips the image load.
                if (logo != null && !logo.isEmpty()) {
                    Picasso.with(getActivity()).load(logo).into((ImageView) convertView.findViewById(R.id.providerLogo));
                }
                return convertView;
            }
        });
        // The list is shown and focused so that the remote's D-pad lands on it.
        providerList.setOnItemClickListener(listener);
        providerList.setVisibility(View.VISIBLE);
        providerList.requestFocus();
    }

    @Override
    public boolean handleLoginResult(OmsObj result, Exception fatal)
    {
        // The base class hides the progress indicator and, only when the API reports success,
        // opens the pending content or restarts the app.
        boolean loggedIn = super.handleLoginResult(result, fatal);

        if (!loggedIn && isAdded())
        {
            String error = null;
            // Messages are chosen in this order: a timeout, then the server's "data" text, then a
            // network message for an IOException or the exception's own text, then a generic
            // clientless error.
            if (fatal instanceof TimeoutException) {
                error = getString(R.string.adobe_pass_timeout);
            }
            if (error == null && result != null) {
                error = result.getString("data"); // error message returned by the server
            }
            if ((error == null || error.isEmpty()) && fatal != null) {
                error = (fatal instanceof IOException) ? getString(R.string.network_error) : fatal.getMessage();
            }
            if (error == null || error.isEmpty()) {
                error = getString(R.string.adobepass_clientless_error);
            }
            // Removes the registration code so the error replaces it.
            registrationHolder.removeAllViews();
            errorTextView.setText(error);
            errorTextView.setVisibility(View.VISIBLE);
        }
        return loggedIn;
    }
}
