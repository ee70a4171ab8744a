/*
 * Builds and sends the app's JSON API calls. Each builder method such as login or getEvents sets
 * url from Config.getBaseURL plus a path from getRequest, fills values with the JSON body and
 * creates a fresh Executor, then returns this so calls can be chained. execute passes url and the
 * serialized body to that Executor, an AsyncTask that runs doRequest off the main thread and
 * reports to the ApiCallback. executeSynchronous runs doRequest on the calling thread and returns
 * the JSON. A builder method has to run before each execute, since url, values and executor start
 * null.
 */
package com.ixtatia.dialcoapp.core;

import android.os.AsyncTask;

import com.ixtatia.dialcoapp.bdd.Contact;
import com.ixtatia.dialcoapp.bdd.Log;
import com.ixtatia.dialcoapp.bdd.Patient;
import com.ixtatia.dialcoapp.bdd.Relative;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One Request can be reused for several calls in turn, because each builder replaces url, values
 * and executor, while the listener stored by setCallback stays across them.
 */
public class Request {

    private static String TAG = "Request";

    /**
     * onSuccess gets any parsed reply whose response field is not KO, including bodies of non-2xx
     * replies that NetworkConnection reads from the error stream. onFailure gets a KO object,
     * including those doRequest builds for network and parse errors, or null when the body was
     * empty.
     */
    public interface ApiCallback {
        void onSuccess(JSONObject res);
        void onFailure(JSONObject reason);
    }

    /**
     * Body of the current call; each builder method replaces it, and it is sent in its toString()
     * form.
     */
    private JSONObject values;
    /**
     * Replaced by each builder method. An AsyncTask instance can only be executed once, so calling
     * execute twice without a new builder call throws IllegalStateException.
     */
    private Executor executor;
    /**
     * Set by executeSynchronous: true when a listener is stored and the reply has no response KO,
     * and false for a KO reply or a null reply.
     */
    private boolean successful;
    private String url;
    /**
     * Stored by setCallback; execute() forwards it to the Executor, and executeSynchronous only
     * checks whether it is set.
     */
    private ApiCallback listener = null;

    /**
     * Used by execute(). For executeSynchronous it only decides whether successful is updated.
     */
    public Request setCallback(ApiCallback listener) {
        this.listener = listener;
        return this;
    }

    /**
     * If no listener is stored, the request still runs and onPostExecute drops its result.
     */
    public Request execute() {
        if (listener != null) {
            executor.setCallback(listener);
        }
        executor.execute(url, values.toString());
        return this;
    }

    /**
     * The given listener goes only to the current Executor and does not replace the stored field,
     * so a later executeSynchronous still sees whatever setCallback stored.
     */
    public Request execute(ApiCallback listener) {
        if (listener != null) {
            executor.setCallback(listener);
        }
        executor.execute(url, values.toString());
        return this;
    }

    /**
     * Blocks on the network through doRequest, so Android rejects it on the main thread. It always
     * sends POST, whatever action the Executor holds.
     */
    public JSONObject executeSynchronous() {
        JSONObject response = doRequest("POST", url, values.toString());
        if (response != null) {
            try {
                if (listener != null) {
                    // A reply counts as a failure only when it has a response field equal to KO,
                    // in any letter case; an absent field or any other value counts as success.
                    if (response.has("response") && response.getString("response").equalsIgnoreCase("KO")) {
                        this.successful = false;
                    } else {
                        this.successful = true;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // doRequest returns null only for an empty body. This branch marks the call as failed
            // and returns {"response":"error"}, so this method never returns null.
            this.successful = false;
            response = new JSONObject();
            try {
                response.put("response", "error");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public Request login(String username, String password) {

        // url becomes the base URL followed by /api/user/login, and the body is
        // {"username":...,"password":...}.
        url = Config.getBaseURL() + getRequest(RequestType.LOGIN);

        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * password_confirm is sent exactly as given; it is not compared with password here.
     */
    public Request register(String username, String password, String password_confirm, String firstname, String lastname, String email, String phone) {
        url = Config.getBaseURL()+getRequest(RequestType.REGISTER);

        values = new JSONObject();

        try {
            values.put("username", username);
            values.put("password", password);
            values.put("password_confirm", password_confirm);
            values.put("firstname", firstname);
            values.put("lastname", lastname);
            values.put("email", email);
            values.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * Same body as register, without password_confirm.
     */
    public Request update(String username, String password, String firstname, String lastname, String email, String phone) {
        url = Config.getBaseURL()+getRequest(RequestType.UPDATE);

        values = new JSONObject();

        try {
            values.put("username", username);
            values.put("password", password);
            values.put("firstname", firstname);
            values.put("lastname", lastname);
            values.put("email", email);
            values.put("phone", phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    public Request getUnits(String username, String password) {
        url = Config.getBaseURL() + getRequest(RequestType.UNITS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    public Request getEvents(String username, String password) {
        url = Config.getBaseURL() + getRequest(RequestType.EVENTS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    public Request getReceivers(String username, String password) {

        url = Config.getBaseURL() + getRequest(RequestType.RECEIVERS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * receiver must not be null: getId would throw a NullPointerException, which the JSONException
     * catch does not stop.
     */
    public Request getUncalledReceiver(String username, String password, Contact receiver) {

        url = Config.getBaseURL() + getRequest(RequestType.UNCALLED_RECEIVERS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("id", receiver.getId());
            values.put("type", receiver.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * Same body as getUncalledReceiver; only the path differs.
     */
    public Request getReceiverFromContact(String username, String password, Contact receiver) {
        url = Config.getBaseURL() + getRequest(RequestType.RECEIVER_FROM_CONTACT);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("id", receiver.getId());
            values.put("type", receiver.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    public Request getRelatives(String username, String password) {

        url = Config.getBaseURL() + getRequest(RequestType.RELATIVES);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    public Request getPurposes(String username, String password, int receiverId) {

        url = Config.getBaseURL() + getRequest(RequestType.PURPOSES);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("receiver_id", receiverId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * appt goes under the key days, and the date is formatted with JSONHelper.dateFormat, unlike
     * setAppointment, which uses dateTimeFormat. whtype is always FOR_PATIENT.
     */
    public Request getAvailability(String username, String password, int appt, int receiverId, Date day, int purpose, int numAppt, String direction) {

        url = Config.getBaseURL() + getRequest(RequestType.AVAILABILITY);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("receiver_id", receiverId);
            values.put("datetime", JSONHelper.dateFormat.format(day));
            values.put("days", appt);
            values.put("whtype", "FOR_PATIENT");
            values.put("purpose", purpose);
            values.put("numAppt", numAppt);
            values.put("direction", direction);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }

    /**
     * patient_ids is the string Patient.ListToString builds from the list, and notes is always
     * empty. remplacant_id is added only when replace is true; otherwise the key is absent.
     */
    public Request setAppointment(String username, String password, int receiverId, Date appointment, int motive, ArrayList<Patient> patients, boolean replace, String remplacant_id) {

        url = Config.getBaseURL() + getRequest(RequestType.APPOINTMENT);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("receiver_id", receiverId);
            values.put("appointment",JSONHelper.dateTimeFormat.format(appointment));
            values.put("motive", motive);
            values.put("patient_ids", Patient.ListToString(patients));
            values.put("notes","");
            if (replace)
                values.put("remplacant_id",remplacant_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        executor = new Executor("POST");
        return this;
    }


    public Request cancelEvent(String username, String password, int event_id) {
        url = Config.getBaseURL() + getRequest(RequestType.CANCEL_APPOINTMENT);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("event_id", event_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request addRelative(String username, String password, Relative relative) {
        url = Config.getBaseURL() + getRequest(RequestType.ADD_RELATIVE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("relative", relative.getJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * Sends the same body as addRelative, with the relative nested as the object
     * relative.getJSON() returns; only the path differs.
     */
    public Request updateRelative(String username, String password, Relative relative) {
        url = Config.getBaseURL() + getRequest(RequestType.UPDATE_RELATIVE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("relative", relative.getJSON());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request deleteRelative(String username, String password, int relative_id) {
        url = Config.getBaseURL() + getRequest(RequestType.DELETE_RELATIVE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("relative_id", relative_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request newMessage(String username, String password, String message, int receiver_id) {
        url = Config.getBaseURL() + getRequest(RequestType.NEW_MESSAGE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("message", message);
            values.put("receiver_id", receiver_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request newAdvice(String username, String password, String message) {
        url = Config.getBaseURL() + getRequest(RequestType.NEW_ADVICE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request setUserSetting(String username, String password, String parameter, String value) {
        url = Config.getBaseURL() + getRequest(RequestType.SET_USER_SETTING);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("parameter", parameter);
            values.put("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * Same body as setUserSetting, without value.
     */
    public Request getUserSetting(String username, String password, String parameter) {
        url = Config.getBaseURL() + getRequest(RequestType.GET_USER_SETTING);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("parameter", parameter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }


    public Request sendActivationSMS(String username, String password) {
        url = Config.getBaseURL() + getRequest(RequestType.SEND_ACTIVATION_SMS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request sendActivationEmail(String username, String password) {
        url = Config.getBaseURL() + getRequest(RequestType.SEND_ACTIVATION_EMAIL);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request activatePhone(String username, String password, int code) {
        url = Config.getBaseURL() + getRequest(RequestType.ACTIVATE_PHONE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * Each Log becomes an object with time and message, in list order. An empty list sends an
     * empty logs array, and a JSONException part way through leaves logs out of the body.
     */
    public Request sendLogs(String username, String password, ArrayList<Log> logs) {
        url = Config.getBaseURL() + getRequest(RequestType.SEND_LOGS);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            
            JSONArray logsArray = new JSONArray();
            for (Log log : logs) {
            	JSONObject logObj = new JSONObject();
            	JSONHelper.putDateTime(logObj, "time", log.getTime());
            	logObj.put("message", log.getMessage());
            	logsArray.put(logObj);
            }
            values.put("logs", logsArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * This overload sends only username, with no password, to the reset-request path.
     */
    public Request resetPassword(String username) {
        url = Config.getBaseURL() + getRequest(RequestType.RESET_PASSWORD_REQUEST);
        values = new JSONObject();
        try {
            values.put("username", username);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }


    /**
     * This overload sends the new password with token and no username, to the change path.
     */
    public Request resetPassword(String password, String token) {
        url = Config.getBaseURL() + getRequest(RequestType.RESET_PASSWORD);
        values = new JSONObject();
        try {
            values.put("password", password);
            values.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request checkPatient(String username, String password, int bu_id) {
        url = Config.getBaseURL() + getRequest(RequestType.CHECK_PATIENT);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
            values.put("bu_id", bu_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    public Request getGlobalMessage(String username, String password) {
        url = Config.getBaseURL() + getRequest(RequestType.GET_GLOBAL_MESSAGE);
        values = new JSONObject();
        try {
            values.put("username", username);
            values.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * The username argument is sent under the key phone.
     */
    public Request checkPhoneCode(String username, String code) {
        url = Config.getBaseURL() + getRequest(RequestType.CHECK_PHONE_CODE);
        values = new JSONObject();
        try {
            values.put("phone", username);
            values.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /**
     * Sends a fixed version integer and no credentials.
     */
    public Request checkVersion() {
        url = Config.getBaseURL() + getRequest(RequestType.CHECK_VERSION);
        values = new JSONObject();
        try {
            values.put("version", 174);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        executor = new Executor("POST");
        return this;
    }

    /*= Subclasses ===================================================================================================*/
	private class Executor extends AsyncTask<String, Integer, JSONObject> {
		
		/**
		 * Shadows Request.listener and is set only through setCallback, so it stays null when
		 * execute has no listener to pass.
		 */
		private ApiCallback listener = null;
		private boolean error = false;
		/**
		 * Always overwritten by the constructor; every builder passes POST.
		 */
		private String action = "GET";
		
		public Executor(String action) {
			this.action = action; 
		}
		
		public void setCallback(ApiCallback listener) {
			this.listener = listener;
		}

	 	/**
	 	 * Runs on a worker thread; params[0] is the url and params[1] the serialized body, in the
	 	 * order execute passes them.
	 	 */
	 	@Override
		protected JSONObject doInBackground(String... params) {

            // The url and values given to execute, so that a later API call on the same Request
            // does not change what this task sends.
            return doRequest(action, params[0], params[1]);
		}
	 	
		@Override
		protected void onProgressUpdate(Integer... values) {
		}
		
 		/**
 		 * Runs on the main thread after doInBackground, so callbacks may update the UI.
 		 */
 		@Override
		protected void onPostExecute(JSONObject response) {
 			
 			if (response != null) {
 				try {
					if (listener != null) {
						// Same KO rule as executeSynchronous: only a response field equal to KO,
						// in any letter case, goes to onFailure.
						if (response.has("response") && response.getString("response").equalsIgnoreCase("KO")) {
							listener.onFailure(response);
						}
						else {
							listener.onSuccess(response);
						}
					}
				} 
 				catch (JSONException e) {
					// When a JSONException is caught here, neither callback is made.
					e.printStackTrace();
				}
			}
 			else if (listener != null) {
				// A null response comes only from an empty body, so onFailure must accept null.
				listener.onFailure(null);
			}
		}
 	}

    /**
     * Maps a RequestType to the path appended to the base URL. A type with no case returns "", so
     * that request goes to the base URL itself.
     */
    private static String getRequest(RequestType type) {
        switch (type) {
            case LOGIN:
                return "/api/user/login";
            case REGISTER:
                return "/api/user/create";
            case UPDATE:
                return "/api/user/update";
            case UNITS:
                return "/api/units/getcallable";
            case RECEIVERS:
                return "/api/receivers/get";
            case UNCALLED_RECEIVERS:
                return "/api/receivers/getuncalled";
            case RECEIVER_FROM_CONTACT:
                return "/api/receiver/getfromcontact";
            case RELATIVES:
                return "/api/relatives/get";
            case EVENTS:
                return "/api/event/find";
            case PURPOSES:
                return "/api/purposes/get";
            case AVAILABILITY:
                return "/api/availability/get";
            case APPOINTMENT:
                return "/api/appointment/set";
            case CANCEL_APPOINTMENT:
                return "/api/appointment/cancel";
            case NEW_MESSAGE:
                return "/api/message/new";
            case NEW_ADVICE:
                return "/api/advice/new";
            case ADD_RELATIVE:
                return "/api/relative/add";
            case UPDATE_RELATIVE:
                return "/api/relative/update";
            case DELETE_RELATIVE:
                return "/api/relative/delete";
            case SEND_ACTIVATION_SMS:
                return "/api/activate/send_sms";
            case SEND_ACTIVATION_EMAIL:
                return "/api/activate/send_email";
            case ACTIVATE_PHONE:
                return "/api/activate/phone";
            case SEND_LOGS:
                return "/api/logs/send";
            case RESET_PASSWORD_REQUEST:
                return "/api/password/reset";
            case CHECK_PATIENT:
                return "/api/patient/check";
            case CHECK_PHONE_CODE:
                return "/api/password/reset/code/check";
            case RESET_PASSWORD:
                return "/api/password/change";
            case SET_USER_SETTING:
                return "/api/usersetting/set";
            case GET_USER_SETTING:
                return "/api/usersetting/get";
            case CHECK_VERSION:
                return "/api/app/check-version";
            case GET_GLOBAL_MESSAGE:
                return "/api/general_message";
            default:
                return "";
        }
    }

    /**
     * Sends the given url and values. Failures are returned as
     * {"response":"KO","code":-1,"message":...} instead of being thrown.
     */
    public JSONObject doRequest(String action, String url, String json_values) {
        // Declared outside the try so the JSONException branch can put the raw body into its log
        // and message.
        String buf = "";
        JSONObject response;
        NetworkConnection nc = new NetworkConnection();
        try {
            Logger.log(TAG, "Requesting " + url);
            buf = nc.callWebservice(action, url, json_values);
            // An empty body yields null, which executeSynchronous and onPostExecute both treat as
            // failure.
            if (!buf.equals("")) {
                // The body is parsed whatever the HTTP status, since NetworkConnection also
                // returns error-stream bodies. A body that is not a JSON object, such as an HTML
                // error page or a JSON array, throws JSONException and takes the branch below.
                response = new JSONObject(buf);
            } else {
                response = null;
            }
        } catch (IOException e) {
            // Covers failures to connect, including the 7000 ms connect timeout set in
            // NetworkConnection, and I/O errors while writing the body or reading the reply.
            Logger.log(TAG, "Network Error : " + e.getMessage());
            e.printStackTrace();
            response = new JSONObject();
            try {
                response.put("response", "KO");
                // Both client-side failure objects use code -1, so callers can tell them apart
                // from a server reply by this field together with the message.
                response.put("code", -1);
                response.put("message", "Network Error : " + e.getMessage());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        } catch (JSONException e) {
            Logger.log(TAG, "Error in WS Response : " + e.getMessage());
            Logger.log(TAG, "Response : " + buf);
            e.printStackTrace();
            response = new JSONObject();
            try {
                response.put("response", "KO");
                response.put("code", -1);
                response.put("message", "Returned JSON is invalid :[" + buf + "]");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return response;
    }
}
