/*
 * Builds the sign-in form in code and, on tap, fetches a JWT for the typed email and hands it to
 * the shared ZohoDeskManager. The request URL is the system property when set, else the string
 * resource, with email as a query parameter. An empty answer or any Volley error is logged and
 * shown as a toast. Nothing here reacts to success; what follows registration is the manager's.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk.ui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ZohoDeskManager;
import com.quanevo.cc5.R;

/**
 * Zoho Desk sign-in: the user's email goes to the game's JWT server (the zoho_jwt_url setting, or
 * the system property zoho.jwt.url where set; GET with the "email" query parameter), whose answer body is the JWT that signs the user in
 * through ZohoDeskManager.registerUserWithJWT. The views are built in code.
 */
public class LoginFragment extends Fragment {
    private static final String TAG = "LoginFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Opaque and clickable, so the game below neither shows through nor gets the touches.
        layout.setBackgroundColor(Color.WHITE);
        layout.setClickable(true);

        EditText email = new EditText(requireContext());
        email.setHint("E-mail");
        // The email variation asks the keyboard for its email layout.
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        layout.addView(email, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        Button signIn = new Button(requireContext());
        signIn.setText("Sign in");
        // trim drops surrounding spaces, so an entry of only spaces counts as empty.
        signIn.setOnClickListener(v -> signIn(email.getText().toString().trim()));
        layout.addView(signIn, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    private void signIn(String email) {
        if (email.isEmpty()) {
            Toast.makeText(requireContext(), "Enter your e-mail", Toast.LENGTH_SHORT).show();
            return;
        }
        // appendQueryParameter encodes the email, e.g. a '+' is sent as %2B and reaches the server
        // as '+'.
        String url = Uri.parse(System.getProperty("zoho.jwt.url", getString(R.string.zoho_jwt_url))).buildUpon()
                .appendQueryParameter("email", email).build().toString();
        // Volley answers on the main thread.
        StringRequest request = new StringRequest(Request.Method.GET, url,
                response -> {
                    // The whole body is the JWT, with surrounding whitespace such as a trailing
                    // newline removed.
                    String jwt = response.trim();
                    if (jwt.isEmpty()) {
                        signInFailed("empty JWT");
                        return;
                    }
                    ZohoDeskManager.getInstance().registerUserWithJWT(jwt);
                },
                error -> signInFailed(String.valueOf(error)));
        // The application context lets the request outlive this fragment, so its callbacks can run
        // after the fragment is detached.
        Volley.newRequestQueue(requireContext().getApplicationContext()).add(request);
    }

    private void signInFailed(String reason) {
        Log.e(TAG, "No JWT for Zoho Desk: " + reason);
        // requireContext throws once the fragment is detached, so then only the log remains.
        if (isAdded()) {
            Toast.makeText(requireContext(), "Sign-in failed", Toast.LENGTH_SHORT).show();
        }
    }
}
