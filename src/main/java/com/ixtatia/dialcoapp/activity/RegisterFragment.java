/*
 * Registration screen that inflates its own layout and finds each view by id itself. A click on
 * the register button reads every field and checks them in a fixed order, alerting on the first
 * rule that fails. Only when all checks pass does it send a register request. On success it stores
 * credentials and profile in PrefsHelper and marks the user registered. After the welcome dialog
 * is acknowledged it starts MainActivity and finishes the host activity. On failure it shows the
 * server's message or a generic server error.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterFragment extends Fragment {

    /**
     * Assigned in onCreateView from the inflated layout. If an id is missing, findViewById gives
     * null and the first use of that field throws.
     */
    EditText txtPassword;
    EditText txtPasswordConfirm;
    EditText txtFirstname;
    EditText txtLastname;
    EditText txtEmail;
    EditText txtPhone;

    Button btnRegister;

    public RegisterFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_register, container, false);

        // IHM
        txtPassword = (EditText) view.findViewById(R.id.register_txtPassword);
        txtPasswordConfirm = (EditText) view.findViewById(R.id.register_txtPasswordConfirm);

        txtFirstname = (EditText) view.findViewById(R.id.register_txtFirstname);
        txtLastname = (EditText) view.findViewById(R.id.register_txtLastname);
        txtEmail = (EditText) view.findViewById(R.id.register_txtEmail);
        txtPhone = (EditText) view.findViewById(R.id.register_txtPhone);

        btnRegister = (Button) view.findViewById(R.id.register_btnRegister);

        // The listener reads the fields at click time, so each click validates the current
        // contents.
        btnRegister.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View v) {

                                               // --- GET PARAMETERS --- //
                                               final String username = txtEmail.getText().toString();
                                               final String password = txtPassword.getText().toString();
                                               final String passwordConfirm = txtPasswordConfirm.getText().toString();
                                               final String firstname = txtFirstname.getText().toString();
                                               final String lastname = txtLastname.getText().toString();
                                               final String email = txtEmail.getText().toString();
                                               final String phone = txtPhone.getText().toString();

                                               // --- VALIDATE FIELDS --- //
                                               if (password.equals("")) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_password));

                                               } else if (passwordConfirm.equals("")) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_password_confirmation));

                                               } else if (!password.equals(passwordConfirm)) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_password_equal_confirmation));

                                               } else if (firstname.equals("")) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_fistname));

                                               } else if (lastname.equals("")) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_lastname));

                                               } else if (!phone.matches("(06|07)[0-9]{8}")) {

                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_mobile));

                                               } else {

                                                   // The progress dialog opens only after validation
                                                   // passes, and each callback dismisses it before
                                                   // doing anything else.
                                                   DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));

                                                   // --- REGISTER NEW USER --- //
                                                   Request request = new Request();
                                                   // The confirmation and the email text go to the
                                                   // server alongside the password and username, so the
                                                   // email value is sent twice.
                                                   request.register(username, password, passwordConfirm, firstname, lastname, email, phone).setCallback(new Request.ApiCallback() {
                                                       @Override
                                                       public void onSuccess(JSONObject response) {

                                                           DialogHelper.dismissProgressDialog();

                                                           try {
                                                               // The returned object is discarded. The call only
                                                               // checks that the response has a "user" object, and
                                                               // without one the catch shows unexpected_error and
                                                               // leaves prefs untouched.
                                                               response.getJSONObject("user");

                                                               // --- SET USER PREFS --- //
                                                               PrefsHelper prefs = PrefsHelper.init(getActivity());
                                                               prefs.setUsername(username);
                                                               // Unlike the other values, which were captured at
                                                               // click time, the password is read from the text box
                                                               // when the callback runs.
                                                               prefs.setPassword(txtPassword.getText().toString());
                                                               prefs.setFirstname(firstname);
                                                               prefs.setLastname(lastname);
                                                               prefs.setEmail(email);
                                                               prefs.setPhone(phone);
                                                               // The registered flag is set after every profile
                                                               // value is stored, so the connected screens that
                                                               // check it find complete data.
                                                               prefs.setRegistered(true);

                                                               // The welcome text is the welcome string, a space
                                                               // and the first name that was entered.
                                                               DialogHelper.displayMessage(getActivity(), getString(R.string.welcome) + " " + firstname, new DialogInterface.OnClickListener() {
                                                                   @Override
                                                                   public void onClick(DialogInterface dialog, int which) {
                                                                       dialog.dismiss();

                                                                       // GO TO MAIN ACTIVITY
                                                                       Intent mainActivity = new Intent(getActivity(), MainActivity.class);
                                                                       // The current activity is finished after
                                                                       // MainActivity starts, so back navigation does not
                                                                       // return to the registration screen.
                                                                       mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                                       startActivity(mainActivity);
                                                                       getActivity().finish();
                                                                   }
                                                               });
                                                           } catch (JSONException e) {
                                                               DialogHelper.displayAlertMessage(getActivity(), getString(R.string.unexpected_error));
                                                               e.printStackTrace();
                                                           }
                                                       }

                                                       @Override
                                                       public void onFailure(JSONObject response) {

                                                           DialogHelper.dismissProgressDialog();

                                                           try {
                                                               // getString throws when the key is missing, which
                                                               // falls back to the serveur_error alert. A present
                                                               // message is shown as sent by the server.
                                                               if (response.getString("message") != null) {
                                                                   DialogHelper.displayMessage(getActivity(), response.getString("message"));
                                                               } else {
                                                                   DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                                               }
                                                           } catch (JSONException e) {
                                                               DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                                               e.printStackTrace();
                                                           }
                                                       }
                                                   }).execute();
                                               }
                                           }
                                       }
        );

        return view;
    }
}
