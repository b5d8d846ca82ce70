/*
 * Runs a login POST off the main thread. On failure it clears the stored credentials on the main
 * thread, then hands the response to the subclass's doPost. Callers pass the username, then the
 * password, to execute.
 */
package com.cyvazo.qsd.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cyvazo.qsd.bean.Response;
import com.cyvazo.qsd.http.HttpHelper;
import com.cyvazo.qsd.ui.protal.LoginActivity;

import java.util.HashMap;

public abstract class LoginAsyncTask extends AsyncTask<String, Void, Response> {

    protected Context mContext;

    private LoginAsyncTask() {
        super();
    }

    public LoginAsyncTask(Context context) {
        this.mContext = context;
    }

    protected Context getContext() {
        return mContext;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Response doInBackground(String... str) {
        // Expects at least two arguments, with str[0] as the username and str[1] as the password;
        // fewer throws ArrayIndexOutOfBoundsException.
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", str[0]);
        params.put("password", str[1]);
        return HttpHelper.getInstance().doHttpsPost(mContext, "https://www.finance-app.example/api/common/login.do",
                params, Response.class);
    }

    @Override
    protected void onPostExecute(Response result) {
        super.onPostExecute(result);
        // Any status other than "0" counts as failure and wipes the saved token; a null response
        // skips this cleanup.
        if (null != result && !result.getStatus().equals("0")) {
            SharedPreferences myPrefs = mContext.getSharedPreferences(mContext.getPackageName(), 0);
            SharedPreferences.Editor editor = myPrefs.edit();
            editor.putString("token", "");
            editor.commit();
            // Only a wrong-password message also wipes the saved password and sends the user back
            // to the login screen.
            if (result.getMessage().contains("密码错误")) {
                editor.putString("pwd", "");
                editor.commit();
                Toast.makeText(mContext, result.getMessage(), Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity(intent);
            }
        }

        // Reached on every outcome, including a null result, so doPost must handle null.
        doPost(result);
    }

    public abstract void doPost(Response result);

}
