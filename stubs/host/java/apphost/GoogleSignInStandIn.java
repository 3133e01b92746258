/* Stands in for Google sign-in (Google Play services, which can't run under Robolectric): it answers the
 * sign-in intent that GoogleSignInApi.getSignInIntent builds (action com.google.android.gms.auth.GOOGLE_SIGN_IN),
 * as the account chooser does, with the first Google account on the device (AccountManager, type com.google).
 * The account's id token is "google-<email>", the form the stand-in server's /auth/google/check accepts.
 * No Google account: the sign-in is cancelled. It signs in and does nothing more. */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.json.JSONObject;

public final class GoogleSignInStandIn {
    private GoogleSignInStandIn() {
    }

    /** Answers the caller's sign-in request; false when the intent is no sign-in request. */
    public static boolean answer(Activity caller, Intent intent, int requestCode) throws Exception {
        if (caller == null || !"com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(intent.getAction())) return false;
        Account[] accounts = AccountManager.get(caller).getAccountsByType("com.google");
        if (accounts.length == 0) {
            AppHost.log("Google sign-in: no Google account on the device; cancelled");
            shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED,
                    new Intent().putExtra("googleSignInStatus", new Status(12501)));
            return true;
        }
        String email = accounts[0].name;
        JSONObject json = new JSONObject().put("id", "g" + Math.abs(email.hashCode())).put("tokenId", "google-" + email)
                .put("email", email).put("expirationTime", String.valueOf(System.currentTimeMillis() / 1000 + 3600))
                .put("obfuscatedIdentifier", email).put("grantedScopes", new org.json.JSONArray());
        Intent result = new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.zab(json.toString()))
                .putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        AppHost.log("Google sign-in: " + email);
        shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_OK, result);
        return true;
    }
}
