/*
 * Wraps a relative's JSON record (id, firstname, lastname, gender, birthdate) and offers a modal
 * dialog to edit or create one. Getters read from and setters write into the same JSONObject,
 * which getJSON serialises. editRelative fills the dialog from the relative, writes the form back
 * into it on confirm, checks both names, then executes an update request (id above 0) or an add
 * request and hands the server's returned "relative" object to the listener.
 */
package com.ixtatia.dialcoapp.bdd;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

public class Relative {

    /**
     * Backing JSON object; setters mutate it in place, so every holder of this Relative, including
     * the open dialog, sees each edit.
     */
    JSONObject data;


    public Relative(JSONObject data){
        this.data = data;
    }

    /**
     * New record with id 0, which editRelative treats as not yet saved, and a default birth date.
     */
    public Relative(){
        data = new JSONObject();
        try {
            data.put("id", 0);

            Calendar birthdate = Calendar.getInstance();
            // Same month and day as today, five years earlier.
            birthdate.set(birthdate.get(Calendar.YEAR) - 5, birthdate.get(Calendar.MONTH), birthdate.get(Calendar.DAY_OF_MONTH));
            setBirthDate(birthdate.getTime());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getJSON(){
        return data.toString();
    }

    public Date getBirthDate(){
        return JSONHelper.getDate(data, "birthdate");
    }

    /**
     * Date formatting is done by JSONHelper; a JSONException is printed and the old value kept.
     */
    public void setBirthDate(Date birthdate){
        try {
            JSONHelper.putDate(data, "birthdate", birthdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getFirstname(){
        String firstname = "";
        try{ firstname = data.getString("firstname"); }catch (JSONException ignored){}
        return firstname;
    }

    public void setFirstname(String firstname){
        try {
            // A null name is ignored and the previous value kept; an empty string is stored.
            if(firstname != null) {
                data.put("firstname", firstname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public String getLastname(){
        String lastname = "";
        try{ lastname = data.getString("lastname"); }catch (JSONException ignored){}
        return lastname;
    }

    public void setLastname(String lastname){
        try {
            if(lastname != null) {
                data.put("lastname", lastname);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getGender(){
        String gender = "";
        try{ gender = data.getString("gender"); }catch (JSONException ignored){}
        return gender;
    }

    public void setGender(String gender){
        try {
            // Only "1" or "2" are accepted; anything else leaves the stored gender unchanged, so a
            // fresh Relative has no gender key and getGender returns "".
            if(gender != null && (gender.equalsIgnoreCase("1") || gender.equalsIgnoreCase("2"))) {
                data.put("gender", gender);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing parts become empty strings, so a relative with only a firstname yields that name
     * followed by a space.
     */
    public String getName(){
        return getFirstname() + " " + getLastname();
    }

    public int getId() {
        int id = 0;
        try {id = data.getInt("id");} catch (JSONException ignored) {}
        return id;
    }

    public static void editRelative(final Activity activity, final Relative relative, final EditRelativeListener listener){

        // Preferences supply the username and password sent with the request when the form is
        // confirmed.
        final PrefsHelper prefs = PrefsHelper.init(activity);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflated without a parent because the AlertDialog supplies its own container.
        final View dialogView = inflater.inflate(R.layout.dialog_modify_relative, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(dialogView);


        final TextView firstname = (TextView) dialogView.findViewById(R.id.dialog_relative_firstname);
        final TextView lastname = (TextView) dialogView.findViewById(R.id.dialog_relative_lastname);
        final TextView birthday = (TextView) dialogView.findViewById(R.id.dialog_relative_bithday);
        final Spinner spinGender = (Spinner) dialogView.findViewById(R.id.dialog_relative_gender);



        // Tapping the birthday field opens a date picker seeded with the relative's current birth
        // date.
        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date date = relative.getBirthDate();
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                DatePickerDialog datePickerDialog = new DatePickerDialog(
                        activity, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, matching GregorianCalendar's month
                                // numbering.
                                Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                                Date newDate = calendar.getTime();

                                // A future date is clamped to now, in addition to the picker's own
                                // max date.
                                if (newDate.getTime() > new Date().getTime()) {
                                    newDate = new Date();
                                }

                                // The picked date is written into the relative at once, before the
                                // edit dialog is confirmed.
                                relative.setBirthDate(newDate);

                                // Shown in the French format, which the confirm handler parses
                                // back.
                                birthday.setText(JSONHelper.frenchDateFormat.format(relative.getBirthDate()));

                            }
                        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

                datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

                datePickerDialog.show();
            }
        });

        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.genders, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.list_item_genre);
        spinGender.setAdapter(adapter);

        firstname.setText(relative.getFirstname());
        lastname.setText(relative.getLastname());
        birthday.setText(JSONHelper.frenchDateFormat.format(relative.getBirthDate()));
        // Gender "1" maps to spinner position 0; anything else, including an unset gender, maps to
        // position 1. The confirm handler reverses this mapping.
        if(relative.getGender().equalsIgnoreCase("1")){
            spinGender.setSelection(0);
        }else{
            spinGender.setSelection(1);
        }

        String actionButtonText = activity.getString(R.string.modify);
        // An id above 0 marks an existing record; otherwise the dialog uses the add title and
        // button text.
        if(relative.getId() > 0) {
            builder.setTitle(R.string.modify_relative);
        }else{
            builder.setTitle(R.string.add_relative);
            actionButtonText = activity.getString(R.string.add);
        }
        // Not cancellable, so only the two buttons close the dialog.
        builder.setCancelable(false)
                .setPositiveButton(actionButtonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogUpdate, int id) {

                        // Form values are written into the relative before validation, so a
                        // reopened dialog shows what the user typed.
                        relative.setFirstname(firstname.getText().toString());
                        relative.setLastname(lastname.getText().toString());
                        try {
                            // Text that fails to parse as a French date falls back to today.
                            relative.setBirthDate(JSONHelper.frenchDateFormat.parse(birthday.getText().toString()));
                        } catch (ParseException e) {
                            relative.setBirthDate(new Date());
                        }

                        if(spinGender.getSelectedItemPosition() == 0){
                            relative.setGender("1");
                        }else {
                            relative.setGender("2");
                        }

                        // On an empty name an alert is shown and its OK button reopens
                        // editRelative with the same relative and listener, so the user keeps
                        // editing.
                        if(relative.getFirstname().equalsIgnoreCase("")){
                            DialogHelper.displayAlertMessage(activity, activity.getString(R.string.must_provide_firstname), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    editRelative(activity, relative, listener);
                                }
                            });
                        }else if(relative.getLastname().equalsIgnoreCase("")){
                            DialogHelper.displayAlertMessage(activity, activity.getString(R.string.must_provide_firstname), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    editRelative(activity, relative, listener);
                                }
                            });
                        }else{
                            dialogUpdate.dismiss();
                            // The progress dialog stays up until one of the request callbacks
                            // dismisses it.
                            DialogHelper.displayProgressDialog(activity, activity.getString(R.string.modifying));

                            Request request;
                            if(relative.getId() > 0) {
                                request = new Request().updateRelative(prefs.getUsername(), prefs.getPassword(), relative);
                            }else{
                                request = new Request().addRelative(prefs.getUsername(), prefs.getPassword(), relative);
                            }
                            // Both callbacks first dismiss the progress dialog.
                            request.execute(new Request.ApiCallback() {

                                @Override
                                public void onSuccess(JSONObject response) {
                                    DialogHelper.dismissProgressDialog();

                                    if (listener != null) {
                                        try {
                                            // The listener receives the "relative" object from the
                                            // response, or an empty JSONObject when that key is
                                            // missing, so it never receives null.
                                            JSONObject relativeJson = response.getJSONObject("relative");
                                            listener.onEditSuccess(relativeJson);
                                        } catch (JSONException e) {
                                            listener.onEditSuccess(new JSONObject());
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(JSONObject errors) {
                                    DialogHelper.dismissProgressDialog();
                                    // On failure only an alert is shown; the relative keeps the
                                    // edited values.
                                    DialogHelper.displayAlertMessage(activity, activity.getString(R.string.update_relative_error));
                                }
                            });
                        }

                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Cancelling sends no request; text field edits are not copied into the
                        // relative, since that happens only on confirm.
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Callback for a successful add or update, receiving the relative as returned by the server.
     */
    public interface EditRelativeListener{
        void onEditSuccess(JSONObject relativeJsonObject);
    }
}
